/*
 * Connects to a meter over Bluetooth LE as a GATT client and sends every value of one data
 * characteristic to the native parseFrame and to the optional raw packet listener. connect either
 * reuses the stored BluetoothGatt or creates one with a callback. That callback runs the setup in
 * order: connection, MTU request, service lookup (with discovery when the service is not yet
 * known), then handleBleGattService. handleBleGattService subscribes to notifications and queues
 * reads in mPendingReads, which onDescriptorWrite and onCharacteristicRead drain one at a time.
 * disconnect closes and drops the GATT handle, and a parcel carries only the wrapped device.
 */
package com.zentetor.thermalsdk.androidsdk.meterlink;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zentetor.thermalsdk.log.ThermalLog;
import com.zentetor.thermalsdk.meterlink.AbstractMeterlinkDevice;
import com.zentetor.thermalsdk.meterlink.FlirBluetoothDevice;
import com.zentetor.thermalsdk.meterlink.MeterlinkBleTransferType;
import com.zentetor.thermalsdk.meterlink.MeterlinkException;
import com.zentetor.thermalsdk.meterlink.MeterlinkExceptionType;
import com.zentetor.thermalsdk.meterlink.OnMeterlinkTransferEventListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Meterlink Bluetooth LE Device.
 */
public class MeterlinkDeviceBluetoothLe extends AbstractMeterlinkDevice implements Parcelable {

    private static final String TAG = MeterlinkDeviceBluetoothLe.class.getSimpleName();

    /**
     * Passed to requestMtu as soon as the link is up; the service lookup waits for the outcome in
     * onMtuChanged.
     */
    private static final int BLE_MTU_CHUNK_SIZE = 67;

    /**
     * Null before the first connect and after disconnect; connect checks it to choose between
     * reconnecting and building a new connection with a new callback.
     */
    private BluetoothGatt mBluetoothGatt;
    private Context mContext;
    /**
     * Characteristic reads waiting to be issued. GATT allows one pending operation at a time.
     */
    private final Queue<BluetoothGattCharacteristic> mPendingReads = new LinkedList<>();

    /**
     * BLE device constructor.  Used when connection FLIR device.
     *
     * @param device   received device.
     * @param context  calling context.
     */
    MeterlinkDeviceBluetoothLe(FlirBluetoothDevice device, Context context) {
        super(device, StoreManagerAndroid.getInstance());
        mContext = context;
    }

    @Override
    public void connect(OnMeterlinkTransferEventListener onMeterlinkTransferEventListener) {
        super.connect(onMeterlinkTransferEventListener);
        if (mBluetoothGatt != null) {
            // Reuse the existing GATT connection
            ThermalLog.d(TAG, "connect(): reuse existing connection.");
            // Reconnects on the existing handle, so events keep arriving at the callback
            // registered when the handle was created.
            mBluetoothGatt.connect();
        } else {
            ThermalLog.d(TAG, "connect(): create new connection.");
            // With autoConnect false this is a direct connection attempt; every result arrives
            // later through the callback methods below, not as the return of connect.
            mBluetoothGatt = ((BluetoothDevice)mDevice.getDevice()).connectGatt(mContext, false, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    ThermalLog.d(TAG, "onConnectionStateChange(): Status: " + status);
                    // Only newState picks the branch; status is logged but does not affect the
                    // outcome.
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            ThermalLog.d(TAG, "STATE_CONNECTED");
                            // If the request cannot be sent, an error is reported but the code
                            // below still marks the device connected. onMtuChanged then never
                            // runs, so no service lookup starts.
                            boolean requestMtu = mBluetoothGatt.requestMtu(BLE_MTU_CHUNK_SIZE);
                            ThermalLog.d(TAG, "Requesting MTU: " + requestMtu);
                            if (!requestMtu) {
                                mOnMeterlinkTransferEventListener.onConnectionError(new MeterlinkException(MeterlinkExceptionType.BLE_SERVICE_ERROR, "Could not request desired MTU size."));
                            }
                            mIsConnecting = false;
                            mIsConnected = true;
                            mOnMeterlinkTransferEventListener.onMeterlinkConnected(MeterlinkDeviceBluetoothLe.this);
                            break;
                        // mBluetoothGatt is not cleared here, so a later connect reconnects on the
                        // same handle.
                        case BluetoothProfile.STATE_DISCONNECTED:
                            ThermalLog.d(TAG, "STATE_DISCONNECTED");
                            mIsConnected = false;
                            mIsConnecting = false;
                            mOnMeterlinkTransferEventListener.onMeterlinkDisconnected(MeterlinkDeviceBluetoothLe.this);
                            break;
                        default:
                            ThermalLog.d(TAG, "STATE_OTHER");
                            break;
                    }
                }

                @Override
                public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                    super.onMtuChanged(gatt, mtu, status);
                    ThermalLog.d(TAG, "onMtuChanged(): mtu: " + mtu + ", status: " + status);
                    // The service lookup starts only after a successful MTU exchange; services
                    // already known to the handle skip discovery.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        BluetoothGattService service = gatt.getService(UUID.fromString("D813BF66-5E61-188C-3D47-2487320A8B6E"));
                        if (service != null) {
                            ThermalLog.d(TAG, "Meterlink service already available: " + service.toString());
                            handleBleGattService(service);
                        } else {
                            ThermalLog.d(TAG, "No Meterlink service available, starting services discovery...");
                            gatt.discoverServices();
                        }
                    } else {
                        mOnMeterlinkTransferEventListener.onConnectionError(new MeterlinkException(MeterlinkExceptionType.BLE_SERVICE_ERROR, "Could not request desired MTU size."));
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    ThermalLog.d(TAG, "onServicesDiscovered(): status: " + status);
                    // A successful discovery is not enough; the Meterlink service must also be
                    // present, otherwise the same error as a failed discovery is reported.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        List<BluetoothGattService> services = gatt.getServices();
                        ThermalLog.d(TAG, "onServicesDiscovered(): found services: " + services.size());
                        BluetoothGattService service = gatt.getService(UUID.fromString("D813BF66-5E61-188C-3D47-2487320A8B6E"));
                        if (service != null) {
                            ThermalLog.d(TAG, "Found Meterlink service: " + service.toString());
                            handleBleGattService(service);
                        } else {
                            mOnMeterlinkTransferEventListener.onConnectionError(new MeterlinkException(MeterlinkExceptionType.BLE_SERVICE_ERROR, "Could not find requested GATT Service."));
                        }
                    } else {
                        mOnMeterlinkTransferEventListener.onConnectionError(new MeterlinkException(MeterlinkExceptionType.BLE_SERVICE_ERROR, "Could not find requested GATT Service."));
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // Only the data characteristic is parsed; reads of the other queued
                    // characteristics are dropped but still advance the queue below.
                    if (characteristic.getUuid().toString().equalsIgnoreCase("E9A8B8C1-B91E-10A1-5241-C4D951378343")) {
                        ThermalLog.d(TAG, "onCharacteristicRead -> parseFrame() in native layer");
                        byte[] rawData = characteristic.getValue();
                        ThermalLog.d(TAG, ThermalLog.bytesToHex(rawData));
                        parseFrame(mNativeObjectReference, rawData, rawData.length);
                        if (mMeterlinkRawPacketListener != null) {
                            mMeterlinkRawPacketListener.onPacketReceived(rawData);
                        }
                    }
                    // Chains the queued reads: each finished read, whatever its status, issues the
                    // next one, so at most one read is pending at a time.
                    readNextCharacteristic();
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    super.onDescriptorWrite(gatt, descriptor, status);
                    // The notification descriptor write is the only write issued here, and its
                    // completion starts the read chain that handleBleGattService held back.
                    readNextCharacteristic();
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);
                    if (characteristic.getUuid().toString().equalsIgnoreCase("E9A8B8C1-B91E-10A1-5241-C4D951378343")) {
                        ThermalLog.d(TAG, "onCharacteristicChanged -> parseFrame() in native layer");
                        byte[] rawData = characteristic.getValue();
                        ThermalLog.d(TAG, ThermalLog.bytesToHex(rawData));
                        // Unlike a read, a notification first reports the transfer type worked out
                        // from the raw bytes, then parses them.
                        mOnMeterlinkTransferEventListener.onBleTransferInProgress(MeterlinkBleTransferType.getTransferType(rawData));
                        parseFrame(mNativeObjectReference, rawData, rawData.length);
                        if (mMeterlinkRawPacketListener != null) {
                            mMeterlinkRawPacketListener.onPacketReceived(rawData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Enables notifications on the Meterlink data characteristic and queues a read on every
     * characteristic in the service, including that one, so its current value also arrives through
     * onCharacteristicRead. The reads are issued one at a time.
     */
    private void handleBleGattService(BluetoothGattService service) {
        ThermalLog.d(TAG, "handleBleGattService(): " + service.getUuid());
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        // Drops reads left over from an earlier setup, such as one cut short by a reconnect.
        mPendingReads.clear();
        boolean descriptorWritten = false;
        if (characteristics != null) {
            ThermalLog.d(TAG, "found Characteristics: " + characteristics.size());
            for (BluetoothGattCharacteristic c : characteristics) {
                if (c.getUuid().toString().equalsIgnoreCase("E9A8B8C1-B91E-10A1-5241-C4D951378343")) {
                    // Characteristics without the notify property are only read, never subscribed
                    // to.
                    if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        ThermalLog.d(TAG, "Registering for notifications");
                        mBluetoothGatt.setCharacteristicNotification(c, true);
                        BluetoothGattDescriptor descriptor = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // A true result means the write is pending, and the reads must wait for
                        // onDescriptorWrite because GATT runs one operation at a time. For
                        // example, with three characteristics where the data one can notify, all
                        // three are queued. onDescriptorWrite issues the first read, and each
                        // onCharacteristicRead issues the next.
                        descriptorWritten = mBluetoothGatt.writeDescriptor(descriptor);
                    }
                }
                // Every characteristic is queued, including the data one, so its current value
                // also arrives through a read.
                mPendingReads.add(c);
            }
            // No write is pending, either because nothing could notify or because writeDescriptor
            // returned false, so the chain is started right here.
            if (!descriptorWritten) {
                readNextCharacteristic();
            }
        } else {
            ThermalLog.d(TAG, "Could not read GATT Service Characteristics.");
            mOnMeterlinkTransferEventListener.onConnectionError(new MeterlinkException(MeterlinkExceptionType.BLE_SERVICE_ERROR, "Could not read GATT Service Characteristics."));
        }
    }

    private void readNextCharacteristic() {
        // poll returns null on an empty queue, which ends the chain without issuing anything.
        BluetoothGattCharacteristic next = mPendingReads.poll();
        if (next != null) {
            mBluetoothGatt.readCharacteristic(next);
        }
    }

    @Override
    public void disconnect() {
        ThermalLog.d(TAG, "disconnect()");
        if (mBluetoothGatt != null) {
            // After close the client is released and no further callbacks can be counted on. That
            // is why the flags are reset here directly and the handle is nulled so the next
            // connect builds a fresh connection.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mIsConnected = false;
        mIsConnecting = false;
    }

    /**
     * Rebuilds instances through the Parcel constructor below.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public MeterlinkDeviceBluetoothLe createFromParcel(Parcel in) {
            return new MeterlinkDeviceBluetoothLe(in);
        }

        public MeterlinkDeviceBluetoothLe[] newArray(int size) {
            return new MeterlinkDeviceBluetoothLe[size];
        }
    };

    /**
     * Reads back only the device written by writeToParcel; mContext is not part of the parcel and
     * stays unset here.
     */
    public MeterlinkDeviceBluetoothLe(Parcel in) {
        super(in.readParcelable(FlirBluetoothDevice.class.getClassLoader()), StoreManagerAndroid.getInstance());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the device is stored; connection flags, the GATT handle and pending reads are not.
        parcel.writeParcelable(mDevice, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isBleDevice() {
        // Returns true for the LE variant; the classic socket variant returns false.
        return true;
    }
}
