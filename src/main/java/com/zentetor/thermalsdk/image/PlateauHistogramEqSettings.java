/*
 * Carries five adjustable histogram-equalization values in public, mutable fields, with defaults
 * set by the no-argument constructor and value-based equals and hashCode.
 */
package com.zentetor.thermalsdk.image;

import java.util.Objects;

/**
 * Plateau histogram color distribution settings
 */
public class PlateauHistogramEqSettings extends ColorDistributionSettings {

    public float maxGain;
    public float percentPerBin;
    public float linearPercent;
    public float outlierPercent;
    public float gamma;


    /**
     * Constructs a new PlateauHistogramEqSettings object with default values
     */
    public PlateauHistogramEqSettings() {
        this.maxGain = 0.25f;
        this.percentPerBin = 3.0f;
        this.linearPercent = 40.0f;
        this.outlierPercent = 0.5f;
        this.gamma = 0.920000016f;
    }

    /**
     * All five parameters are floats, so arguments passed in the wrong order still compile. They
     * must follow the order maxGain, percentPerBin, linearPercent, outlierPercent, gamma.
     */
    private PlateauHistogramEqSettings(float maxGain, float percentPerBin, float linearPercent, float outlierPercent, float gamma) {
        this.maxGain = maxGain;
        this.percentPerBin = percentPerBin;
        this.linearPercent = linearPercent;
        this.outlierPercent = outlierPercent;
        this.gamma = gamma;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlateauHistogramEqSettings that = (PlateauHistogramEqSettings) o;
        // Each field is compared with the inherited floatCompare rather than ==. hashCode hashes
        // the boxed floats, so settings that compare equal must also hash the same for hash-based
        // collections to work.
        return floatCompare(that.maxGain, maxGain) &&
                floatCompare(that.percentPerBin, percentPerBin) &&
                floatCompare(that.linearPercent, linearPercent) &&
                floatCompare(that.outlierPercent, outlierPercent) &&
                floatCompare(that.gamma, gamma);
    }

    @Override
    public int hashCode() {
        return Objects.hash(maxGain, percentPerBin, linearPercent, outlierPercent, gamma);
    }
}
