package com.zentetor.thermalsdk.image;

import java.util.Objects;

/**
 * Information from the camera.
 */
public final class CameraInformation {
	/**
	 * Name of lens, for example "Interchangeable"
	 */
	public final String lens;

	/**
	 * Name of the camera, for example "FLIR ONE"
	 */
	public final String model;

	/**
	 * Name of color filter, for example "None"
	 */
	public final String filter;

	/**
	 * Serial number of the camera, for example "123456"
	 */
	public final String serialNumber;

	/**
	 * Measurement range minimum limit
	 */
	public final ThermalValue rangeMin;

	/**
	 * Measurement range maximum limit
	 */
	public final ThermalValue rangeMax;

	/**
	 * Instances are created only through this constructor, and the references cannot be reassigned
	 * afterwards. Any field may be null.
	 */
	private CameraInformation(String filter, String lens, String model, String serialNumber, ThermalValue rangeMin, ThermalValue rangeMax) {
		this.filter = filter;
		this.lens = lens;
		this.model = model;
		this.serialNumber = serialNumber;
		this.rangeMin = rangeMin;
		this.rangeMax = rangeMax;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		CameraInformation that = (CameraInformation) o;

		// Objects.equals and Objects.hash accept null fields, so a partly filled instance can
		// still be compared and hashed.
		if (!Objects.equals(that.rangeMin, rangeMin))
			return false;
		if (!Objects.equals(that.rangeMax, rangeMax))
			return false;
		if (!Objects.equals(filter, that.filter))
			return false;
		if (!Objects.equals(lens, that.lens))
			return false;
		if (!Objects.equals(model, that.model))
			return false;
		return Objects.equals(serialNumber, that.serialNumber);
	}

	@Override
	public int hashCode() {
		return Objects.hash(filter, lens, model, serialNumber, rangeMin, rangeMax);
	}

	@Override
	public String toString() {
		return "CameraInformation{" + "filter='" + filter + '\'' + ", lens='" + lens + '\'' + ", model='" + model + '\'' + ", serialNumber='"
				+ serialNumber + '\'' + ", rangeMin=" + rangeMin + ", rangeMax=" + rangeMax + '}';
	}
}
