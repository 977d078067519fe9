package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.image.Point;
import com.zentetor.thermalsdk.image.Rectangle;
import com.zentetor.thermalsdk.image.ThermalValue;

import java.util.Arrays;
import java.util.List;

/**
 * This object is equivalent to an areaBox in touchscreen.
 * All these areaBoxes can be controlled/Set directly by these properties and methods.
 * You can define the size of the box as well as getting your calculated values.
 * The areaBox represents a rectangle, identified by X/Y on screen.
 * Each areaBox has a type and its own position and value.
 */
@SuppressWarnings("unused")
public class RemoteRectangle extends RemoteShape {

    /**
     * The constructor is private, so instances are not created with new from outside this class.
     * The superclass constructor runs first.
     */
    private RemoteRectangle() {
        super();
    }

    /**
     * Return the fixed type of the measurement shapes (ie: box)
     *
     * @return RemoteMeasurementType
     */
    @Override
    protected RemoteMeasurementType getType() {
        // This value is the same for every rectangle, independent of id.
        return RemoteMeasurementType.RECTANGLE;
    }

    /**
     * allow the user to control the shape of the area box
     *
     * @return Property
     */
    public Property<Rectangle> shape() {
        return new PropertyNonsubscribable<Rectangle>() {
            @Override
            public boolean isAvailable() {
                // All native calls pass the inherited id, so each property acts on the box this
                // object represents.
                return nativeShapeIsAvailable(id);
            }

            @Override
            public void get(OnReceived<Rectangle> onReceived, OnRemoteError onError) {
                nativeShapeGet(onReceived, onError, id);
            }

            @Override
            public Rectangle getSync() {
                return nativeShapeGetSync(id);
            }

            @Override
            public void set(Rectangle value, OnCompletion onCompletion, OnRemoteError onError) {
                // The Rectangle goes to native code unchecked; null is not rejected here.
                nativeShapeSet(value, onCompletion, onError, id);
            }

            @Override
            public ErrorCode setSync(Rectangle value) {
                return nativeShapeSetSync(value, id);
            }
        };
    }

    // Rectangle properties/control

    /**
     * The position of the hot spot marker inside the box.
     *
     * @return Property
     */
    public Property<Point> hotSpotPosition() {
        // Both markers share one helper, and only the MarkerType passed in decides which position
        // is read.
        return markerPosition(MarkerType.HOT_SPOT);
    }

    /**
     * The position of the cold spot marker inside the box.
     *
     * @return Property
     */
    public Property<Point> coldSpotPosition() {
        return markerPosition(MarkerType.COLD_SPOT);
    }

    /**
     * The value of the hot spot marker.
     * In case of a box measurement, it gives the value of the hottest pixel under the box and not the position as well
     *
     * @return Property
     */
    public Property<ThermalValue> hotSpotValue() {
        // Values are selected by MeasurementValueType, not MarkerType. Hot maps to MAX, cold to
        // MIN, and average to AVERAGE.
        return markerValue(MeasurementValueType.MAX);
    }

    /**
     * The value of the cold spot marker.
     * In case of a box measurement, it gives the value of the coldest pixel under the box and not the position as well
     *
     * @return Property
     */
    public Property<ThermalValue> coldSpotValue() {
        return markerValue(MeasurementValueType.MIN);
    }

    /**
     * The average value of all pixels under the box.
     *
     * @return Property
     */
    public Property<ThermalValue> averageTemperatureValue() {
        return markerValue(MeasurementValueType.AVERAGE);
    }

    /**
     * Indicator of whether the markers of the box are active
     *
     * @return Property
     */
    public Property<Boolean> markersActive() {
        return new PropertyNonsubscribable<Boolean>() {
            @Override
            public boolean isAvailable() {
                return RemoteRectangle.this.nativeMarkersActiveIsAvailable(id);
            }

            @Override
            public void get(OnReceived<Boolean> onReceived, OnRemoteError onError) {
                nativeMarkersActiveGet(onReceived, onError, id);
            }

            @Override
            public Boolean getSync() {
                return nativeMarkersActiveGetSync(id);
            }

            @Override
            public void set(Boolean boxActive, OnCompletion onCompletion, OnRemoteError onError) {
                // The Boolean is unboxed for the native boolean parameter, so null throws
                // NullPointerException. setSync behaves the same way.
                nativeMarkersActiveSet(boxActive, onCompletion, onError, id);
            }

            @Override
            public ErrorCode setSync(Boolean value) {
                return nativeMarkersActiveSetSync(value, id);
            }
        };
    }

    // private helpers to reduce duplicate code

    private Property<Point> markerPosition(MarkerType markerType) {
        // markerType is captured, so each returned property always reads the same marker. The
        // property is read-only and cannot be subscribed to.
        return new PropertyNonsubscribableAndReadOnly<Point>() {
            @Override
            public boolean isAvailable() {
                return RemoteRectangle.this.nativeMarkerPositionIsAvailable(id, markerType);
            }

            @Override
            public void get(OnReceived<Point> onReceived, OnRemoteError onError) {
                RemoteRectangle.this.nativeMarkerPositionGet(onReceived, onError, id, markerType);
            }

            @Override
            public Point getSync() {
                return RemoteRectangle.this.nativeMarkerPositionGetSync(id, markerType);
            }
        };
    }

    /**
     * valueType is captured the same way, giving one fixed property per value type.
     */
    private Property<ThermalValue> markerValue(MeasurementValueType valueType) {
        return new PropertyNonsubscribableAndReadOnly<ThermalValue>() {
            @Override
            public boolean isAvailable() {
                return RemoteRectangle.this.nativeMarkerValueIsAvailable(id, valueType);
            }

            @Override
            public void get(OnReceived<ThermalValue> onReceived, OnRemoteError onError) {
                RemoteRectangle.this.nativeMarkerValueGet(onReceived, onError, id, valueType);
            }

            @Override
            public ThermalValue getSync() {
                return RemoteRectangle.this.nativeMarkerValueGetSync(id, valueType);
            }
        };
    }

    /**
     * An attribute determining what calculation methods to be used on the measurement shape. For more details see {@link MeasurementCalcMask} documentation.
     *
     * @return a property to control the calculation mask.
     */
    public final Property<List<MeasurementCalcMask>> calcMask() {
        return new PropertyNonsubscribable<List<MeasurementCalcMask>>() {
            @Override
            public boolean isAvailable() {
                return nativeCalcMaskIsAvailable(id);
            }

            @Override
            public void get(OnReceived<List<MeasurementCalcMask>> onReceived, OnRemoteError onError) {
                // The array from native code becomes a fixed-size list backed by it, so callers
                // cannot add or remove entries. A null array throws NullPointerException inside
                // the callback.
                nativeCalcMaskGet(id, arr -> onReceived.onReceived(Arrays.asList(arr)), onError);
            }

            @Override
            public List<MeasurementCalcMask> getSync() {
                // An empty array yields an empty list; a null array throws NullPointerException.
                return Arrays.asList(nativeCalcMaskGetSync(id));
            }

            @Override
            public void set(List<MeasurementCalcMask> i, OnCompletion onCompletion, OnRemoteError onError) {
                // toArray with a zero-length array returns a new array sized to the list; for
                // example, two masks give two elements. A null list throws NullPointerException.
                nativeCalcMaskSet(id, i.toArray(new MeasurementCalcMask[0]), onCompletion, onError);
            }

            @Override
            public ErrorCode setSync(List<MeasurementCalcMask> value) {
                return nativeCalcMaskSetSync(id, value.toArray(new MeasurementCalcMask[0]));
            }
        };
    }

    /**
     * Shape, marker and markersActive natives take id last, and calcMask natives take id first.
     * Each call must match its declaration's order.
     */
    private native void nativeShapeGet(OnReceived<Rectangle> onReceived, OnRemoteError onError, int id);

    private native boolean nativeShapeIsAvailable(int id);

    private native Rectangle nativeShapeGetSync(int id);

    private native ErrorCode nativeShapeSetSync(Rectangle line, int id);

    private native void nativeShapeSet(Rectangle line, OnCompletion onCompletion, OnRemoteError onError, int id);

    private native void nativeMarkerValueGet(OnReceived<ThermalValue> onReceived, OnRemoteError onError, int id, MeasurementValueType valueType);

    private native boolean nativeMarkerPositionIsAvailable(int id, MarkerType markerType);

    private native ThermalValue nativeMarkerValueGetSync(int id, MeasurementValueType valueType);

    private native boolean nativeMarkerValueIsAvailable(int id, MeasurementValueType valueType);

    private native Point nativeMarkerPositionGetSync(int id, MarkerType markerType);

    private native void nativeMarkerPositionGet(OnReceived<Point> onReceived, OnRemoteError onError, int id, MarkerType markerType);

    private native ErrorCode nativeMarkersActiveSetSync(boolean boxActive, int id);

    private native void nativeMarkersActiveSet(boolean boxActive, OnCompletion completion, OnRemoteError onError, int id);

    private native boolean nativeMarkersActiveGetSync(int id);

    private native void nativeMarkersActiveGet(OnReceived<Boolean> onReceived, OnRemoteError onError, int id);

    private native boolean nativeMarkersActiveIsAvailable(int id);

    private native boolean nativeCalcMaskIsAvailable(int id);

    private native void nativeCalcMaskGet(int id, OnReceived<MeasurementCalcMask[]> onReceived, OnRemoteError onError);

    private native void nativeCalcMaskSet(int id, MeasurementCalcMask[] o, OnCompletion onCompletion, OnRemoteError onError);

    private native ErrorCode nativeCalcMaskSetSync(int id, MeasurementCalcMask[] i);

    private native MeasurementCalcMask[] nativeCalcMaskGetSync(int id);
}
