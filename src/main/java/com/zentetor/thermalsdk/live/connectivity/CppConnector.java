/*
 * Wraps a native connector object, held as the long handle in mNativeInstance, and forwards each
 * Connector call to a matching static native method with that handle as the first argument. Each
 * forwarding method first checks the handle and throws NullPointerException when it is zero, which
 * is the state after close has run. Listeners for disconnects, frame data, external visual data,
 * configuration and file I/O are passed to the native side, while connect, disconnect, the send
 * methods and startFrame/stopFrame push commands the other way. close releases the native object
 * at most once and zeroes the handle, and finalize calls close as a fallback.
 */
package com.zentetor.thermalsdk.live.connectivity;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.live.Identity;
import com.zentetor.thermalsdk.log.ThermalLog;

/**
 * Interface to the Cpp Connector implementation
 */
final class CppConnector implements Connector {

    /**
     * Opaque native handle: nonzero while the native connector exists, and set to 0 by close so
     * that later calls fail in Java instead of reaching native code with a deleted handle.
     */
    private long mNativeInstance;
    /**
     * Log tag for the debug messages in connect, disconnect and close.
     */
    private static final String TAG = "CppConnector";

    /**
     * Private, so no other Java class can construct it; the handle stored here is owned by this
     * object and released by close.
     */
    private CppConnector(long nativeInstance) {
        this.mNativeInstance = nativeInstance;
    }

    @Override
    public ErrorCode connect(Identity identity) {
        // Logging happens before the zero check, so a call on a closed connector still leaves a
        // trace showing mNativeInstance:0.
        ThermalLog.d(TAG,"connect identity" + identity + " mNativeInstance:" + mNativeInstance);
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when connecting");
        }

        // The ErrorCode comes straight from the native connect and is returned unchanged; this
        // method adds no interpretation of its own.
        return nativeConnect(mNativeInstance, identity);
    }

    @Override
    public void disconnect() {
        ThermalLog.d(TAG,"disconnect mNativeInstance:" + mNativeInstance);
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when disconnecting");
        }

        nativeDisconnect(mNativeInstance);
    }

    @Override
    public void setOnDisconnected(ConnectionStatusListener connectionStatusListener) {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling setOnDisconnected");
        }

        // The listener is passed through with no null check on the Java side.
        nativeSetOnDisconnected(mNativeInstance, connectionStatusListener);
    }

    @Override
    public void setFrameDataReadListener(ChannelListener channelListener) {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling setFrameDataReadListener");
        }
        // Frame data, configuration and file I/O listeners all share the ChannelListener type, so
        // only the setter chosen decides which channel a listener is bound to.
        nativeSetFrameDataReadListener(mNativeInstance,channelListener);
    }

    @Override
    public void setExternalVisualDataReadListener(VisualChannelListener visualChannelListener) {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling setExternalVisualDataReadListener");
        }
        // External visual data uses its own VisualChannelListener type, whose callback receives
        // image dimensions and separate buffers rather than a single byte array.
        nativeSetExternalVisualDataReadListener(mNativeInstance,visualChannelListener);
    }

    @Override
    public void setConfigurationReadListener(ChannelListener channelListener) {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling setConfigurationReadListener");
        }
        nativeSetConfigurationReadListener(mNativeInstance,channelListener);
    }

    @Override
    public void setFileIOReadListener(ChannelListener eventchannelListener) {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling setFileIOReadListener");
        }

        nativeSetFileIOReadListener(mNativeInstance,eventchannelListener);
    }

    @Override
    public void sendFileIO(byte[] payload) {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling sendFileIO");
        }

        // The payload array goes to native code as it is, with no length or null check here;
        // sendConfigData below follows the same pattern.
        nativeSendFileIO(mNativeInstance,payload);
    }

    @Override
    public void sendConfigData(byte[] payload) {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling sendConfigData");
        }

        nativeSendConfigData(mNativeInstance,payload);
    }

    @Override
    public void startFrame() {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling startFrame");
        }

        // Only the handle is passed, so the frame streaming state is held entirely by the native
        // object.
        nativeStartFrame(mNativeInstance);

    }

    @Override
    public void stopFrame() {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling stopFrame");
        }

        nativeStopFrame(mNativeInstance);
    }

    @Override
    protected void finalize() {
        // Fallback release if the owner never called close; because close zeroes the handle, an
        // earlier explicit close turns this into a no-op.
        close();
    }

    /**
     * Please call this method after use
     * Dispose of the object
     */
    @Override
    public void close(){
        // Logged on every call, including repeated calls where the handle is already 0.
        ThermalLog.d(TAG,"close mNativeInstance:" + mNativeInstance);
        // The zero check makes close idempotent: a second call, or finalize after an explicit
        // close, skips nativeDelete.
        if (mNativeInstance != 0) {
            nativeDelete(mNativeInstance);
            // Zeroing after deletion is what makes every other method throw NullPointerException
            // from then on.
            mNativeInstance = 0;
        }
    }

    /**
     * These static natives receive the handle as a plain argument rather than reading it from this
     * object.
     */
    private static native ErrorCode nativeConnect(long object, Identity identity);
    private static native void nativeDisconnect(long nativeInstance);
    private static native void nativeSetOnDisconnected(long connector, ConnectionStatusListener connectionStatusListener);
    private static native void nativeSetFrameDataReadListener(long nativeInstance, ChannelListener channelListener);
    private static native void nativeSetExternalVisualDataReadListener(long nativeInstance, VisualChannelListener channelListener);
    private static native void nativeSetConfigurationReadListener(long nativeInstance, ChannelListener channelListener);
    private static native void nativeSetFileIOReadListener(long nativeInstance, ChannelListener channelListener);
    private static native void nativeSendFileIO(long nativeInstance, byte[] payload);
    private static native void nativeSendConfigData(long nativeInstance, byte[] payload);
    private static native void nativeStartFrame(long nativeInstance);
    private static native void nativeStopFrame(long nativeInstance);
    private static native void nativeDelete(long nativeInstance);
}
