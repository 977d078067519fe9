/*
 * Provides a shared discovery object whose native counterpart is created by a field initializer
 * whenever a DiscoveryFactory is constructed. scan validates the listener and requires at least
 * one interface before forwarding. isDiscovering and stop each come in a per-interface form and an
 * all-interfaces form, and each form maps to its own native call. Each method throws
 * NullPointerException if the handle is zero, which happens when nativeCreate returned 0 or after
 * finalize.
 */
package com.zentetor.thermalsdk.live.discovery;

import com.zentetor.thermalsdk.live.CommunicationInterface;
import com.zentetor.thermalsdk.log.ThermalLog;

import java.util.Arrays;

/**
 * Interface to the Cpp discovery implementation. You can use this class to discover connected Flir cameras.
 */
public final class DiscoveryFactory implements Discovery {

    public static final String TAG = "DiscoveryFactory";
    /**
     * Public, so callers can match the IllegalArgumentException messages thrown by scan.
     */
    public static final String START_SCAN_NULL_LISTENER_ERROR_MSG = "Not allowed to start a scan without a listener";
    public static final String START_SCAN_NULL_IF_ERROR_MSG = "Not allowed to start a scan without at least one interface to scan on";
    /**
     * Runs nativeCreate on every construction, so each DiscoveryFactory, whether made through
     * getInstance or through the implicit constructor, owns a separate native object.
     */
    private long mNativeInstance = nativeCreate();
    /**
     * Set lazily by getInstance and never cleared.
     */
    private static DiscoveryFactory mInstance;

    public static DiscoveryFactory getInstance() {
        // Created on the first call; later calls return the same object.
        if(mInstance == null){
            mInstance = new DiscoveryFactory();
        }
        return mInstance;
    }

    @Override
    public void scan(DiscoveryEventListener discoveryEventListener, CommunicationInterface... discoveryInterfaces ) {
        if (discoveryEventListener == null) {
            throw new IllegalArgumentException(START_SCAN_NULL_LISTENER_ERROR_MSG);
        }
        // A call like scan(listener) with no interfaces arrives as a zero-length array and is
        // rejected here, as is an explicit null array.
        if (discoveryInterfaces == null || discoveryInterfaces.length <= 0) {
            throw new IllegalArgumentException(START_SCAN_NULL_IF_ERROR_MSG);
        }

        // The argument checks come first, so bad arguments produce IllegalArgumentException even
        // when the handle is zero.
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling scan");
        }

        ThermalLog.d(TAG, "Scan on interfaces: " + Arrays.toString(discoveryInterfaces));
        // The varargs array is passed whole, e.g. scan(l, A, B) sends a two-element array to
        // native code in one call.
        nativeScan(mNativeInstance, discoveryEventListener, discoveryInterfaces);
    }

    @Override
    public boolean isDiscovering(CommunicationInterface networkInterface) {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling isDiscovering");
        }
        // Reports on one interface only; the overload below asks whether any interface is
        // scanning.
        return nativeIsScanning(mNativeInstance, networkInterface);
    }

    @Override
    public boolean isDiscovering() {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling isDiscovering");
        }
        return nativeIsScanningAnyInterface(mNativeInstance);
    }

    @Override
    public void stop(CommunicationInterface... discoveryInterfaces ) {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling stop");
        }

        // There is no empty check, unlike scan: a no-argument stop() resolves to the overload
        // below, but an explicit empty or null array reaches nativeStop as is.
        nativeStop(mNativeInstance, discoveryInterfaces);
    }

    @Override
    public void stop() {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling stop");
        }

        // Stops scanning on every interface with a single native call.
        nativeStopAll(mNativeInstance);
    }

    @Override
    protected void finalize() {
        // Releases the native object once, and the handle stays 0 afterwards.
        if (mNativeInstance != 0) {
            nativeDelete(mNativeInstance);
            mNativeInstance = 0;
        }
    }

    private static native void nativeScan(long object, DiscoveryEventListener discoveryEventListener, CommunicationInterface[] discoveryInterfaces);
    private static native void nativeStop(long nativeInstance, CommunicationInterface[] discoveryInterfaces);
    private static native void nativeStopAll(long nativeInstance);
    private static native long nativeCreate();
    private static native void nativeDelete(long nativeInstance);
    private static native boolean nativeIsScanning(long nativeInstance, CommunicationInterface networkInterface);
    private static native boolean nativeIsScanningAnyInterface(long nativeInstance);
}
