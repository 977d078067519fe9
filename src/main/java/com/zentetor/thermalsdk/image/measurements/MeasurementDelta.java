/*
 * Links two other measurements and reads their difference from native code. Each member is handed
 * to native code as that member's identity, its MeasurementType ordinal and a
 * DeltaMemberValueType. getDeltaValue returns the native result as a ThermalDelta.
 */
package com.zentetor.thermalsdk.image.measurements;

import com.zentetor.thermalsdk.image.ThermalDelta;

/**
 * The MeasurementDelta object is used for generation of a delta measurement.
 *
 * A delta measurement is between 2 other measurements, that reports the same type of value (Temperature etc.),
 * used for example for finding the temperature difference between two different spots.
 */
public class MeasurementDelta extends MeasurementShape
{

    @Override
    protected MeasurementType getType()
    {
        return MeasurementType.DELTA;
    }

    public ThermalDelta getDeltaValue()
    {
        // Read from native code, which holds both members and their value types.
        return getDeltaValueNative(mIdentity);
    }

    public MeasurementShape getMember1()
    {
        return getMember1Native(mIdentity);
    }

    public DeltaMemberValueType getMember1ValueType()
    {
        return getMember1ValueTypeNative(mIdentity);
    }

    public MeasurementShape getMember2()
    {
        return getMember2Native(mIdentity);
    }

    public DeltaMemberValueType getMember2ValueType()
    {
        return getMember2ValueTypeNative(mIdentity);
    }

    public void setMember1(MeasurementShape Value, DeltaMemberValueType ValueType)
    {
        // The member's type goes across as an ordinal, for example 1 for a rectangle, so the order
        // of MeasurementType constants must stay in step with native code.
        setMember1Native(Value.mIdentity, Value.getType().ordinal(), ValueType);
    }

    public void setMember2(MeasurementShape Value, DeltaMemberValueType ValueType)
    {
        // The Guid passed is the member shape's identity; this delta reaches native code only as
        // the receiving object of the instance native call.
        setMember2Native(Value.mIdentity, Value.getType().ordinal(), ValueType);
    }

    @Override
    public String toString()
    {
        // MeasurementShape does not override toString, so the prefix is the default Object text,
        // followed by the native delta value.
        return "MeasurementDelta [" +
                "ref=" + super.toString() +
                ", Value=" + getDeltaValue() +
                "]";
    }

    private native MeasurementShape getMember1Native(Guid Identity);
    private native MeasurementShape getMember2Native(Guid Identity);
    private native void setMember1Native(Guid Identity, int ShapeType, DeltaMemberValueType ValueType);
    private native void setMember2Native(Guid Identity, int ShapeType, DeltaMemberValueType ValueType);
    private native DeltaMemberValueType getMember1ValueTypeNative(Guid Identity);
    private native DeltaMemberValueType getMember2ValueTypeNative(Guid Identity);
    private native ThermalDelta getDeltaValueNative(Guid Identity);

}
