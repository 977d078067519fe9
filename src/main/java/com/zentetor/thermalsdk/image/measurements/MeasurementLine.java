/*
 * Wraps one line measurement whose endpoints and statistics live in native code, addressed by the
 * inherited mIdentity Guid. Orientation is derived in Java by comparing the native start and end
 * points, and moveTo uses it to refuse oblique lines. offset rebases on the start point and
 * delegates to moveTo, so both share the validity and orientation checks.
 */
package com.zentetor.thermalsdk.image.measurements;

import com.zentetor.thermalsdk.image.Point;
import com.zentetor.thermalsdk.image.ThermalValue;

/**
 * A line measurement is used when you measure along a line.
 */
public class MeasurementLine extends MeasurementShapeMovable implements MeasurementMarker
{
    @Override
    protected MeasurementType getType()
    {
        // Ordinal 3 in MeasurementType, the number MeasurementDelta sends to native code for a
        // line member.
        return MeasurementType.LINE;
    }

    /**
     * Private, so no other class can create a line with new.
     */
    private MeasurementLine()
    {
    }

    @Override
    public void moveTo(Point Position) throws MeasurementException, IllegalArgumentException
    {
        checkValid();
        // Only axis-aligned lines can be moved this way; a line from (0, 0) to (10, 10) fails both
        // tests and raises IllegalArgumentException.
        if (!isHorizontal() && !isVertical())
        {
            throw new IllegalArgumentException("This function cannot be used for oblique line");
        }
        moveToNative(mIdentity, Position.x, Position.y);
    }

    @Override
    public void offset(int OffsetX, int OffsetY) throws MeasurementException, IllegalArgumentException
    {
        // Offsets apply to the start point: start (3, 7) with offset(2, 1) becomes moveTo(5, 8),
        // which still rejects oblique lines.
        Point currentStart = getStart();
        // A null start is treated as a removed measurement.
        if (currentStart == null)
        {
            throw new MeasurementException("Measurement was removed from the collection! Can't change it anymore.");
        }
        moveTo(new Point(currentStart.x + OffsetX, currentStart.y + OffsetY));
    }

    public boolean isHorizontal()
    {
        // Fetches both endpoints afresh; moveTo calls this and isVertical, so up to four native
        // reads happen before a move.
        Point start = getStartNative(mIdentity);
        Point end = getEndNative(mIdentity);

        // False whenever either endpoint is missing; a start of (3, 7) and an end of (40, 7) share
        // y and count as horizontal.
        return ((start != null) && (end != null)) && (start.y == end.y);
    }

    public boolean isVertical()
    {
        Point start = getStartNative(mIdentity);
        Point end = getEndNative(mIdentity);

        // A line whose start equals its end passes both this test and isHorizontal.
        return ((start != null) && (end != null)) && (start.x == end.x);
    }

    public Point getStart()
    {
        return getStartNative(mIdentity);
    }

    public Point getEnd()
    {
        return getEndNative(mIdentity);
    }

    public void setLine(Point Start, Point End) throws MeasurementException, IllegalArgumentException
    {
        // Throws once the line has been invalidated; otherwise the start and end coordinates are
        // unpacked into a single native call.
        checkValid();
        setLineNative(mIdentity, Start.x, Start.y, End.x, End.y);
    }

    @Override
    public Point getMinMarkerPosition()
    {
        // The min and max markers map to the native cold-spot and hot-spot positions along the
        // line.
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
        // Average, min and max are read from native code; the set*Calc methods below switch the
        // matching native calculation flags after checkValid.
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
        // Area dimensions and their calculation flag are both held natively.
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
        // Reports the start point but not the end, with each field coming from its own native
        // read.
        return "MeasurementLine [" +
                "mStart=" + getStart() +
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
     * Every native method's first argument is the Guid that selects this measurement.
     */
    private native void moveToNative(Guid Identity, int X, int Y);
    private native Point getStartNative(Guid Identity);
    private native Point getEndNative(Guid Identity);
    private native void setLineNative(Guid Identity, int StartX, int StartY, int EndX, int EndY);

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
