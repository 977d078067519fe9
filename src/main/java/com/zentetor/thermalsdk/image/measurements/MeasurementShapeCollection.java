package com.zentetor.thermalsdk.image.measurements;

import com.zentetor.thermalsdk.image.Point;
import com.zentetor.thermalsdk.image.ThermalImage;
import com.zentetor.thermalsdk.image.ThermalValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A collection of measurement shapes. This is an aggregation point for all thermal analysis done on a thermal image.
 */
public class MeasurementShapeCollection {

    /**
     * Set nowhere in this class; the native methods below carry the collection's state.
     */
    private ThermalImage mThermalImage;

    /**
     * Don't create me
     */
    private MeasurementShapeCollection() {

    }

    /**
     * Add a new spot to the measurement shape collection.
     *
     * @param x the x position
     * @param y the y position
     * @throws IllegalArgumentException on invalid x or y
     */
    public void addSpot(int x, int y) throws IllegalArgumentException {
        // The same native collection receives every add call; IllegalArgumentException is
        // documented for coordinates outside the image.
        addMeasurementSpotNative(x, y);
    }

    /**
     * Add a new area to the measurement shape collection.
     *
     * @param x      the x position of the top left corner
     * @param y      the y position of the top left corner
     * @param width  the rectangle's width
     * @param height the rectangle's height
     * @throws IllegalArgumentException on invalid x or y
     */
    public void addRectangle(int x, int y, int width, int height) throws IllegalArgumentException {
        addMeasurementRectangleNative(x, y, width, height);
    }

    /**
     * Add a new circle to the measurement shape collection.
     *
     * @param centerX      the x center position
     * @param centerY      the y center position
     * @param radius       the circle's radius
     * @throws IllegalArgumentException on invalid x or y
     */
    public void addCircle(int centerX, int centerY, int radius) throws IllegalArgumentException {
        addMeasurementCircleNative(centerX, centerY, radius);
    }

    /**
     * Add a new horizontal line to the measurement shape collection.
     *
     * @param y the y position
     * @throws IllegalArgumentException on invalid y
     */
    public void addHorizontalLine(int y) throws IllegalArgumentException {
        // Horizontal and vertical lines share one native entry. The boolean picks the orientation,
        // so the int is a y for horizontal lines and an x for vertical ones.
        addMeasurementLineNative(y, true);
    }

    /**
     * Add a new vertical line to the measurement shape collection.
     *
     * @param x the x position
     * @throws IllegalArgumentException on invalid x
     */
    public void addVerticalLine(int x) throws IllegalArgumentException {
        addMeasurementLineNative(x, false);
    }

    /**
     * Add a new line to the measurement shape collection
     *
     * @param start Start of line
     * @param end   End of line
     * @throws IllegalArgumentException on invalid start or end
     */
    public void addLine(Point start, Point end) throws IllegalArgumentException {
        // Both points are dereferenced here, so a null start or end throws NullPointerException
        // before anything reaches native code.
        addMeasurementObliqueLineNative(start.x, start.y, end.x, end.y);
    }

    /**
     * Add a new delta to the measurement shape collection. Deltas calculates the difference between a shape
     * and a reference. If the references is a measurement delta, specify the temperature member.
     * If it's a rectangle, select the temperature based on the delta type.
     *
     * @param shape             The shape to compare to the reference
     * @param shapeType         Which temperature to use for the shape.
     * @param referenceShape    The reference to compare to
     * @param referenceType     Which temperature to use for the reference shape
     */
    public void addDelta(MeasurementShape shape, DeltaMemberValueType shapeType, MeasurementShape referenceShape, DeltaMemberValueType referenceType) throws IllegalArgumentException {
        // A shape is identified to native code by its identity together with its type's ordinal.
        // Reordering MeasurementType therefore changes the numbers sent across. The two value
        // types are forwarded as given.
        addDeltaNative(shape.mIdentity, shape.getType().ordinal(), shapeType, referenceShape.mIdentity, referenceShape.getType().ordinal(), referenceType);
    }

    /**
     * Add a new refrence to the measurement shape collection
     *
     * @param temperature The temperature to reference
     * @throws IllegalArgumentException on invalid temperature
     */
    public void addReference(ThermalValue temperature) throws IllegalArgumentException {
        addReferenceNative(temperature);
    }

    /**
     * Extract any spot ROIs from a measurement shape collection.
     *
     * @return the ROIs or empty
     */
    public List<MeasurementSpot> getSpots() {
        List<MeasurementSpot> output = new ArrayList<MeasurementSpot>();
        // Each call builds a new ArrayList from a fresh native array. Adding or removing entries
        // in the returned list never adds or removes shapes.
        Collections.addAll(output, getMeasurementSpotsNative());
        return output;
    }

    /**
     * Extract any line ROIs from a measurement shape collection.
     *
     * @return the ROIs or empty
     */
    public List<MeasurementLine> getLines() {
        List<MeasurementLine> output = new ArrayList<MeasurementLine>();
        Collections.addAll(output, getMeasurementLinesNative());
        return output;
    }


    /**
     * Extract any area ROIs from a measurement shape collection.
     *
     * @return the ROIs or empty
     */
    public List<MeasurementRectangle> getRectangles() {
        List<MeasurementRectangle> output = new ArrayList<MeasurementRectangle>();
        Collections.addAll(output, getMeasurementRectanglesNative());
        return output;
    }

    /**
     * Extract any circle ROIs from a measurement shape collection.
     *
     * @return the ROIs or empty
     */
    public List<MeasurementCircle> getCircles() {
        List<MeasurementCircle> output = new ArrayList<MeasurementCircle>();
        Collections.addAll(output, getMeasurementCirclesNative());
        return output;
    }

    /**
     * Extract any deltas from a measurement shape collection.
     *
     * @return the deltas or empty
     */
    public List<MeasurementDelta> getDeltas() {
        List<MeasurementDelta> output = new ArrayList<MeasurementDelta>();
        Collections.addAll(output, getMeasurementDeltasNative());
        return output;
    }

    /**
     * Extract any references from a measurement shape collection.
     *
     * @return the references or empty
     */
    public List<MeasurementReference> getReferences() {
        List<MeasurementReference> output = new ArrayList<MeasurementReference>();
        Collections.addAll(output, getMeasurementReferencesNative());
        return output;
    }

    /**
     * Clear the shape collection of all measurement shapes and references
     */
    public void clear() {
        // All shapes are gathered into a snapshot before any is removed, so the loop never reads
        // native arrays while they are shrinking. Removal runs spots, rectangles, lines, circles,
        // deltas, then references, and each removed object is invalidated.
        List<MeasurementShape> shapes = new ArrayList<MeasurementShape>();
        shapes.addAll(getSpots());
        shapes.addAll(getRectangles());
        shapes.addAll(getLines());
        shapes.addAll(getCircles());
        shapes.addAll(getDeltas());
        shapes.addAll(getReferences());

        for (MeasurementShape shape : shapes) {
            remove(shape);
        }
    }

    /**
     * Check the shape type to see if the collection container contains a specific measurement shape
     *
     * @param shape     the shape object to check
     * @return          True when the shape exists on the collection container, otherwise false
     */
    public boolean contains(MeasurementShape shape) {
        // Uses the same identity and type-ordinal pair as remove and addDelta.
        return containsNative(shape.getIdentity(), shape.getType().ordinal());
    }

    /**
     * Remove a item from the collection
     * @param shape     The shape object to remove
     */
    public void remove(MeasurementShape shape) {
        // The native removal runs first. If it throws, the Java shape is left valid.
        removeShapeNative(shape.getIdentity(), shape.getType().ordinal());
        // Marks the Java object as removed, so later calls that check validity, such as
        // MeasurementSpot.moveTo, fail.
        shape.invalidate();
    }

    /**
     * Extract all measurement shapes and references
     *
     * @return All the measurement shapes or empty
     */
    public List<MeasurementShape> getItems() {
        // The list is built from six separate native reads, so it is not one atomic snapshot. Its
        // order matches clear().
        List<MeasurementShape> items = new ArrayList<MeasurementShape>();
        items.addAll(getSpots());
        items.addAll(getRectangles());
        items.addAll(getLines());
        items.addAll(getCircles());
        items.addAll(getDeltas());
        items.addAll(getReferences());
        return items;
    }

    /**
     * Get the amount of measurement shapes and references that are being measured
     *
     * @return number of measurement shapes and references on the collection container
     */
    public int size() {
        // Read directly from native code rather than counted from getItems().
        return sizeNative();
    }

    private native MeasurementSpot[] getMeasurementSpotsNative();

    private native MeasurementLine[] getMeasurementLinesNative();

    private native MeasurementCircle[] getMeasurementCirclesNative();

    private native MeasurementRectangle[] getMeasurementRectanglesNative();

    private native MeasurementReference[] getMeasurementReferencesNative();

    private native MeasurementDelta[] getMeasurementDeltasNative();

    private native void addMeasurementSpotNative(int x, int y);

    private native void addMeasurementLineNative(int position, boolean horizontal);

    private native void addMeasurementObliqueLineNative(int startX, int startY, int endX, int endY);

    private native void addMeasurementCircleNative(int centerX, int centerY, int radius);

    private native void addMeasurementRectangleNative(int x, int y, int width, int height);

    /**
     * memberType and groupType receive addDelta's shapeType and referenceType respectively.
     */
    private native void addDeltaNative(Guid shapeIdentity, int shapeType, DeltaMemberValueType memberType, Guid referenceIdentity, int referenceType, DeltaMemberValueType groupType);

    private native void addReferenceNative(ThermalValue temperature);

    private native boolean containsNative(Guid identity, int type);

    private native void removeShapeNative(Guid identity, int type);

    private native int sizeNative();

}
