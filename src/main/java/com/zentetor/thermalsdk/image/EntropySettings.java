/*
 * Holds settings for an entropy-based color distribution as public mutable fields with defaults,
 * including nested histogram equalization settings, and defines value equality over all four
 * fields.
 */
package com.zentetor.thermalsdk.image;

import java.util.Objects;

public class EntropySettings extends ColorDistributionSettings {
	/**
	 * Equalization settings
	 */
	public PlateauHistogramEqSettings plateauHistogramEqSettings = new PlateauHistogramEqSettings();

	/**
	 * Detail-to-background rendering mix {detailToBackground >= 0}
	 */
	public float detailToBackground = 1.05f;

	/**
	 * Smoothing factor
	 */
	public float smoothingFactor = 5000;

	/**
	 * Headroom for detail
	 */
	public float detailHeadroom = 0.0f;

	/**
	 * Keeps the field defaults: a fresh PlateauHistogramEqSettings, detailToBackground 1.05,
	 * smoothingFactor 5000 and detailHeadroom 0.
	 */
	public EntropySettings() {
	}

	/**
	 * @param plateauHistogramEqSettings Equalization settings
	 *
	 * @param detailToBackground         Detail-to-background rendering mix {detailToBackground >= 0}
	 * @param smoothingFactor            Smoothing Factor
	 * @param detailHeadroom             Headroom for detail
	 */
	private EntropySettings(PlateauHistogramEqSettings plateauHistogramEqSettings, float detailToBackground, float smoothingFactor, float detailHeadroom) {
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
		// Requires an exact class match, so a subclass instance is never equal to a plain
		// EntropySettings, which keeps equals symmetric.
		if (o == null || getClass() != o.getClass())
			return false;

		EntropySettings that = (EntropySettings) o;

		if (!floatCompare(that.detailToBackground, detailToBackground))
			return false;
		if (!floatCompare(that.smoothingFactor, smoothingFactor))
			return false;
		if (!floatCompare(that.detailHeadroom, detailHeadroom))
			return false;
		// Reached only when all three floats match under floatCompare; the nested settings then
		// decide the result through their own equals.
		return plateauHistogramEqSettings.equals(that.plateauHistogramEqSettings);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, with Objects.hash boxing the floats.
		return Objects.hash(plateauHistogramEqSettings, detailToBackground, smoothingFactor, detailHeadroom);
	}
}
