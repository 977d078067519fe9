/*
 * Wraps a native camera scanner behind the CameraScanner interface: scan, stop and poll each
 * forward to a static native method with the stored handle, and throw NullPointerException once
 * that handle is zero. close deletes the native object at most once, and finalize falls back to
 * close.
 */
package com.zentetor.thermalsdk.live.discovery;

/**
 * Interface to the Cpp CameraScanner implementation
 */
final class CppCameraScanner implements CameraScanner{

    /**
     * Native scanner handle; 0 means the scanner has been closed.
     */
    private long mNativeInstance;

    private CppCameraScanner(long nativeInstance) {
        this.mNativeInstance  = nativeInstance;
    }


    @Override
    public void scan(DiscoveryEventListener listener) {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when starting the scan");
        }

        // The listener is handed to native code without a null check on the Java side.
        nativeScan(mNativeInstance, listener);
    }


    @Override
    public void stop() {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when stopping the scan");
        }

        nativeStop(mNativeInstance);

    }

    @Override
    public void poll() {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling poll");
        }
        nativePoll(mNativeInstance);
    }


    @Override
    protected void finalize() {
        close();
    }

    /**
     * Please call this method after use
     * Dispose of the object
     */
    @Override
    public void close(){
        if (mNativeInstance != 0) { //This nativeInstance will be 0 only if close has already run.
            nativeDelete(mNativeInstance);
            // Zeroing here turns every later scan, stop or poll into a NullPointerException.
            mNativeInstance = 0;
        }
    }

    private static native void nativeScan(long object, DiscoveryEventListener listener);
    private static native void nativeStop(long nativeInstance);
    private static native void nativePoll(long nativeInstance);
    private static native void nativeDelete(long nativeInstance);

}
