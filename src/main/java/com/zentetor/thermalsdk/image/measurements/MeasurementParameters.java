/*
 * Holds distance, emissivity, reflected temperature and a custom-parameters switch in Java fields,
 * and mirrors each change to native code when a parent Guid is present. Getters read only the
 * cached fields. Setters store the value first, then forward it only when attached.
 */
package com.zentetor.thermalsdk.image.measurements;

public class MeasurementParameters
{
    /** Instances are only created within this package. */
    MeasurementParameters()
    {
    }

    /** TRUE when parameters are attached to a parent. */
    private boolean isAttached()
    {
        // A null mParentGuid means detached, in which case setters change only the cached fields.
        return mParentGuid != null;
    }


    public double getDistance()
    {
        return mDistance;
    }

    public void setDistance(double Distance)
    {
        // The field is updated before the native call, so getDistance reflects the new value even
        // when detached.
        mDistance = Distance;
        if (isAttached()) setDistanceNative(mParentGuid, Distance);
    }

    public double getEmissivity()
    {
        return mEmissivity;
    }

    public void setEmissivity(double Emissivity)
    {
        mEmissivity = Emissivity;
        if (isAttached()) setEmissivityNative(mParentGuid, Emissivity);
    }

    public double getReflectedTemperature()
    {
        return mReflectedTemperature;
    }

    public void setReflectedTemperature(double Temperature)
    {
        mReflectedTemperature = Temperature;
        if (isAttached()) setReflectedTemperatureNative(mParentGuid, Temperature);
    }

    public boolean areCustomObjectParametersEnabled()
    {
        return mUseCustomObjectParameters;
    }

    public void enableCustomObjectParameters(boolean UseParameters)
    {
        mUseCustomObjectParameters = UseParameters;
        if (isAttached()) setUseCustomObjectParametersNative(mParentGuid, UseParameters);
    }


    /** Identifies the parent when attached. */
    private Guid mParentGuid;

    /**
     * These are the cached copies returned by the getters; the native side is not queried for
     * them.
     */
    private double mDistance;
    private double mEmissivity;
    private double mReflectedTemperature;
    private boolean mUseCustomObjectParameters;

    private native void setDistanceNative(Guid identity, double obj2);
    private native void setEmissivityNative(Guid identity, double obj2);
    private native void setReflectedTemperatureNative(Guid identity, double obj2);
    private native void setUseCustomObjectParametersNative(Guid identity, boolean newMode);

    private int jniParentId;
}
