/*
 * Adapts the Java DiscoveryEventListener callbacks to a native listener object: each of the four
 * callbacks forwards its arguments, together with the stored handle, to its own static native
 * method. These callbacks forward the handle without a zero check. finalize deletes the native
 * object once and zeroes the handle.
 */
package com.zentetor.thermalsdk.live.discovery;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.live.CommunicationInterface;
import com.zentetor.thermalsdk.live.Identity;

/**
 * Interface to the Cpp DiscoveryEventListener
 */
final class CppDiscoveryEventListener implements DiscoveryEventListener {

    /**
     * Handle of the native listener; after construction only finalize changes it.
     */
    private long mNativeInstance;

    private CppDiscoveryEventListener(long nativeInstance) {
        this.mNativeInstance = nativeInstance;
    }

    @Override
    public void onCameraFound(Identity camera) {
        // The Identity is passed as received, and the same goes for the other callbacks'
        // arguments.
        nativeOnCameraFound(mNativeInstance, camera);
    }

    @Override
    public void onDiscoveryError(CommunicationInterface iface, ErrorCode errorCode) {
        nativeOnDiscoveryError(mNativeInstance, iface, errorCode);
    }

    @Override
    public void onCameraLost(final Identity camera) {
        nativeOnCameraLost(mNativeInstance, camera);
    }

    @Override
    public void onDiscoveryFinished(final CommunicationInterface iface) {
        nativeOnDiscoveryFinished(mNativeInstance, iface);
    }

    private static native void nativeOnCameraFound(long object, Identity identity);
    private static native void nativeOnDiscoveryError(long object, CommunicationInterface iface, ErrorCode errorCode);
    private static native void nativeDelete(long nativeInstance);
    private static native void nativeOnCameraLost(long object, Identity identity);
    private static native void nativeOnDiscoveryFinished(long object, CommunicationInterface iface);

    /**
     * This class has no close method, so the native object is released only here, when the garbage
     * collector finalizes the wrapper.
     */
    @Override
    protected void finalize() {
        if (mNativeInstance != 0) {
            nativeDelete(mNativeInstance);
            mNativeInstance = 0;
        }
    }
}
