package com.zentetor.thermalsdk.image.measurements;

import com.zentetor.thermalsdk.image.ThermalValue;

/**
 * The MeasurementReference object is used for generation of a reference measurement.
 * A reference measurement is a single constant temperature value, for use in other calculations.
 */
public class MeasurementReference extends MeasurementShape
{

    @Override
    protected MeasurementType getType()
    {
        // MeasurementDelta passes this ordinal (5) to native code when a reference is set as a
        // delta member.
        return MeasurementType.REFERENCE;
    }

    public ThermalValue getValue()
    {
        // Read from native code on every call; nothing is cached in Java.
        return getValueNative(mIdentity);
    }

    public void setValue(ThermalValue value)
    {
        // The value object goes to native code as is.
        setValueNative(mIdentity, value);
    }

    @Override
    public String toString()
    {
        return "MeasurementReference [" +
                "ref=" + super.toString() +
                ", Value=" + getValue() +
                "]";
    }

    private native void setValueNative(Guid Identity, ThermalValue Value);
    private native ThermalValue getValueNative(Guid Identity);

}
