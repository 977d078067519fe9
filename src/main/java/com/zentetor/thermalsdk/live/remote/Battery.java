/*
 * Exposes the camera battery's charge percentage and charging state as read-only remote
 * properties. Each accessor builds a new anonymous PropertyReadOnly on every call, and each of its
 * five methods forwards directly to a matching instance native method of this Battery, so the
 * returned object holds no state of its own. The asynchronous get answers through OnReceived or
 * OnRemoteError, while getSync returns the value directly.
 */
package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.live.Camera;

/**
 * Provides access to battery related functions.
 */
public final class Battery {

    private Camera mCamera;

    private Battery() {
    }

    /**
     * Device battery charging states.
     * @see Battery#chargingState
     */
    public enum ChargingState {
        /**
         * These constants are what the chargingState() getters and subscribers receive.
         */
        DEVELOPER,
        NO_CHARGING,
        MANAGED_CHARGING,
        CHARGING_SMART_PHONE,
        FAULT,
        FAULT_HEAT,
        FAULT_BAD_CHARGER,
        CHARGING_SMART_PHONE_FAULT_HEAT,
        MANAGED_CHARGING_ONLY,
        CHARGING_SMART_PHONE_ONLY,
        BAD
    }

    /**
     * Gets the battery percentage.
     */
    public final Property<Integer> percentage() {
        // A fresh wrapper is made per call, but since it only forwards to this Battery's natives,
        // unsubscribe on any wrapper calls the same native method as on any other.
        return new PropertyReadOnly<Integer>() {
            @Override
            public boolean isAvailable() {
                return nativePercentageIsAvailable();
            }

            @Override
            public void get(OnReceived<Integer> onReceived, OnRemoteError onRemoteError) {
                nativePercentageGet(onReceived, onRemoteError);
            }

            @Override
            public Integer getSync() {
                return nativePercentageGetSync();
            }

            @Override
            public ErrorCode subscribe(OnReceived<Integer> onReceived) {
                // Failure comes back as the returned ErrorCode rather than as an exception.
                return nativePercentageSubscribe(onReceived);
            }

            @Override
            public void unsubscribe() {
                nativePercentageUnsubscribe();
            }
        };
    }

    /**
     * Instance natives, not static, so native code receives this Battery object with each call.
     */
    private native boolean nativePercentageIsAvailable();

    private native void nativePercentageGet(OnReceived<Integer> onReceived, OnRemoteError onRemoteError);

    private native Integer nativePercentageGetSync();

    private native ErrorCode nativePercentageSubscribe(OnReceived<Integer> onReceived);

    private native void nativePercentageUnsubscribe();

    /**
     * Gets the charging state.
     */
    public final Property<ChargingState> chargingState() {
        // Built the same way as percentage(), with ChargingState values in place of Integer.
        return new PropertyReadOnly<ChargingState>() {
            @Override
            public boolean isAvailable() {
                return nativeChargingStateIsAvailable();
            }

            @Override
            public void get(OnReceived<ChargingState> onReceived, OnRemoteError onRemoteError) {
                nativeChargingStateGet(onReceived, onRemoteError);
            }

            @Override
            public ChargingState getSync() {
                return nativeChargingStateGetSync();
            }

            @Override
            public ErrorCode subscribe(OnReceived<ChargingState> onReceived) {
                return nativeChargingStateSubscribe(onReceived);
            }

            @Override
            public void unsubscribe() {
                nativeChargingStateUnsubscribe();
            }
        };
    }

    private native boolean nativeChargingStateIsAvailable();

    private native void nativeChargingStateGet(OnReceived<ChargingState> onReceived, OnRemoteError onRemoteError);

    private native ChargingState nativeChargingStateGetSync();

    private native ErrorCode nativeChargingStateSubscribe(OnReceived<ChargingState> onReceived);

    private native void nativeChargingStateUnsubscribe();
}
