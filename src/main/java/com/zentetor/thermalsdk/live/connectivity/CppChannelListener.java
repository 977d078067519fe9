package com.zentetor.thermalsdk.live.connectivity;

/**
 * Interface to the Cpp Channel Listener
 */
final class CppChannelListener implements ChannelListener {

    /**
     * Handle of the native listener object. A value of 0 means it has been deleted, and calls must
     * not forward to it.
     */
    private long mNativeInstance;

    private CppChannelListener(long nativeInstance) {
        this.mNativeInstance = nativeInstance;
    }

    /**
     * Raw data callback.
     * Called when data has arrived.
     *
     * @param data Raw Data
     */
    public void onDataReceived(byte[] data) {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling dataReceived");
        }
        nativeOnDataReceived(mNativeInstance, data);
    }


    private static native void nativeOnDataReceived(long object, byte[] data);

    @Override
    protected void finalize() {
        // Zeroing the handle after the delete keeps a repeated finalize from freeing the native
        // object twice.
        if (mNativeInstance != 0) {
            nativeDelete(mNativeInstance);
            mNativeInstance = 0;
        }
    }

    private static native void nativeDelete(long nativeInstance);
}
