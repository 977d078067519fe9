/*
 * Wraps one rectangular measurement stored in native code under the inherited mIdentity Guid.
 * Width, height and top-left position are each derived from a native Rectangle fetched anew by
 * every getter. Those getters return -1 or null when native code returns no rectangle. offset
 * builds on getPosition and moveTo, while the marker, value and calculation members forward
 * straight to native methods.
 */
package com.zentetor.thermalsdk.image.measurements;

import com.zentetor.thermalsdk.image.Point;
import com.zentetor.thermalsdk.image.Rectangle;
import com.zentetor.thermalsdk.image.ThermalValue;

/**
 * A rectangle measurement is used when you measure in a rectangle or square.
 */
public class MeasurementRectangle extends MeasurementShapeMovable implements MeasurementMarker
{

    @Override
    protected MeasurementType getType()
    {
        // Ordinal 1 in MeasurementType, sent to native code when the rectangle is used as a delta
        // member.
        return MeasurementType.RECTANGLE;
    }

    /**
     * Private, so no other class can create a rectangle with new.
     */
    private MeasurementRectangle()
    {
    }

    @Override
    public void moveTo(Point Position) throws MeasurementException, IllegalArgumentException
    {
        // Throws MeasurementException for an invalidated shape before the coordinates reach native
        // code.
        checkValid();
        moveToNative(mIdentity, Position.x, Position.y);
    }

    @Override
    public void offset(int OffsetX, int OffsetY) throws MeasurementException, IllegalArgumentException
    {
        // Offsets apply to the top-left corner: position (10, 5) with offset(3, 4) becomes
        // moveTo(13, 9).
        Point currentPosition = getPosition();
        // getPosition yields null when there is no native rectangle, which is taken to mean the
        // measurement was removed.
        if (currentPosition == null)
        {
            throw new MeasurementException("Measurement was removed from the collection! Can't change it anymore.");
        }
        moveTo(new Point(currentPosition.x + OffsetX, currentPosition.y + OffsetY));
    }

    public int getWidth()
    {
        // For a native rectangle at (10, 5) sized 20 by 8, this returns 20.
        Rectangle rect = getRectangleNative(mIdentity);
        if (rect != null)
        {
            return rect.width;
        }
        // -1 signals that no rectangle was returned, not a real size.
        return -1;
    }

    public void setWidth(int newWidth) throws MeasurementException, IllegalArgumentException
    {
        // Throws once invalidated; otherwise only the new width crosses into native code.
        checkValid();
        setWidthNative(mIdentity, newWidth);
    }

    public int getHeight()
    {
        Rectangle rect = getRectangleNative(mIdentity);
        if (rect != null)
        {
            return rect.height;
        }
        // Gives the same -1 result as getWidth when no rectangle is available.
        return -1;
    }

    public void setHeight(int newHeight) throws MeasurementException, IllegalArgumentException
    {
        checkValid();
        setHeightNative(mIdentity, newHeight);
    }

    /**
     * Get the position of the top left corner of the rectangle
     * @return Position (x, y) of top left corner
     */
    public Point getPosition()
    {
        Rectangle rect = getRectangleNative(mIdentity);
        if (rect != null)
        {
            // A new Point is built from the rectangle's x and y, so changing it does not move the
            // measurement.
            return new Point(rect.x, rect.y);
        }
        // A null here is what offset relies on to detect a removed measurement.
        return null;
    }

    public Rectangle getRectangle()
    {
        return getRectangleNative(mIdentity);
    }

    public void setRectangle(Rectangle newRect)
    {
        // All four rectangle fields are unpacked into one native call, so position and size change
        // together.
        setRectangleNative(mIdentity, newRect.x, newRect.y, newRect.width, newRect.height);
    }

    @Override
    public Point getMinMarkerPosition()
    {
        // The min and max markers map to the native cold-spot and hot-spot positions inside the
        // rectangle.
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
        // Average, min and max are read from native code; the set*Calc methods below toggle the
        // matching native flags after checkValid.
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
        // Area dimensions and their calculation flag live in native code.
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
        // getWidth, getHeight, getPosition and getRectangle each fetch the native rectangle
        // separately, so it is read four times per call.
        return "MeasurementRectangle [" +
                "mWidth=" + getWidth() +
                ", mHeight=" + getHeight() +
                ", mLocation=" + getPosition() +
                ", mRectangle=" + getRectangle() +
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
     * Every native method takes the Guid that selects this measurement as its first argument.
     */
    private native void moveToNative(Guid Identity, int X, int Y);
    private native Rectangle getRectangleNative(Guid Identity);
    private native void setWidthNative(Guid Identity, int Value);
    private native void setHeightNative(Guid Identity, int Value);
    private native void setRectangleNative(Guid Identity, int X, int Y, int Width, int Height);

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
