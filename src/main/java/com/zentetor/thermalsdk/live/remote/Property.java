package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;

/**
 * This is the base class for regular properties, both writable and read-only.
 * The basic operations provided by this class are non-subscribable and subscribable get, plus writable set or subscribable properties for some derived classes.
 */
public class Property<T> {
    private static final String TAG = "Property";

    /**
     * Leaves mNativeInstance at its default 0, so every base method here throws
     * IllegalStateException. Wrappers built this way must override each operation they expose.
     */
    Property() {
    }

    private Property(long natInst) {
        mNativeInstance = natInst;
    }

    /**
     * Check if the property is currently available.
     */
    public boolean isAvailable() {
        assertValidNativeProperty("Native Property invalid when calling isAvailable().");
        return isAvailableNative();
    }

    /**
     * Fetch current value, but do not leave it subscribable for future changes.
     * @param onReceived Callback for getting the property's value
     * @param onError Callback for when the get operation fails.
     */
    public void get(final OnReceived<T> onReceived, OnRemoteError onError) {
        assertValidNativeProperty("Native Property invalid when calling get().");
        getNative(onReceived, onError);
    }

    /**
     * Synchronous get.
     * Note that you should never perform this call in a user interface thread, since
     * it will cause the application to wait for a blocking event.
     * @return Current value of the property.
     */
    public T getSync() {
        assertValidNativeProperty("Native Property invalid when calling getSync().");
        // Unchecked cast. T is erased, so a native value of the wrong type fails with
        // ClassCastException where the caller uses the result, not here.
        return (T)getSyncNative();
    }

    /**
     * Set function.
     * @param value Value to be set to the property.
     * @param onCompletion Callback when all was successful.
     * @param onError Callback for when set operation failed.
     */
    public void set(T value, OnCompletion onCompletion, OnRemoteError onError) {
        assertValidNativeProperty("Native Property invalid when calling set().");
        setNative(value, onCompletion, onError);
    }

    /**
     * Set Synchronous.
     * Note that you should never perform this call in a user interface thread, since
     * it will cause the application to wait for a blocking event.
     * @param value New value of the property
     * @return An {@link ErrorCode} as result of the change.
     */
    public ErrorCode setSync(T value) {
        assertValidNativeProperty("Native Property invalid when calling setSync().");
        return setSyncNative(value);
    }

    /**
     * Subscribable get.
     * The onReceived will be triggered every time a new value is received.
     */
    public ErrorCode subscribe(OnReceived<T> onReceived) {
        assertValidNativeProperty("Native Property invalid when calling subscribe().");
        // Reports failure through the returned ErrorCode rather than by throwing. Only a missing
        // native handle throws.
        return subscribeNative(onReceived);
    }

    /**
     * Unsubscribe from the subscription to this property's changes.
     */
    public void unsubscribe() {
        assertValidNativeProperty("Native Property invalid when calling unsubscribe().");
        unsubscribeNative();
    }

    private native boolean isAvailableNative();
    private native void getNative(OnReceived onReceived, OnRemoteError onError);
    private native Object getSyncNative();
    private native void setNative(Object value, OnCompletion onCompletion, OnRemoteError onError);
    private native ErrorCode setSyncNative(Object value);
    private native ErrorCode subscribeNative(OnReceived onReceived);
    private native void unsubscribeNative();

    /**
     * 0 means there is no native handle. Every public method checks this first, so an absent or
     * released handle fails in Java before any native call.
     */
    private void assertValidNativeProperty(String message) throws IllegalStateException {
        if (mNativeInstance == 0)
            throw new IllegalStateException(message);
    }

    private static native void nativeDelete(long ptr);

    /**
     * Cleanup procedure.
     */
    @Override
    protected void finalize() {
        // Release at most once. Zeroing the handle stops a repeated call from deleting it twice
        // and makes later calls throw IllegalStateException.
        if (mNativeInstance != 0) {
            nativeDelete(mNativeInstance);
            mNativeInstance = 0;
        }
    }

    @SuppressWarnings({"unused"})
    private long mNativeInstance;
}
