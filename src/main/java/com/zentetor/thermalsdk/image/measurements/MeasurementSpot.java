package com.zentetor.thermalsdk.image.measurements;

import com.zentetor.thermalsdk.image.Point;
import com.zentetor.thermalsdk.image.ThermalValue;

/**
 * A representation of a spot measurement graphic that you can perform thermal analysis on.
 * A call to a method that changes something, affects the underlying thermal image object.
 */
public class MeasurementSpot extends MeasurementShapeMovable {

    /**
     * Don't create this measurement.
     */
    private MeasurementSpot() {

    }

    /**
     * The measurement shape type.
     *
     * @return Measurement Spot type
     */
    @Override
    protected MeasurementType getType() {
        // Its ordinal is what MeasurementShapeCollection passes to native code for contains and
        // remove.
        return MeasurementType.SPOT;
    }

    /**
     * Move the spot measurement to a new position in the thermal image.
     *
     * @param point the destination measurement position
     * @throws MeasurementException on destination off image or a closed image
     */
    public void moveTo(Point point) throws MeasurementException, IllegalArgumentException {
        // Validity is checked before the native move, so an invalidated spot is rejected before
        // its identity reaches native code.
        checkValid();
        moveToNative(mIdentity, point.x, point.y);
    }

    /**
     * Offset the measurement from the current position in the thermal image.
     * @param offsetX Offset X
     * @param offsetY Offset Y
     * @throws MeasurementException On destination off image or a closed image
     */
    public void offset(int offsetX, int offsetY) throws MeasurementException, IllegalArgumentException {
        // Offsetting needs a starting point. With no position this throws instead of offsetting
        // from the origin.
        Point position = getPosition();
        if (position == null) {
            throw new MeasurementException("Unable to determine initial position to offset from.");
        }
        // Example: at (10, 20) an offset of (-5, 3) moves to (5, 23). The int sums wrap on
        // overflow, and moveTo then receives the wrapped coordinates.
        Point newPosition = new Point(position.x + offsetX, position.y + offsetY);
        moveTo(newPosition);
    }


    /**
     * Get a thermal value object associated with this spot measurement
     * @return The value
     */
    public ThermalValue getValue() {
        // Unlike moveTo, this read does not call checkValid first.
        return getThermalValueNative(mIdentity);
    }

    private native ThermalValue getThermalValueNative(Guid identity);

    /**
     * Get a two dimensional position object associated with this spot measurement in a thermal image.
     * @return A position object. Return null if no position exists
     */
    public Point getPosition() {
        // Also reads without checkValid. Null means the spot has no position.
        return getPositionNative(mIdentity);
    }

    private native Point getPositionNative(Guid identity);

    private native void moveToNative(Guid identity, int x, int y);


    /**
     * The string is formatted like the following:
     * MeasurementSpot [x=123, y=456, Value=...]
     * x and y are -1 when no position exists.
     *
     * @return String
     */
    @Override
    public String toString() {

        Point point = getPosition();

        // -1 marks a missing position in the string, as the javadoc above describes.
        int x = point != null ? point.x : -1;
        int y = point != null ? point.y : -1;

        return "MeasurementSpot [x=" + x + ", y=" + y + ", Value=" + getValue() + "]";
    }
}
