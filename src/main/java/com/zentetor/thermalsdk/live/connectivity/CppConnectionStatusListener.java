package com.zentetor.thermalsdk.live.connectivity;

import com.zentetor.thermalsdk.ErrorCode;

/**
 * Interface to the Cpp Connection Status Listener
 */
final class CppConnectionStatusListener implements ConnectionStatusListener {

    /**
     * Handle of the native listener. It is 0 once deleted, after which onDisconnected throws
     * instead of passing a dead handle on.
     */
    private long mNativeInstance;

    private CppConnectionStatusListener(long nativeInstance) {
        this.mNativeInstance = nativeInstance;
    }

    /**
     * Called when a disconnect occurs.
     *
     * @param errorCode a possible cause of why the connection was lost
     */
    public void onDisconnected(ErrorCode errorCode) {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling onConnectionStatusChanged");
        }
        nativeOnDisconnected(mNativeInstance, errorCode);
    }

    @Override
    protected void finalize() {
        // The native object is deleted at most once, because the handle is cleared right after and
        // a later call finds 0.
        if (mNativeInstance != 0) {
            nativeDelete(mNativeInstance);
            mNativeInstance = 0;
        }
    }

    private static native void nativeDelete(long nativeInstance);

    private static native void nativeOnDisconnected(long object, ErrorCode errorCode);
}
