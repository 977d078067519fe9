/*
 * Base for the measurement wrappers: mIdentity ties the Java object to its native counterpart and
 * invalidate clears it. After that, checkValid throws MeasurementException, so subclass setters
 * that call it stop reaching native code.
 */
package com.zentetor.thermalsdk.image.measurements;

import com.zentetor.thermalsdk.image.ThermalImage;

/**
 * Base class for measurement (e.g. line, circle, rectangle).
 */
public abstract class MeasurementShape
{
    Guid mIdentity;

    ThermalImage mThermalImage;

    MeasurementShape()
    {
    }

    Guid getIdentity()
    {
        return mIdentity;
    }

    protected void checkValid() throws MeasurementException
    {
        if (mIdentity == null)
        {
            throw new MeasurementException("Measurement was removed from the collection! Can't change it anymore.");
        }
    }

    protected void invalidate()
    {
        mIdentity = null;
    }

    protected abstract MeasurementType getType();

    // Ordinals are passed to native code
    protected enum MeasurementType
    {
        /**
         * Position matters here: SPOT is 0 and REFERENCE is 5, and reordering the constants would
         * change the numbers native code receives.
         */
        SPOT,
        RECTANGLE,
        CIRCLE,
        LINE,
        DELTA,
        REFERENCE
    }

    MeasurementParameters getMeasurementParameters()
    {
        return getMeasurementParametersNative(mIdentity);
    }

    private native MeasurementParameters getMeasurementParametersNative(Guid identity);

}
