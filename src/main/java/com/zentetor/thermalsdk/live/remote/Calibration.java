/*
 * Exposes camera calibration as remote properties and one command: NUC state and shutter state are
 * read-only and subscribable, the NUC interval can be read and written but not subscribed to, and
 * nuc() runs a calibration. Except nucState(), which is itself native, each accessor returns a new
 * anonymous wrapper whose methods forward to matching instance native methods of this Calibration.
 * Asynchronous variants answer through OnReceived, OnCompletion or OnRemoteError, while the Sync
 * variants return directly.
 */
package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.live.Camera;

/**
 * Provides access to calibration related functions.
 */
public final class Calibration {

    private Camera mCamera;

    private Calibration() {
    }

    /**
     * Non-Uniformity Calibration (NUC) state.
     */
    public enum NucState {
        INVALID,
        PROGRESS,
        VALID_RAD,
        VALID_IMG,
        DESIRED,
        RAD_APPROX,
        BAD,
        UNKNOWN
    }

    /**
     * Shutter state.
     */
    public enum ShutterState {
        INVALID,
        OFF,
        ON,
        NUC,
        BAD,
        UNKNOWN
    }

    /**
     * Gets NUC state.
     */
    public final native Property<NucState> nucState();

    /**
     * nucState() above is declared native, so its Property object comes from native code rather
     * than from a Java-built wrapper like the other accessors.
     */
    private native boolean nativeNucStateIsAvailable();

    private native void nativeNucStateGet(OnReceived<NucState> onReceived, OnRemoteError onRemoteError);

    private native NucState nativeNucStateGetSync();

    private native ErrorCode nativeNucStateSubscribe(OnReceived<NucState> onReceived);

    private native void nativeNucStateUnsubscribe();

    /**
     * Performs a NUC calibration.
     */
    public final Command<Void> nuc() {
        // The Command result type is Void, so executeSync can only ever return null.
        return new Command<Void>() {
            @Override
            public boolean isAvailable() {
                return nativeNucIsAvailable();
            }

            @Override
            public void execute(OnReceived<Void> onReceived, OnRemoteError onRemoteError) {
                nativeNucExecute(onReceived, onRemoteError);
            }

            @Override
            public Void executeSync() {
                return nativeNucExecuteSync();
            }
        };
    }

    private native boolean nativeNucIsAvailable();

    private native void nativeNucExecute(OnReceived<Void> onReceived, OnRemoteError onRemoteError);

    private native Void nativeNucExecuteSync();

    /**
     * Gets / sets the interval between NUCs.
     */
    public final Property<Integer> nucInterval() {
        // This wrapper overrides set and setSync and no subscribe methods.
        return new PropertyNonsubscribable<Integer>() {
            @Override
            public boolean isAvailable() {
                return nativeNucIntervalIsAvailable();
            }

            @Override
            public void get(OnReceived<Integer> onReceived, OnRemoteError onRemoteError) {
                nativeNucIntervalGet(onReceived, onRemoteError);
            }

            @Override
            public Integer getSync() {
                // The native int is autoboxed into the Integer result.
                return nativeNucIntervalGetSync();
            }

            @Override
            public void set(Integer value, OnCompletion onCompletion, OnRemoteError onRemoteError) {
                // value is unboxed to the native int parameter, so a null value throws
                // NullPointerException before any native call.
                nativeNucIntervalSet(value, onCompletion, onRemoteError);
            }

            @Override
            public ErrorCode setSync(Integer value) {
                // Same unboxing as set, so null throws; other failures come back as the returned
                // ErrorCode.
                return nativeNucIntervalSetSync(value);
            }
        };
    }

    private native boolean nativeNucIntervalIsAvailable();

    private native void nativeNucIntervalGet(OnReceived<Integer> onReceived, OnRemoteError onRemoteError);

    private native int nativeNucIntervalGetSync();

    private native void nativeNucIntervalSet(int nucInterval, OnCompletion onCompletion, OnRemoteError onRemoteError);

    private native ErrorCode nativeNucIntervalSetSync(int nucInterval);

    /**
     * Gets shutter state.
     */
    public final Property<ShutterState> shutterState() {
        // Read-only and subscribable like the battery properties, delivering ShutterState values.
        return new PropertyReadOnly<ShutterState>() {
            @Override
            public boolean isAvailable() {
                return nativeShutterStateIsAvailable();
            }

            @Override
            public void get(OnReceived<ShutterState> onReceived, OnRemoteError onRemoteError) {
                nativeShutterStateGet(onReceived, onRemoteError);
            }

            @Override
            public ShutterState getSync() {
                return nativeShutterStateGetSync();
            }

            @Override
            public ErrorCode subscribe(OnReceived<ShutterState> onReceived) {
                return nativeShutterStateSubscribe(onReceived);
            }

            @Override
            public void unsubscribe() {
                nativeShutterStateUnsubscribe();
            }
        };
    }

    private native boolean nativeShutterStateIsAvailable();

    private native void nativeShutterStateGet(OnReceived<ShutterState> onReceived, OnRemoteError onRemoteError);

    private native ShutterState nativeShutterStateGetSync();

    private native ErrorCode nativeShutterStateSubscribe(OnReceived<ShutterState> onReceived);

    private native void nativeShutterStateUnsubscribe();
}
