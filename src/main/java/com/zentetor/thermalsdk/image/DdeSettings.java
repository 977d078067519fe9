package com.zentetor.thermalsdk.image;

import java.util.Objects;

/**
 *  Configuration of the DDE color rendering algorithm
 */
public class DdeSettings extends ColorDistributionSettings {
	/**
	 *  Equalization configuration
	 */
	public PlateauHistogramEqSettings plateauHistogramEqSettings = new PlateauHistogramEqSettings();

	/**
	 *  Detail-to-background rendering mix (DDE) {detailToBackground >= 0}
	 */
	public float detailToBackground = 1.05f;

	/**
	 *  Smoothing factor
	 */
    public float smoothingFactor = 5000;

	/**
	 *  Headroom for detail overlay (DDE)
	 */
	public float detailHeadroom = 0.0f;

    public DdeSettings() {
    }

	/**
	 * @param plateauHistogramEqSettings equalization configuration
	 *
	 * @param detailToBackground detail-to-background rendering mix (DDE) {detailToBackground >= 0}
	 * @param smoothingFactor smoothing factor
	 * @param detailHeadroom  headroom for detail overlay (DDE)
	 */
	private DdeSettings(PlateauHistogramEqSettings plateauHistogramEqSettings, float detailToBackground, float smoothingFactor, float detailHeadroom) {
		// The new instance is replaced at once by the argument, so the field holds the caller's
		// object, which may be null.
		this.plateauHistogramEqSettings = new PlateauHistogramEqSettings();
        this.plateauHistogramEqSettings = plateauHistogramEqSettings;
		this.detailToBackground = detailToBackground;
		this.smoothingFactor = smoothingFactor;
		this.detailHeadroom = detailHeadroom;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

        DdeSettings that = (DdeSettings) o;

		if (!floatCompare(that.detailToBackground, detailToBackground))
			return false;
		if (!floatCompare(that.smoothingFactor, smoothingFactor))
			return false;
        if (!floatCompare(that.detailHeadroom, detailHeadroom))
            return false;
        // The settings object is compared last, after the float checks. This instance's settings
        // must be non-null here.
        return plateauHistogramEqSettings.equals(that.plateauHistogramEqSettings);
    }

	@Override
	public int hashCode() {
		// Hashes the same four values that equals compares.
		return Objects.hash(plateauHistogramEqSettings, detailToBackground, smoothingFactor, detailHeadroom);
	}
}
