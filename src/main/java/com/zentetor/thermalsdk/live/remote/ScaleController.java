/*
 * Exposes four camera scale settings (lower bound, upper bound, on/off state and automatic
 * adjustment) as Property objects, and every call on them goes straight to a native method on this
 * same controller instance. Each accessor builds a new anonymous Property on every call, so the
 * returned objects hold no state of their own. The two bounds cross the native boundary as bare
 * Kelvin doubles: reads are wrapped into Kelvin ThermalValues, and writes are converted with
 * asKelvin first. Only autoAdjust overrides subscribe and unsubscribe, while the other three
 * extend PropertyNonsubscribable.
 */
package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.image.TemperatureUnit;
import com.zentetor.thermalsdk.image.ThermalValue;
import com.zentetor.thermalsdk.live.Camera;

/**
 * Control the colorbar scale
 */
public final class ScaleController {

    /**
     * Minimum value of the current scale, exchanged with the camera in Kelvin
     */
    public final Property<ThermalValue> min() {
        // A fresh instance is returned on every call to min(), so two results are never the same
        // object even though both reach the same native setting.
        return new PropertyNonsubscribable<ThermalValue>() {
            @Override
            public boolean isAvailable() {
                return nativeMinIsAvailable();
            }

            @Override
            public void get(OnReceived<ThermalValue> onValue, OnRemoteError onError) {
                // The native callback delivers a raw double, and the lambda tags it as Kelvin
                // before the caller's listener sees it, so listeners never receive an untagged
                // number.
                nativeMinGet(valK -> onValue.onReceived(new ThermalValue(valK, TemperatureUnit.KELVIN)), onError);
            }

            @Override
            public ThermalValue getSync() {
                // Applies the same Kelvin tagging as the asynchronous get, here to the value the
                // native method returns directly.
                return new ThermalValue(nativeMinGetSync(), TemperatureUnit.KELVIN);
            }

            @Override
            public void set(ThermalValue val, OnCompletion onCompletion, OnRemoteError onError) {
                // The unit is dropped before crossing the boundary, so the value is converted to
                // Kelvin first and a Celsius or Fahrenheit input reaches the native side as its
                // Kelvin equivalent; a null val throws NullPointerException here, before anything
                // is sent.
                nativeMinSet(val.asKelvin().value, onCompletion, onError);
            }

            @Override
            public ErrorCode setSync(ThermalValue val) {
                // Uses the same Kelvin conversion as set, and the native ErrorCode is returned
                // unchanged.
                return nativeMinSetSync(val.asKelvin().value);
            }

        };
    }

    /**
     * Maximum value of the current scale, exchanged with the camera in Kelvin
     */
    public final Property<ThermalValue> max() {
        return new PropertyNonsubscribable<ThermalValue>() {
            @Override
            public boolean isAvailable() {
                return nativeMaxIsAvailable();
            }

            @Override
            public void get(OnReceived<ThermalValue> onValue, OnRemoteError onError) {
                // Mirrors min: a raw Kelvin double from native is wrapped before it reaches
                // onValue.
                nativeMaxGet(valK -> onValue.onReceived(new ThermalValue(valK, TemperatureUnit.KELVIN)), onError);
            }

            @Override
            public ThermalValue getSync() {
                return new ThermalValue(nativeMaxGetSync(), TemperatureUnit.KELVIN);
            }

            @Override
            public void set(ThermalValue val, OnCompletion onCompletion, OnRemoteError onError) {
                // Converting with asKelvin means min and max both reach the native side in the
                // same unit, whatever units the caller used.
                nativeMaxSet(val.asKelvin().value, onCompletion, onError);
            }

            @Override
            public ErrorCode setSync(ThermalValue val) {
                return nativeMaxSetSync(val.asKelvin().value);
            }
        };
    }

    /**
     * Whether the scale is active
     */
    public final Property<Boolean> active() {
        return new PropertyNonsubscribable<Boolean>() {
            @Override
            public boolean isAvailable() {
                return nativeActiveIsAvailable();
            }

            @Override
            public void get(OnReceived<Boolean> onValue, OnRemoteError onError) {
                // The caller's listener is passed through untouched, since the native side already
                // reports a Boolean.
                nativeActiveGet(onValue, onError);
            }

            @Override
            public Boolean getSync() {
                return nativeActiveGetSync();
            }

            @Override
            public void set(Boolean val, OnCompletion onCompletion, OnRemoteError onError) {
                // val is unboxed to the primitive boolean the native method takes, so passing null
                // throws NullPointerException before anything is sent.
                nativeActiveSet(val, onCompletion, onError);
            }

            @Override
            public ErrorCode setSync(Boolean val) {
                return nativeActiveSetSync(val);
            }
        };
    }

    /**
     * Whether the scale adjusts itself automatically
     */
    public final Property<Boolean> autoAdjust() {
        // Unlike min, max and active, this anonymous class implements the full Property, adding
        // subscribe and unsubscribe.
        return new Property<Boolean>() {
            @Override
            public boolean isAvailable() {
                return nativeAutoAdjustIsAvailable();
            }

            @Override
            public void get(OnReceived<Boolean> onValue, OnRemoteError onError) {
                nativeAutoAdjustGet(onValue, onError);
            }

            @Override
            public Boolean getSync() {
                return nativeAutoAdjustGetSync();
            }

            @Override
            public void set(Boolean val, OnCompletion onCompletion, OnRemoteError onError) {
                nativeAutoAdjustSet(val, onCompletion, onError);
            }

            @Override
            public ErrorCode setSync(Boolean val) {
                return nativeAutoAdjustSetSync(val);
            }

            @Override
            public ErrorCode subscribe(OnReceived<Boolean> listener) {
                // The outcome of registering comes back as a native ErrorCode rather than as an
                // exception.
                return nativeAutoAdjustSubscribe(listener);
            }

            @Override
            public void unsubscribe() {
                // Takes no listener argument, so the call does not name any particular
                // registration.
                nativeAutoAdjustUnsubscribe();
            }
        };
    }

    /////////////////////////////////////////////////////////////////////
    // Native interface
    /////////////////////////////////////////////////////////////////////
    private Camera mCamera;

    /**
     * Private, so no other Java class can construct a controller, and the accessors above need an
     * instance to reach the native methods.
     */
    private ScaleController() {
    }

    private native boolean nativeActiveIsAvailable();

    private native void nativeActiveGet(OnReceived<Boolean> onValue, OnRemoteError onError);

    private native boolean nativeActiveGetSync();

    private native void nativeActiveSet(boolean val, OnCompletion onCompletion, OnRemoteError onError);

    private native ErrorCode nativeActiveSetSync(boolean val);


    private native boolean nativeAutoAdjustIsAvailable();

    private native void nativeAutoAdjustGet(OnReceived<Boolean> onValue, OnRemoteError onError);

    private native boolean nativeAutoAdjustGetSync();

    private native void nativeAutoAdjustSet(boolean val, OnCompletion onCompletion, OnRemoteError onError);

    private native ErrorCode nativeAutoAdjustSetSync(boolean val);

    private native ErrorCode nativeAutoAdjustSubscribe(OnReceived<Boolean> listener);

    private native void nativeAutoAdjustUnsubscribe();


    private native boolean nativeMinIsAvailable();

    /**
     * Reports the bound as a Double in Kelvin, which min() turns into a ThermalValue.
     */
    private native void nativeMinGet(OnReceived<Double> onValue, OnRemoteError onError);

    private native double nativeMinGetSync();

    private native void nativeMinSet(double val, OnCompletion onCompletion, OnRemoteError onError);

    private native ErrorCode nativeMinSetSync(double val);


    private native boolean nativeMaxIsAvailable();

    private native void nativeMaxGet(OnReceived<Double> onValue, OnRemoteError onError);

    private native double nativeMaxGetSync();

    private native void nativeMaxSet(double val, OnCompletion onCompletion, OnRemoteError onError);

    private native ErrorCode nativeMaxSetSync(double val);
}
