package com.zentetor.thermalsdk.androidsdk.meterlink;

import android.content.Context;

import com.zentetor.thermalsdk.androidsdk.live.discovery.PermissionHandler;
import com.zentetor.thermalsdk.log.ThermalLog;
import com.zentetor.thermalsdk.meterlink.AbstractMeterlinkDevice;
import com.zentetor.thermalsdk.meterlink.FlirBluetoothAdapter;
import com.zentetor.thermalsdk.meterlink.FlirBluetoothDevice;
import com.zentetor.thermalsdk.meterlink.MeterlinkException;
import com.zentetor.thermalsdk.meterlink.OnMeterlinkDiscoveryEventListener;

/**
 * Manages discovery of Meterlink devices (BLE and Bluetooth Classic)
 */
@SuppressWarnings("WeakerAccess")
public final class MeterlinkManager {
    private static final String TAG = MeterlinkManager.class.getSimpleName();

    private FlirBluetoothAdapter mBluetoothAdapter;
    private DiscoveryWorkerBluetoothLe mDiscoveryWorkerBluetoothLe;
    private DiscoveryWorkerClassicBluetooth mDiscoveryWorkerClassicBluetooth;
    private OnMeterlinkDiscoveryEventListener mBleWorkerListener;
    private OnMeterlinkDiscoveryEventListener mClassicWorkerListener;

    private final OnMeterlinkDiscoveryEventListener mOnMeterlinkDiscoveryEventListener;
    private DiscoveryMode mDiscoveryMode;
    private Context mContext;

    /**
     * AUTO mode only: 0 while BLE runs, 1 once BLE has finished and classic has started, 2 when
     * both are done.
     */
    private int mFinishedDiscoveryCount;
    /**
     * Built once and reused by later AUTO runs; it forwards to the caller's listener and chains
     * the classic phase after BLE.
     */
    private OnMeterlinkDiscoveryEventListener mInternalOnMeterlinkDiscoveryEventListener;

    /**
     * Class and subclass pairs accepted by isFlirDevice; a device must match both values of one
     * pair.
     */
    private static final int BLUETOOTH_FLIR_CLASS = 0x1000;
    private static final int BLUETOOTH_FLIR_SUBCLASS = 0x1050;
    private static final int BLUETOOTH_FLIR_CLASS_ALTERNATIVE = 0x1F00;
    private static final int BLUETOOTH_FLIR_SUBCLASS_ALTERNATIVE = 0x1F00;

    /**
     * UUID of the Meterlink GATT service, used when discovering BLE devices.
     */
    static final String METERLINK_SERVICE_UUID_STRING = "D813BF66-5E61-188C-3D47-2487320A8B6E";
    static final String METERLINK_CHARACTERISTIC_UUID_STRING = "E9A8B8C1-B91E-10A1-5241-C4D951378343";
    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor (0x2902 in the Bluetooth
     * base UUID), written to turn on characteristic notifications.
     */
    static final String METERLINK_CHARACTERISTIC_DESCRIPTOR_UUID_STRING = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Constructor
     *
     * @param context        can be activity context
     * @param bluetoothAdapter a singleton for managing all needed operations on bluetooth
     * @param onMeterlinkDiscoveryEventListener Discovery event listener
     */
    public MeterlinkManager(Context context, final OnMeterlinkDiscoveryEventListener onMeterlinkDiscoveryEventListener,
                            FlirBluetoothAdapter bluetoothAdapter) {
        mOnMeterlinkDiscoveryEventListener = onMeterlinkDiscoveryEventListener;
        mBluetoothAdapter = bluetoothAdapter;
        mDiscoveryMode = DiscoveryMode.AUTO;
        mContext = context;
        // Only the first context given to StoreManagerAndroid is kept; later managers do not
        // replace it.
        StoreManagerAndroid.init(context);
    }

    /**
     * Start discovering Meterlink devices according to the current discovery mode.
     */
    public void startDiscovery() {
		ThermalLog.d(TAG,"startDiscovery()");
        // Permissions are checked before any worker is created or started.
        PermissionHandler.checkBluetoothPermissions(mContext);
        switch (mDiscoveryMode) {
            case BLE:
                startBleDiscovery(mOnMeterlinkDiscoveryEventListener);
                break;
            case CLASSIC:
                startClassicBtDiscovery(mOnMeterlinkDiscoveryEventListener);
                break;
            case AUTO:
                // Reset so that this run forwards exactly one started event and the first finished
                // event chains the classic phase.
                mFinishedDiscoveryCount = 0;

                // Allocate new internal listener for finished discovery handling
                if (mInternalOnMeterlinkDiscoveryEventListener == null){
                    mInternalOnMeterlinkDiscoveryEventListener = new OnMeterlinkDiscoveryEventListener() {
                        @Override
                        public void onMeterlinkDeviceFound(AbstractMeterlinkDevice meterlinkDevice) {
                            mOnMeterlinkDiscoveryEventListener.onMeterlinkDeviceFound(meterlinkDevice);
                        }

                        @Override
                        public void onMeterlinkDiscoveryStarted() {
                            // The classic phase starts when the count is already 1, so the caller
                            // gets only one started event per AUTO run.
                            if (mFinishedDiscoveryCount == 0){
                                mOnMeterlinkDiscoveryEventListener.onMeterlinkDiscoveryStarted();
                            }
                        }

                        @Override
                        public void onMeterlinkDiscoveryFinished() {
                            mFinishedDiscoveryCount++;

                            // The first finished event comes from BLE and starts classic; the
                            // second is the caller's single finished event.
                            if (mFinishedDiscoveryCount == 1){
                                startClassicBtDiscovery(mInternalOnMeterlinkDiscoveryEventListener);
                            }
                            else {
                                mOnMeterlinkDiscoveryEventListener.onMeterlinkDiscoveryFinished();
                            }
                        }

                        @Override
                        public void onMeterlinkDiscoveryError(MeterlinkException meterlinkException) {
                            // Errors from either phase are forwarded as they are and leave the
                            // count unchanged.
                            mOnMeterlinkDiscoveryEventListener.onMeterlinkDiscoveryError(meterlinkException);
                        }
                    };
                }

                // Start the internal listener for BLE discovery later we will start the classic BT after BLE discovery has finished
                startBleDiscovery(mInternalOnMeterlinkDiscoveryEventListener);
                break;
        }
    }

    /**
     * Stop discovering Meterlink devices (both BLE and Bluetooth Classic).
     */
    public void stopDiscovery() {
		// Both workers are stopped whatever the mode; a worker that was never created is skipped.
		ThermalLog.d(TAG,"stopDiscovery()");
        if (mDiscoveryWorkerBluetoothLe != null) {
            mDiscoveryWorkerBluetoothLe.stopDiscovery();
        }

        if (mDiscoveryWorkerClassicBluetooth != null) {
            mDiscoveryWorkerClassicBluetooth.stopDiscovery();
        }
    }

    /**
     * Set discovery mode for all future discovery operations. Default discovery mode is {@link DiscoveryMode#AUTO}.
     * @param discoveryMode Set to {@link DiscoveryMode#BLE} if you want to discover BLE Meterlink devices
     *                      or {@link DiscoveryMode#CLASSIC} if you want to discover Bluetooth Classic
     *                      Meterlink devices. Use {@link DiscoveryMode#AUTO} if you want to discover all available Meterlink devices.
     */
    public void setDiscoveryMode(DiscoveryMode discoveryMode) {
        // The mode cannot change while either worker reports that it is discovering.
        if (isDiscovering()) {
            throw new IllegalStateException("Can't set discovery mode while discovery is in progress!");
        } else {
            mDiscoveryMode = discoveryMode;
        }
    }

    /**
     * Get the current discovery mode.
     * @return Current discovery mode for future discoveries.
     */
    public DiscoveryMode getDiscoveryMode() {
        return mDiscoveryMode;
    }

    /**
     * Returns if discovery was started or not.
     * @return Discovery status.
     */
    public boolean isDiscovering() {
        // True if either worker is active; in AUTO mode the two phases run one after the other.
        if (mDiscoveryWorkerBluetoothLe != null && mDiscoveryWorkerBluetoothLe.isDiscovering()) {
            return true;
        }

        else if (mDiscoveryWorkerClassicBluetooth != null && mDiscoveryWorkerClassicBluetooth.isDiscovering()) {
            return true;
        }

        else {
            return false;
        }
    }

    /**
     * Returns if Bluetooth is on or off.
     *
     * @return Bluetooth on/off status.
     */
    public boolean isBluetoothEnabled() {
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Check the device class and subclass to verify if it's a FLIR device.
     *
     * @param bluetoothDevice BluetoothDevice to check
     * @return If it's FLIR BluetoothDevice returns true, otherwise false
     */
    static boolean isFlirDevice(FlirBluetoothDevice bluetoothDevice) {
        // Ignore devices other than FLIR cameras
        if (bluetoothDevice != null) {
            int majorDeviceClass = bluetoothDevice.getMajorDeviceClass();
            int deviceClass = bluetoothDevice.getDeviceClass();
			ThermalLog.d(TAG,"isFlirDevice(): Name=" + bluetoothDevice.getName() + " Class=" + majorDeviceClass + " : " + deviceClass);

            // Any other class pair is rejected, and so is a null device.
            return ((majorDeviceClass == BLUETOOTH_FLIR_CLASS &&  deviceClass == BLUETOOTH_FLIR_SUBCLASS) ||
                    (majorDeviceClass == BLUETOOTH_FLIR_CLASS_ALTERNATIVE && deviceClass == BLUETOOTH_FLIR_SUBCLASS_ALTERNATIVE));
        } else {
			ThermalLog.w(TAG,"isFlirDevice(): device == null");
            return false;
        }
    }

    private void startBleDiscovery(final OnMeterlinkDiscoveryEventListener listener) {
        // The worker is created again when a call brings another listener, so it always reports
        // to the listener of the current call.
        if (mDiscoveryWorkerBluetoothLe == null || mBleWorkerListener != listener) {
            mDiscoveryWorkerBluetoothLe = new DiscoveryWorkerBluetoothLe(mContext, listener, mBluetoothAdapter);
            mBleWorkerListener = listener;
        }
        mDiscoveryWorkerBluetoothLe.startDiscovery();
    }

    /**
     * Same rule as the BLE worker: a new worker is created when the listener differs from the one
     * the current worker reports to.
     */
    private void startClassicBtDiscovery(final OnMeterlinkDiscoveryEventListener listener) {
        if (mDiscoveryWorkerClassicBluetooth == null || mClassicWorkerListener != listener) {
            mDiscoveryWorkerClassicBluetooth = new DiscoveryWorkerClassicBluetooth(mContext, listener, mBluetoothAdapter);
            mClassicWorkerListener = listener;
        }
        mDiscoveryWorkerClassicBluetooth.startDiscovery();
    }

    /**
     * This enum provides several modes for Meterlink device discovery.
     */
    public enum DiscoveryMode {
        /**
         * Discovery mode will try to discover both BLE and Bluetooth Classic Meterlink devices.
         */
        AUTO,
        /**
         * Discovery mode for BLE Meterlink devices.
         */
        BLE,
        /**
         * Discovery mode for Bluetooth Classic Meterlink devices.
         */
        CLASSIC
    }
}
