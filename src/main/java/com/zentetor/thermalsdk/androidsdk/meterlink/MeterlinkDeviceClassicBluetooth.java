/*
 * Connects to a meter over a classic Bluetooth RFCOMM socket and streams the received bytes to the
 * native parseFrame and the optional raw packet listener. connect creates and connects the socket
 * on the calling thread, reports success, then starts a reader thread. The reader thread reads
 * chunks of up to 64 bytes until the volatile mDisconnect flag is raised or a read fails. The
 * reader thread alone finishes a session: it releases the socket and native state in
 * closeConnection, clears the flags and reports onMeterlinkDisconnected. disconnect only raises
 * the flag and closes the socket so that a blocked read ends.
 */
package com.zentetor.thermalsdk.androidsdk.meterlink;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Parcel;
import android.os.Parcelable;

import com.zentetor.thermalsdk.log.ThermalLog;
import com.zentetor.thermalsdk.meterlink.AbstractMeterlinkDevice;
import com.zentetor.thermalsdk.meterlink.FlirBluetoothDevice;
import com.zentetor.thermalsdk.meterlink.MeterlinkException;
import com.zentetor.thermalsdk.meterlink.MeterlinkExceptionType;
import com.zentetor.thermalsdk.meterlink.OnMeterlinkTransferEventListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Meterlink Classic Bluetooth Device.
 */
public class MeterlinkDeviceClassicBluetooth extends AbstractMeterlinkDevice implements Parcelable {

    private static final String TAG = MeterlinkDeviceClassicBluetooth.class.getSimpleName();

    /**
     * Service record UUID for createInsecureRfcommSocketToServiceRecord; "insecure" means the link
     * is not required to be authenticated.
     */
    private static final UUID SP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // RFCOMM Bluetooth Socket

    /**
     * Written by connect and cleared by closeConnection or a failed connect; read by both the
     * reader thread and disconnect.
     */
    private BluetoothSocket mSocket;
    /**
     * Volatile because disconnect writes it on the caller's thread while the reader loop polls it
     * on its own thread.
     */
    private volatile boolean mDisconnect;

    /**
     * Classic Bluetooth device constructor.  Used when connection FLIR device.
     *
     * @param device   received device.
     */
    MeterlinkDeviceClassicBluetooth(FlirBluetoothDevice device) {
        super(device, StoreManagerAndroid.getInstance());
    }

    /**
     * Classic Bluetooth device constructor.
     * @param onMeterlinkTransferEventListener Client code listener.
     */
    private MeterlinkDeviceClassicBluetooth(OnMeterlinkTransferEventListener onMeterlinkTransferEventListener) {
        // Creates an instance with no device and no store, and registers only the listener through
        // the superclass connect.
        super(null, null);
        super.connect(onMeterlinkTransferEventListener);
    }

    @Override
    public void disconnect() {
        // Raises the flag and closes the socket so a blocked read returns. The reader thread then
        // releases the connection and reports the disconnect.
        mDisconnect = true;
        // Copies the field once, so a concurrent closeConnection that nulls mSocket cannot cause a
        // null dereference between the check and the close.
        BluetoothSocket socket = mSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                ThermalLog.w(TAG, "Cannot close socket.");
            }
        }
    }

    @Override
    public void connect(OnMeterlinkTransferEventListener onMeterlinkTransferEventListener)
    {
        super.connect(onMeterlinkTransferEventListener);
        try {
            // Only creates the socket; the remote device is not contacted until mSocket.connect.
            mSocket = ((BluetoothDevice)mDevice.getDevice()).createInsecureRfcommSocketToServiceRecord(SP_UUID);
        } catch (IOException e) {
            ThermalLog.w(TAG, "FLIR: Failed to create BT socket : " + e.getMessage());
            // mIsConnected is never set on this path. closeConnection releases the socket and
            // native state before the error is reported.
            mIsConnecting = false;
            closeConnection();
            onMeterlinkTransferEventListener.onConnectionError(new MeterlinkException(MeterlinkExceptionType.SOCKET_CREATION_ERROR, e.getMessage()));
            return;
        }

        if (mSocket != null) {

            try {
                // Blocks the calling thread until the link is up or the attempt fails.
                mSocket.connect();
            } catch (IOException e) {
                ThermalLog.w(TAG, "FLIR: Socket connection failed : " + e.getMessage());
                mIsConnecting = false;
                closeConnection();
                onMeterlinkTransferEventListener.onConnectionError(new MeterlinkException(MeterlinkExceptionType.SOCKET_CONNECTION_ERROR, e.getMessage()));
                // closeConnection nulls mSocket only when its close succeeds, so this second close
                // runs only if that one threw.
                try {
                    if (mSocket != null) {
                        mSocket.close();
                        mSocket = null;
                    }
                } catch (IOException closeException) {
                    ThermalLog.w(TAG, "Cannot close socket " + closeException.getMessage());
                }
                return;
            }

            mIsConnected = true;
            mIsConnecting = false;
            // The listener hears about the connection on the caller's thread before the reader
            // thread exists, so no data is reported before onMeterlinkConnected.
            onMeterlinkTransferEventListener.onMeterlinkConnected(this);
            startSocketDataTransfer();
        } else {
            mIsConnecting = false;
            closeConnection();
            onMeterlinkTransferEventListener.onConnectionError(new MeterlinkException(MeterlinkExceptionType.SOCKET_CREATION_ERROR, "Cannot read data from NULL socket"));
        }
    }

    private void startSocketDataTransfer()
    {
        // Reset before the thread starts, so a flag left by an earlier disconnect does not end the
        // new loop at once.
        mDisconnect = false;
        new Thread(() -> {
            while (!mDisconnect)
            {
                int bytesReceived;
                // A fresh zeroed 64-byte array per read. If 20 bytes arrive, parseFrame gets
                // length 20 and the raw listener gets a 20-byte copy.
                byte[] buffer = new byte[64];

                if (mSocket != null) {
                    try {
                        // Blocks until data arrives. At end of stream read returns -1: parseFrame
                        // gets -1 as the length, the raw listener gets a zero-length copy through
                        // Math.max, and the loop goes on.
                        bytesReceived = mSocket.getInputStream().read(buffer);
                        ThermalLog.d(TAG, "Sending frame to native layer. (" + bytesReceived + " bytes)");
                        ThermalLog.d(TAG, ThermalLog.bytesToHex(buffer));
                        parseFrame(mNativeObjectReference, buffer, bytesReceived);
                        try {
                            // Pauses 50 ms after each frame before the raw listener is called; an
                            // interrupt only cuts the pause short.
                            Thread.sleep(50);
                        } catch (InterruptedException interruptedException) {

                        }
                        if (mMeterlinkRawPacketListener != null) {
                            mMeterlinkRawPacketListener.onPacketReceived(Arrays.copyOf(buffer, Math.max(bytesReceived, 0)));
                        }
                    } catch (IOException e) {
                        ThermalLog.w(TAG, "Cannot read data : " + e.getMessage());
                        // A close started by disconnect also makes read throw; the flag keeps that
                        // expected failure from being reported as an error, while both cases end
                        // the loop.
                        if (!mDisconnect) {
                            mOnMeterlinkTransferEventListener.onConnectionError(new MeterlinkException(MeterlinkExceptionType.SOCKET_READ_ERROR, e.getMessage()));
                        }
                        break;
                    }
                } else {
                    ThermalLog.w(TAG, "Cannot read data from NULL socket");
                    mOnMeterlinkTransferEventListener.onConnectionError(new MeterlinkException(MeterlinkExceptionType.SOCKET_READ_ERROR, "Cannot read data from NULL socket"));
                    break;
                }
            }
            // Reached on every loop exit, so each reader thread releases the connection and
            // reports onMeterlinkDisconnected once, on the reader thread.
            closeConnection();
            mIsConnected = false;
            mIsConnecting = false;
            mOnMeterlinkTransferEventListener.onMeterlinkDisconnected(this);
        }).start();
    }

    private void  closeConnection() {
        // mSocket is nulled only when close succeeds; if close throws, the field keeps the socket.
        if (mSocket != null) {
            try {
                mSocket.close();
                mSocket = null;
            } catch (IOException e) {
                ThermalLog.w(TAG, "Cannot close socket.");
            }
        }
        // The native handle is zeroed after cleanup, so a second call, such as a failed connect
        // followed by the reader thread, skips doNativeCleanup.
        if (mNativeObjectReference != 0) {
            doNativeCleanup(mNativeObjectReference);
        }
        mNativeObjectReference = 0;

    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public MeterlinkDeviceClassicBluetooth createFromParcel(Parcel in) {
            return new MeterlinkDeviceClassicBluetooth(in);
        }

        public MeterlinkDeviceClassicBluetooth[] newArray(int size) {
            return new MeterlinkDeviceClassicBluetooth[size];
        }
    };

    /**
     * Restores only the device written by writeToParcel; no socket or connection state comes back.
     */
    public MeterlinkDeviceClassicBluetooth(Parcel in) {
        super(in.readParcelable(FlirBluetoothDevice.class.getClassLoader()), StoreManagerAndroid.getInstance());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the device is written; the socket, the flags and the reader thread are not.
        parcel.writeParcelable(mDevice, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isBleDevice() {
        return false;
    }
}
