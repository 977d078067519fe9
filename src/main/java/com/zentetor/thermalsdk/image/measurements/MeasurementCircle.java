/*
 * Wraps one circular measurement whose state lives in native code, keyed by the Guid identity
 * inherited from MeasurementShape. Each getter and setter forwards mIdentity to a matching private
 * native method. Setters that go through checkValid first throw MeasurementException once the
 * shape has been invalidated. offset builds on getCenter and moveTo, and toString gathers width,
 * height, center, values, spot positions and area through the same native reads.
 */
package com.zentetor.thermalsdk.image.measurements;

import com.zentetor.thermalsdk.image.Point;
import com.zentetor.thermalsdk.image.ThermalValue;

/**
 * A circle measurement is used when you measure inside a circle.
 */
public class MeasurementCircle extends MeasurementShapeMovable implements MeasurementMarker
{
    @Override
    protected MeasurementType getType()
    {
        // Its ordinal, 2 in MeasurementShape.MeasurementType, is the number MeasurementDelta
        // passes to native code when this circle becomes a delta member.
        return MeasurementType.CIRCLE;
    }

    /**
     * Private, so no other class can create a circle with new.
     */
    private MeasurementCircle()
    {
    }

    @Override
    public void moveTo(Point Position) throws MeasurementException, IllegalArgumentException
    {
        // Rejects a shape whose identity was cleared by invalidate before a null Guid can reach
        // the native move.
        checkValid();
        moveToNative(mIdentity, Position.x, Position.y);
    }

    @Override
    public void offset(int OffsetX, int OffsetY) throws MeasurementException, IllegalArgumentException
    {
        // The shift is relative to the current center: a center of (10, 20) with offset(5, -3)
        // becomes moveTo(15, 17).
        Point currentCenter = getCenter();
        // A null center is treated as a removed measurement; the later moveTo also runs
        // checkValid.
        if (currentCenter == null)
        {
            throw new MeasurementException("Measurement was removed from the collection! Can't change it anymore.");
        }
        moveTo(new Point(currentCenter.x + OffsetX, currentCenter.y + OffsetY));
    }

    /**
     * Read live from native code on each call; this class keeps no Java-side copy.
     */
    public Point getCenter()
    {
        return getCenterNative(mIdentity);
    }

    public void setRadius(int Radius) throws IllegalArgumentException {	setRadiusNative(mIdentity, Radius); }

    /**
     * Width, height and the sensitivity value are passed together in a single native call.
     */
    public void setSize(int Width, int Height, int Sensitivity) throws IllegalArgumentException {	setSizeNative(mIdentity, Width, Height, Sensitivity); }

    public int getWidth()
    {
        return getWidthNative(mIdentity);
    }

    public int getHeight()
    {
        return getHeightNative(mIdentity);
    }

    @Override
    public Point getMinMarkerPosition()
    {
        // The min marker maps to the native cold-spot position, and the max marker below maps to
        // the hot-spot position.
        return getColdSpotNative(mIdentity);
    }

    @Override
    public boolean getMinMarker()
    {
        return isColdSpotMarkerVisibleNative(mIdentity);
    }

    @Override
    public void setMinMarker(boolean Visible) throws MeasurementException
    {
        checkValid();
        setColdSpotMarkerVisibleNative(mIdentity, Visible);
    }

    @Override
    public Point getMaxMarkerPosition()
    {
        return getHotSpotNative(mIdentity);
    }

    @Override
    public boolean getMaxMarker()
    {
        return isHotSpotMarkerVisibleNative(mIdentity);
    }

    @Override
    public void setMaxMarker(boolean Visible) throws MeasurementException
    {
        checkValid();
        setHotSpotMarkerVisibleNative(mIdentity, Visible);
    }

    @Override
    public ThermalValue getAvgValue()
    {
        // Average, min and max are read from native code; setAvgCalc, setMinCalc and setMaxCalc
        // below switch the matching native calculation flags after checkValid.
        return getAverageNative(mIdentity);
    }

    @Override
    public ThermalValue getMinValue()
    {
        return getMinNative(mIdentity);
    }

    @Override
    public ThermalValue getMaxValue()
    {
        return getMaxNative(mIdentity);
    }

    @Override
    public boolean getAvgCalc()
    {
        return getAvgCalcNative(mIdentity);
    }

    @Override
    public void setAvgCalc(boolean Calculation) throws MeasurementException
    {
        checkValid();
        setAvgCalcNative(mIdentity, Calculation);
    }

    @Override
    public boolean getMinCalc()
    {
        return getMinCalcNative(mIdentity);
    }

    @Override
    public void setMinCalc(boolean Calculation) throws MeasurementException
    {
        checkValid();
        setMinCalcNative(mIdentity, Calculation);
    }

    @Override
    public boolean getMaxCalc()
    {
        return getMaxCalcNative(mIdentity);
    }

    @Override
    public void setMaxCalc(boolean Calculation) throws MeasurementException
    {
        checkValid();
        setMaxCalcNative(mIdentity, Calculation);
    }

    @Override
    public AreaDimensions getAreaDimensions()
    {
        // Area dimensions come from native code, alongside the areaCalc flag that is read and
        // written below.
        return getAreaDimensionsNative(mIdentity);
    }

    @Override
    public boolean getAreaCalc()
    {
        return getAreaCalcNative(mIdentity);
    }

    @Override
    public void setAreaCalc(boolean Calc)
    {
        setAreaCalcNative(mIdentity, Calc);
    }

    @Override
    public String toString()
    {
        // Each field triggers its own native read, so the text reflects the circle's state at the
        // moment of the call.
        return "MeasurementCircle [" +
                "mWidth=" + getWidth() +
                ", mHeight=" + getHeight() +
                ", mCenter=" + getCenter() +
                ", mMin=" + getMinValue() +
                ", mAverage=" + getAvgValue() +
                ", mMax=" + getMaxValue() +
                ", mColdSpot=" + getMinMarkerPosition() +
                ", mHotSpot=" + getMaxMarkerPosition() +
                ", areaCalcEnabled=" + getAreaCalc() +
                ", area=" + getAreaDimensions() +
                "]";
    }

    /**
     * Each native method takes the identity Guid as its first argument to select which measurement
     * it acts on.
     */
    private native void moveToNative(Guid Identity, int X, int Y);
    private native Point getCenterNative(Guid Identity);
    private native void setRadiusNative(Guid Identity, int Radius);
    private native void setSizeNative(Guid Identity, int Width, int Height, int Sensitivity);
    private native int getWidthNative(Guid Identity);
    private native int getHeightNative(Guid Identity);

    private native Point getColdSpotNative(Guid Identity);
    private native boolean isColdSpotMarkerVisibleNative(Guid Identity);
    private native void setColdSpotMarkerVisibleNative(Guid Identity, boolean On);

    private native Point getHotSpotNative(Guid Identity);
    private native boolean isHotSpotMarkerVisibleNative(Guid Identity);
    private native void setHotSpotMarkerVisibleNative(Guid Identity, boolean On);

    private native ThermalValue getAverageNative(Guid Identity);
    private native ThermalValue getMinNative(Guid Identity);
    private native ThermalValue getMaxNative(Guid Identity);

    private native boolean getAvgCalcNative(Guid Identity);
    private native void setAvgCalcNative(Guid Identity, boolean On);

    private native boolean getMinCalcNative(Guid Identity);
    private native void setMinCalcNative(Guid Identity, boolean On);

    private native boolean getMaxCalcNative(Guid Identity);
    private native void setMaxCalcNative(Guid Identity, boolean On);

    private native AreaDimensions getAreaDimensionsNative(Guid Identity);
    private native boolean getAreaCalcNative(Guid Identity);
    private native void setAreaCalcNative(Guid Identity, boolean On);

}
