package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.image.Line;
import com.zentetor.thermalsdk.image.Point;
import com.zentetor.thermalsdk.image.ThermalValue;

import java.util.Arrays;
import java.util.List;

/**
 * Class to manipulate and get values from a line with a start and an end point
 */
@SuppressWarnings("unused")
public class RemoteLine extends RemoteShape {

    /**
     * The constructor is private, so lines are not created with new from outside this class. The
     * superclass constructor runs first.
     */
    private RemoteLine() {
        super();
    }

    /**
     * Returns the fixed type of the line
     *
     * @return RemoteMeasurementType
     */
    @Override
    protected RemoteMeasurementType getType() {
        // The type is fixed for this subclass: a line always reports LINE, whatever its id.
        return RemoteMeasurementType.LINE;
    }

    /**
     * Control start and end coordinates of the line
     *
     * @return Property
     */
    public Property<Line> shape() {
        return new PropertyNonsubscribable<Line>() {
            @Override
            public boolean isAvailable() {
                // Every native call in this class passes the inherited id, so each wrapper acts on
                // the shape this object represents.
                return nativeShapeIsAvailable(id);
            }

            @Override
            public void get(OnReceived<Line> onReceived, OnRemoteError onError) {
                nativeShapeGet(onReceived, onError, id);
            }

            @Override
            public Line getSync() {
                return nativeShapeGetSync(id);
            }

            @Override
            public void set(Line line, OnCompletion onCompletion, OnRemoteError onError) {
                // The Line goes to native code as it is, with no null check.
                nativeShapeSet(line, onCompletion, onError, id);
            }

            @Override
            public ErrorCode setSync(Line line) {
                return nativeShapeSetSync(line, id);
            }
        };
    }

    /**
     * The position of the hot spot marker.
     * In case of a line measurement, the position is of the hottest pixel of all pixels under the line.
     *
     * @return Property
     */
    public Property<Point> hotSpotPosition() {
        // Positions are keyed by MarkerType and values by MeasurementValueType. The hot spot is
        // therefore HOT_SPOT here but MAX in hotSpotValue.
        return markerPosition(MarkerType.HOT_SPOT);
    }

    /**
     * The position of the cold spot marker.
     * In case of a line measurement, the position is of the coldest pixel of all pixels under the line.
     *
     * @return Property
     */
    public Property<Point> coldSpotPosition() {
        return markerPosition(MarkerType.COLD_SPOT);
    }

    /**
     * The value of the hot spot marker.
     * In case of a line measurement, the value is of the hottest pixel of all pixels under the line.
     *
     * @return Property
     */
    public Property<ThermalValue> hotSpotValue() {
        // MAX gives the hot spot value and MIN the cold one. Swapping them swaps what the two
        // getters report.
        return markerValue(MeasurementValueType.MAX);
    }

    /**
     * The value of the cold spot marker.
     * In case of a line measurement, the value is of the coldest pixel of all pixels under the line.
     *
     * @return Property
     */
    public Property<ThermalValue> coldSpotValue() {
        return markerValue(MeasurementValueType.MIN);
    }

    /**
     * The average value of all pixels under the line.
     *
     * @return Property
     */
    public Property<ThermalValue> averageTemperatureValue() {
        return markerValue(MeasurementValueType.AVERAGE);
    }

    /**
     * Indicator of whether the markers of the line are active
     *
     * @return Property
     */
    public Property<Boolean> markersActive() {
        return new PropertyNonsubscribable<Boolean>() {
            @Override
            public boolean isAvailable() {
                return RemoteLine.this.nativeMarkersActiveIsAvailable(id);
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
                // NullPointerException before the call. setSync behaves the same way.
                nativeMarkersActiveSet(boxActive, onCompletion, onError, id);
            }

            @Override
            public ErrorCode setSync(Boolean value) {
                return nativeMarkersActiveSetSync(value, id);
            }
        };
    }

    /**
     * markerType is captured by the anonymous class, so each returned property always reads the
     * same marker. The property is read-only and cannot be subscribed to.
     */
    private Property<Point> markerPosition(MarkerType markerType) {
        return new PropertyNonsubscribableAndReadOnly<Point>() {
            @Override
            public boolean isAvailable() {
                return RemoteLine.this.nativeMarkerPositionIsAvailable(id, markerType);
            }

            @Override
            public void get(OnReceived<Point> onReceived, OnRemoteError onError) {
                RemoteLine.this.nativeMarkerPositionGet(onReceived, onError, id, markerType);
            }

            @Override
            public Point getSync() {
                return RemoteLine.this.nativeMarkerPositionGetSync(id, markerType);
            }
        };
    }

    /**
     * This works like markerPosition, but each property is keyed by one MeasurementValueType.
     */
    private Property<ThermalValue> markerValue(MeasurementValueType valueType) {
        return new PropertyNonsubscribableAndReadOnly<ThermalValue>() {
            @Override
            public boolean isAvailable() {
                return RemoteLine.this.nativeMarkerValueIsAvailable(id, valueType);
            }

            @Override
            public void get(OnReceived<ThermalValue> onReceived, OnRemoteError onError) {
                RemoteLine.this.nativeMarkerValueGet(onReceived, onError, id, valueType);
            }

            @Override
            public ThermalValue getSync() {
                return RemoteLine.this.nativeMarkerValueGetSync(id, valueType);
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
                return RemoteLine.this.nativeCalcMaskIsAvailable(id);
            }

            @Override
            public void get(OnReceived<List<MeasurementCalcMask>> onReceived, OnRemoteError onError) {
                // Native code delivers an array, which is wrapped as a fixed-size list backed by
                // that array. add or remove on it throws UnsupportedOperationException, and a null
                // array throws NullPointerException inside this callback.
                OnReceived<MeasurementCalcMask[]> measurementOnReceived = arr -> onReceived.onReceived(Arrays.asList(arr));
                RemoteLine.this.nativeCalcMaskGet(id, measurementOnReceived, onError);
            }

            @Override
            public List<MeasurementCalcMask> getSync() {
                // The conversion is the same as in get: an empty array gives an empty list, and a
                // null array throws NullPointerException.
                return Arrays.asList(nativeCalcMaskGetSync(id));
            }

            @Override
            public void set(List<MeasurementCalcMask> i, OnCompletion onCompletion, OnRemoteError onError) {
                // toArray with a zero-length array allocates a new array of the list's size; for
                // example, three masks give a three-element array. A null list throws
                // NullPointerException before the native call.
                RemoteLine.this.nativeCalcMaskSet(id, i.toArray(new MeasurementCalcMask[0]), onCompletion, onError);
            }

            @Override
            public ErrorCode setSync(List<MeasurementCalcMask> value) {
                return RemoteLine.this.nativeCalcMaskSetSync(id, value.toArray(new MeasurementCalcMask[0]));
            }
        };
    }

    /**
     * Argument order differs between groups. Shape, marker and markersActive natives take id last,
     * while calcMask natives take id first. Keep each order when editing a declaration or its
     * call.
     */
    private native void nativeShapeGet(OnReceived<Line> onReceived, OnRemoteError onError, int id);

    private native boolean nativeShapeIsAvailable(int id);

    private native Line nativeShapeGetSync(int id);

    private native ErrorCode nativeShapeSetSync(Line line, int id);

    private native void nativeShapeSet(Line line, OnCompletion onCompletion, OnRemoteError onError, int id);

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
