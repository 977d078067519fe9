/*
 * Represents one circle measurement on the camera, addressed on the native side by the id it
 * inherits from RemoteShape. Each accessor builds a new property that passes that id to a private
 * native method, and the marker properties also pass a fixed marker or value type. The five hot,
 * cold and average accessors share two private factories, markerPosition and markerValue, so they
 * differ only in the enum value they capture. calcMask converts between the Java List that callers
 * use and the array form that the natives take and return.
 */
package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.image.Circle;
import com.zentetor.thermalsdk.image.Point;
import com.zentetor.thermalsdk.image.ThermalValue;

import java.util.Arrays;
import java.util.List;

public class RemoteCircle extends RemoteShape {
    /**
     * Private and not called in this class, so Java code outside it cannot create a RemoteCircle;
     * callers receive them from MeasurementsController's addCircle and circles.
     */
    private RemoteCircle() {
    }

    /**
     * MeasurementsController.remove sends this value along with the id, so a circle's removal is
     * tagged CIRCLE.
     */
    protected RemoteMeasurementType getType() {
        return RemoteMeasurementType.CIRCLE;
    }

    /**
     * @return the shape information of the circle i.e. its radius and position.
     */
    public Property<Circle> shape() {
        // Unlike the marker values, this property is writable: set and setSync send a new Circle
        // for the same id.
        return new PropertyNonsubscribable<Circle>() {
            public boolean isAvailable() {
                return nativeShapeIsAvailable(id);
            }

            public void get(OnReceived<Circle> onReceived, OnRemoteError onError) {
                nativeShapeGet(onReceived, onError, id);
            }

            public Circle getSync() {
                return nativeShapeGetSync(id);
            }

            public void set(Circle value, OnCompletion onCompletion, OnRemoteError onError) {
                nativeShapeSet(value, onCompletion, onError, id);
            }

            public ErrorCode setSync(Circle value) {
                return nativeShapeSetSync(value, id);
            }
        };
    }

    /**
     * @return the absolute position of the hottest point in the circle.
     */
    public Property<Point> hotSpotPosition() {
        // Positions are selected by MarkerType and values by MeasurementValueType, so the hot spot
        // maps to HOT_SPOT here but to MAX in hotSpotValue.
        return markerPosition(MarkerType.HOT_SPOT);
    }

    /**
     * @return the absolute position of the coldest point in the circle.
     */
    public Property<Point> coldSpotPosition() {
        return markerPosition(MarkerType.COLD_SPOT);
    }

    /**
     * @return the temperature value at the hottest point in the circle.
     */
    public Property<ThermalValue> hotSpotValue() {
        return markerValue(MeasurementValueType.MAX);
    }

    /**
     * @return the temperature value at the coldest point in the circle.
     */
    public Property<ThermalValue> coldSpotValue() {
        return markerValue(MeasurementValueType.MIN);
    }

    /**
     * @return the average temperature value in the circle.
     */
    public Property<ThermalValue> averageTemperatureValue() {
        // Average has only a value and no position counterpart, so it uses markerValue alone.
        return markerValue(MeasurementValueType.AVERAGE);
    }

    /**
     * @return whether the markers (hot/cold spots) are active in the measurement.
     */
    public Property<Boolean> markersActive() {
        return new PropertyNonsubscribable<Boolean>() {
            public boolean isAvailable() {
                return nativeMarkersActiveIsAvailable(id);
            }

            public void get(OnReceived<Boolean> onReceived, OnRemoteError onError) {
                nativeMarkersActiveGet(onReceived, onError, id);
            }

            public Boolean getSync() {
                // The native returns a primitive boolean that is boxed to Boolean here, so this
                // path never yields null.
                return nativeMarkersActiveGetSync(id);
            }

            public void set(Boolean value, OnCompletion onCompletion, OnRemoteError onError) {
                // value is unboxed to the native boolean parameter, so a null Boolean throws
                // NullPointerException before the native call.
                nativeMarkersActiveSet(value, onCompletion, onError, id);
            }

            public ErrorCode setSync(Boolean value) {
                return nativeMarkersActiveSetSync(value, id);
            }
        };
    }

    /**
     * markerType is final and captured by the anonymous class, so each returned property asks for
     * the same marker of this circle's id on every call.
     */
    private Property<Point> markerPosition(final MarkerType markerType) {
        return new PropertyNonsubscribableAndReadOnly<Point>() {
            public boolean isAvailable() {
                return nativeMarkerPositionIsAvailable(id, markerType);
            }

            public void get(OnReceived<Point> onReceived, OnRemoteError onError) {
                nativeMarkerPositionGet(onReceived, onError, id, markerType);
            }

            public Point getSync() {
                return nativeMarkerPositionGetSync(id, markerType);
            }
        };
    }

    /**
     * Same pattern as markerPosition, fixing one MeasurementValueType for the life of the returned
     * property.
     */
    private Property<ThermalValue> markerValue(final MeasurementValueType valueType) {
        return new PropertyNonsubscribableAndReadOnly<ThermalValue>() {
            public boolean isAvailable() {
                return nativeMarkerValueIsAvailable(id, valueType);
            }

            public void get(OnReceived<ThermalValue> onReceived, OnRemoteError onError) {
                nativeMarkerValueGet(onReceived, onError, id, valueType);
            }

            public ThermalValue getSync() {
                return nativeMarkerValueGetSync(id, valueType);
            }
        };
    }

    /**
     * @return the current list of calculation masks.
     */
    public final Property<List<MeasurementCalcMask>> calcMask() {
        return new PropertyNonsubscribable<List<MeasurementCalcMask>>() {
            public boolean isAvailable() {
                return nativeCalcMaskIsAvailable(id);
            }

            public void get(final OnReceived<List<MeasurementCalcMask>> onReceived, OnRemoteError onError) {
                // Bind a lambda expr to the given callback, hence ensuring output is a Java collection instead of array.
                OnReceived<MeasurementCalcMask[]> receivedOnReceived = masks -> onReceived.onReceived(Arrays.asList(masks));
                // Here id comes before the callbacks, while the other async natives in this class
                // take the callbacks first.
                nativeCalcMaskGet(id, receivedOnReceived, onError);
            }

            public List<MeasurementCalcMask> getSync() {
                // Arrays.asList wraps the returned array in a fixed-size list, so add or remove on
                // the result throws UnsupportedOperationException, while set writes through to the
                // array.
                return Arrays.asList(nativeCalcMaskGetSync(id));
            }

            public void set(List<MeasurementCalcMask> value, OnCompletion onCompletion, OnRemoteError onError) {
                // toArray with a zero-length array lets the list size the result; for example, a
                // two-mask list becomes a two-element array and an empty list becomes a
                // zero-length one. A null list throws NullPointerException.
                nativeCalcMaskSet(id, value.toArray(new MeasurementCalcMask[0]), onCompletion, onError);
            }

            public ErrorCode setSync(List<MeasurementCalcMask> value) {
                return nativeCalcMaskSetSync(id, value.toArray(new MeasurementCalcMask[0]));
            }
        };
    }

    /**
     * Every native below takes this circle's id so the camera side can find this particular
     * measurement.
     */
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeCalcMaskIsAvailable(int id);
    private native void nativeCalcMaskGet(int id, OnReceived<MeasurementCalcMask[]> onReceived, OnRemoteError onError);
    private native MeasurementCalcMask[] nativeCalcMaskGetSync(int id);
    private native void nativeCalcMaskSet(int id, MeasurementCalcMask[] value, OnCompletion onCompletion, OnRemoteError onError);
    private native ErrorCode nativeCalcMaskSetSync(int id, MeasurementCalcMask[] value);
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeMarkersActiveIsAvailable(int id);
    private native void nativeMarkersActiveGet(OnReceived<Boolean> onReceived, OnRemoteError onError, int id);
    private native boolean nativeMarkersActiveGetSync(int id);
    private native void nativeMarkersActiveSet(boolean value, OnCompletion onCompletion, OnRemoteError onError, int id);
    private native ErrorCode nativeMarkersActiveSetSync(boolean value, int id);
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeMarkerPositionIsAvailable(int id, MarkerType markerType);
    private native void nativeMarkerPositionGet(OnReceived<Point> onReceived, OnRemoteError onError, int id, MarkerType markerType);
    private native Point nativeMarkerPositionGetSync(int id, MarkerType markerType);
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeMarkerValueIsAvailable(int id, MeasurementValueType measValType);
    private native ThermalValue nativeMarkerValueGetSync(int id, MeasurementValueType measValType);
    private native void nativeMarkerValueGet(OnReceived<ThermalValue> onReceived, OnRemoteError onError, int id, MeasurementValueType measValType);
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeShapeIsAvailable(int id);
    private native void nativeShapeGet(OnReceived<Circle> onReceived, OnRemoteError onError, int id);
    private native Circle nativeShapeGetSync(int id);
    private native void nativeShapeSet(Circle value, OnCompletion onCompletion, OnRemoteError onError, int id);
    private native ErrorCode nativeShapeSetSync(Circle value, int id);
}
