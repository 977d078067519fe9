package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.image.Point;
import com.zentetor.thermalsdk.image.ThermalValue;

/**
 * This object is equivalent to a spotMeter in touchscreen.
 * All these spotMeters can be controlled/Set directly by these properties and methods.
 * The spot represents a point, identified by X/Y on screen.
 * Each spotMeter has a type and its own position and value.
 */
@SuppressWarnings("unused")
public class RemoteSpot extends RemoteShape {

    /**
     * The constructor is private, so instances are not created with new from outside this class.
     * The superclass constructor runs first.
     */
    private RemoteSpot() {
        super();
    }

    /**
     * Returns the fixed type of the spot
     *
     * @return RemoteMeasurementType
     */
    @Override
    protected RemoteMeasurementType getType() {
        return RemoteMeasurementType.SPOT;
    }

    /**
     * @return A thermal value of the spot
     */
    public final Property<ThermalValue> value() {
        // The value is read-only and cannot be subscribed to; it is only fetched on demand and
        // cannot be set.
        return new PropertyNonsubscribableAndReadOnly<ThermalValue>() {
            @Override
            public boolean isAvailable() {
                return nativeValueIsAvailable(id);
            }

            @Override
            public void get(OnReceived<ThermalValue> onReceived, OnRemoteError onError) {
                nativeValueGet(id, onReceived, onError);
            }

            @Override
            public ThermalValue getSync() {
                return nativeValueGetSync(id);
            }
        };
    }

    /**
     * Position of the spot
     *
     * @return Property
     */
    public final Property<Point> position() {
        // The position can be set but not subscribed to, so a change made elsewhere shows up only
        // on the next read.
        return new PropertyNonsubscribable<Point>() {
            @Override
            public boolean isAvailable() {
                return nativePositionIsAvailable(id);
            }

            @Override
            public void get(OnReceived<Point> onReceived, OnRemoteError onError) {
                nativePositionGet(id, onReceived, onError);
            }

            @Override
            public Point getSync() {
                return nativePositionGetSync(id);
            }

            @Override
            public void set(Point value, OnCompletion onCompletion, OnRemoteError onError) {
                // The Point goes to native code with no null check.
                nativePositionSet(id, value, onCompletion, onError);
            }

            @Override
            public ErrorCode setSync(Point value) {
                return nativePositionSetSync(id, value);
            }
        };
    }

    /**
     * Unlike the shape methods of lines and rectangles, every native here takes id as its first
     * argument.
     */
    private native void nativeValueGet(int id, OnReceived<ThermalValue> onReceived, OnRemoteError onError);

    private native ThermalValue nativeValueGetSync(int id);

    private native boolean nativePositionIsAvailable(int id);

    private native void nativePositionGet(int id, OnReceived<Point> onReceived, OnRemoteError onError);

    private native Point nativePositionGetSync(int id);

    private native ErrorCode nativePositionSetSync(int id, Point point);

    private native void nativePositionSet(int id, Point point, OnCompletion onCompletion, OnRemoteError onError);

    private native boolean nativeValueIsAvailable(int id);
}
