/*
 * Reads the camera's list of temperature ranges and reads, writes and watches which one is
 * selected, by delegating every call to native methods on this instance. Each range arrives as a
 * Pair of two ThermalValues inside an ArrayList built by the native side. The list is read-only
 * and cannot be subscribed to, while the selected index is a full property with subscription.
 */
package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.image.ThermalValue;
import com.zentetor.thermalsdk.live.Camera;
import com.zentetor.thermalsdk.utils.Pair;

import java.util.ArrayList;

/**
 * Access the temperature ranges of the camera
 */
public final class TemperatureRange {

    /**
     * Get the temperature ranges of the camera
     */
    public final Property<ArrayList<Pair<ThermalValue, ThermalValue>>> ranges() {
        // There are no set or subscribe overrides, so the list can only be fetched, and each call
        // returns whatever the native side builds.
        return new PropertyNonsubscribableAndReadOnly<ArrayList<Pair<ThermalValue, ThermalValue>>>() {
            @Override
            public boolean isAvailable() {
                return nativeTemperatureRangesIsAvailable();
            }

            @Override
            public void get(OnReceived<ArrayList<Pair<ThermalValue, ThermalValue>>> onValue, OnRemoteError onError) {
                nativeTemperatureRangesGet(onValue, onError);
            }

            @Override
            public ArrayList<Pair<ThermalValue, ThermalValue>> getSync() {
                // The list is returned directly, with no copy or check in Java.
                return nativeTemperatureRangesGetSync();
            }
        };
    }

    /**
     * Index of the selected temperature range
     */
    public final Property<Integer> selectedIndex() {
        return new Property<Integer>() {
            @Override
            public boolean isAvailable() {
                return nativeSelectedIndexIsAvailable();
            }

            @Override
            public void get(OnReceived<Integer> onValue, OnRemoteError onError) {
                nativeSelectedIndexGet(onValue, onError);
            }

            @Override
            public Integer getSync() {
                // The native method already returns a boxed Integer, so no unboxing happens here
                // and a null from native passes straight through.
                return nativeSelectedIndexGetSync();
            }

            @Override
            public void set(Integer val, OnCompletion onCompletion, OnRemoteError onError) {
                // val is unboxed to int for the native call, so a null index throws
                // NullPointerException before reaching the camera.
                nativeSelectedIndexSet(val, onCompletion, onError);
            }

            @Override
            public ErrorCode setSync(Integer val) {
                return nativeSelectedIndexSetSync(val);
            }

            @Override
            public ErrorCode subscribe(OnReceived<Integer> listener) {
                // The outcome of registering comes back as a native ErrorCode rather than as an
                // exception.
                return nativeSelectedIndexSubscribe(listener);
            }

            @Override
            public void unsubscribe() {
                nativeSelectedIndexUnsubscribe();
            }
        };
    }

    /////////////////////////////////////////////////////////////////////
    // Native interface
    /////////////////////////////////////////////////////////////////////
    private Camera mCamera;

    /**
     * Private constructor, so other Java classes cannot create a TemperatureRange.
     */
    private TemperatureRange() {
    }

    private native boolean nativeTemperatureRangesIsAvailable();

    private native void nativeTemperatureRangesGet(OnReceived<ArrayList<Pair<ThermalValue, ThermalValue>>> onValue, OnRemoteError onError);

    private native ArrayList<Pair<ThermalValue, ThermalValue>> nativeTemperatureRangesGetSync();

    private native boolean nativeSelectedIndexIsAvailable();

    private native void nativeSelectedIndexGet(OnReceived<Integer> onValue, OnRemoteError onError);

    private native Integer nativeSelectedIndexGetSync();

    private native void nativeSelectedIndexSet(int val, OnCompletion onCompletion, OnRemoteError onError);

    private native ErrorCode nativeSelectedIndexSetSync(int val);

    private native ErrorCode nativeSelectedIndexSubscribe(OnReceived<Integer> listener);

    private native void nativeSelectedIndexUnsubscribe();
}
