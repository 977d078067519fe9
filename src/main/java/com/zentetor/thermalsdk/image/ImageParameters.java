/*
 * Exposes the measurement parameters of one image as pairs of native getters and setters, so each
 * value is read from or written to native state on every call and is not held in Java fields.
 * toString, equals and hashCode are all built from those getters, so they show the native values
 * at the moment of the call. Two instances compare equal whenever their current values match. The
 * constructor is private, so callers cannot create instances with new.
 */
package com.zentetor.thermalsdk.image;

import java.util.Objects;

/**
 * Class holding the image parameters for a single image
 */
public final class ImageParameters {

    private ThermalImage mThermalImage;

    private ImageParameters(){

    }

    /**
     * Temperatures are passed as ThermalValue objects, while distance, emissivity, transmissions
     * and humidity are plain doubles.
     */
    public native ThermalValue getAtmosphericTemperature();

    public native void setAtmosphericTemperature(ThermalValue atmosphericTemperature);

    public native double getDistance();

    public native void setDistance(double distance);

    public native double getEmissivity();

    public native void setEmissivity(double emissivity);

    public native ThermalValue getExternalOpticsTemperature();

    public native void setExternalOpticsTemperature(ThermalValue externalOpticsTemperature);

    public native double getExternalOpticsTransmission();

    public native void setExternalOpticsTransmission(double externalOpticsTransmission);

    public native ThermalValue getReflectedTemperature();

    public native void setReflectedTemperature(ThermalValue reflectedTemperature);

    public native double getRelativeHumidity();

    public native void setRelativeHumidity(double relativeHumidity);

    public native double getTransmission();

    public native void setTransmission(double transmission);

    @Override
    public String toString() {
        return "ImageParameters [mAtmosphericTemperature=" + this.getAtmosphericTemperature()
                + ", mDistance=" + this.getDistance() + ", mEmissivity=" + this.getEmissivity() +
                ", mExternalOpticsTemperature=" + this.getExternalOpticsTemperature() +
                ", mExternalOpticsTransmission=" + this.getExternalOpticsTransmission() +
                ", mReflectedTemperature=" +  this.getReflectedTemperature() +
                ", mRelativeHumidity=" + this.getRelativeHumidity() + ", mTransmission=" + getTransmission() + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so no separate null check is needed. The class is final,
        // so no subclass can make equality asymmetric.
        if (!(obj instanceof ImageParameters)) {
            return false;
        }

        ImageParameters other = (ImageParameters) obj;
        // Temperatures are compared with ThermalValue.equals and doubles with Double.compare,
        // which treats NaN as equal to NaN and 0.0 as unequal to -0.0. hashCode hashes the same
        // values as boxed doubles, which keeps the two methods consistent.
        return other.getAtmosphericTemperature().equals(this.getAtmosphericTemperature()) &&
                Double.compare(other.getDistance(), this.getDistance()) == 0 &&
                Double.compare(other.getEmissivity(), this.getEmissivity()) == 0 &&
                other.getExternalOpticsTemperature().equals(this.getExternalOpticsTemperature()) &&
                Double.compare(other.getExternalOpticsTransmission(), this.getExternalOpticsTransmission()) == 0 &&
                other.getReflectedTemperature().equals(this.getReflectedTemperature()) &&
                Double.compare(other.getRelativeHumidity(), this.getRelativeHumidity()) == 0 &&
                Double.compare(other.getTransmission(), this.getTransmission()) == 0;

    }

    @Override
    public int hashCode() {
        // Each getter crosses into native code, so one hash costs eight native calls. The hash
        // also changes whenever a setter changes a value, which matters if an instance is used as
        // a key in a hash-based collection.
        return Objects.hash(this.getAtmosphericTemperature(),
                this.getDistance(),
                this.getEmissivity(),
                this.getExternalOpticsTemperature(),
                this.getExternalOpticsTransmission(),
                this.getReflectedTemperature(),
                this.getRelativeHumidity(),
                this.getTransmission());

    }
}
