/*
 * Reads and writes the camera's clock and time zone name, and reads whether the camera system is
 * up, each through a native method on this instance. Clock and time zone can be read and written
 * but not subscribed to, and the up state is also read-only. Inside this package the class name
 * shadows java.lang.System. The unqualified LocalDateTime used here must be a type from this
 * package, not java.time.
 */
package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.live.Camera;

/**
 * System information such as time and time zone
 */
public final class System {

    /**
     * Get system time as a @LocalDateTime object.
     */
    public final Property<LocalDateTime> time() {
        // A new anonymous property is built per call, and the LocalDateTime value goes to and from
        // the native side with no conversion in Java.
        return new PropertyNonsubscribable<LocalDateTime>() {
            @Override
            public boolean isAvailable() {
                return nativeTimeIsAvailable();
            }

            @Override
            public void get(OnReceived<LocalDateTime> onValue, OnRemoteError onError) {
                nativeTimeGet(onValue, onError);
            }

            @Override
            public LocalDateTime getSync() {
                return nativeTimeGetSync();
            }

            @Override
            public void set(LocalDateTime time, OnCompletion onCompletion, OnRemoteError onError) {
                // The time object is passed as is, with no null check or validation on the Java
                // side.
                nativeTimeSet(time, onCompletion, onError);
            }

            @Override
            public ErrorCode setSync(LocalDateTime time) {
                return nativeTimeSetSync(time);
            }

        };
    }

    /**
     * The system time zone name
     */
    public final Property<String> timeZoneName() {
        return new PropertyNonsubscribable<String>() {
            @Override
            public boolean isAvailable() {
                return nativeTimeZoneNameIsAvailable();
            }

            @Override
            public void get(OnReceived<String> onValue, OnRemoteError onError) {
                nativeTimeZoneNameGet(onValue, onError);
            }

            @Override
            public String getSync() {
                return nativeTimeZoneNameGetSync();
            }

            @Override
            public void set(String name, OnCompletion onCompletion, OnRemoteError onError) {
                // The name is passed unchanged, and no check of its form happens in Java.
                nativeTimeZoneNameSet(name, onCompletion, onError);
            }

            @Override
            public ErrorCode setSync(String name) {
                return nativeTimeZoneNameSetSync(name);
            }

        };
    }

    /**
     * is system up
     */
    public final Property<Boolean> isSystemUp() {
        // Only isAvailable, get and getSync are overridden, matching a value that can neither be
        // set nor subscribed to.
        return new PropertyNonsubscribableAndReadOnly<Boolean>() {
            @Override
            public boolean isAvailable() {
                return nativeIsSystemUpIsAvailable();
            }

            @Override
            public void get(OnReceived<Boolean> onValue, OnRemoteError onError) {
                nativeIsSystemUpGet(onValue, onError);
            }

            @Override
            public Boolean getSync() {
                // The native primitive boolean is autoboxed, so this never returns null.
                return nativeIsSystemUpGetSync();
            }
        };
    }

    /////////////////////////////////////////////////////////////////////
    // Native interface
    /////////////////////////////////////////////////////////////////////
    private Camera mCamera;

    /**
     * Private constructor, so nothing outside this class can create instances from Java.
     */
    private System() {
    }

    private native boolean nativeIsSystemUpIsAvailable();

    private native void nativeIsSystemUpGet(OnReceived<Boolean> onValue, OnRemoteError onError);

    private native boolean nativeIsSystemUpGetSync();

    private native boolean nativeTimeIsAvailable();

    private native void nativeTimeGet(OnReceived<LocalDateTime> onValue, OnRemoteError onError);

    private native LocalDateTime nativeTimeGetSync();

    private native void nativeTimeSet(LocalDateTime time, OnCompletion onCompletion, OnRemoteError onError);

    private native ErrorCode nativeTimeSetSync(LocalDateTime time);


    private native boolean nativeTimeZoneNameIsAvailable();

    private native void nativeTimeZoneNameGet(OnReceived<String> onValue, OnRemoteError onError);

    private native String nativeTimeZoneNameGetSync();

    private native void nativeTimeZoneNameSet(String name, OnCompletion onCompletion, OnRemoteError onError);

    private native ErrorCode nativeTimeZoneNameSetSync(String name);
}
