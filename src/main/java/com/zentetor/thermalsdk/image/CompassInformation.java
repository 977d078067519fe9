package com.zentetor.thermalsdk.image;

import java.util.Objects;

/**
 * Information about the compass state
 */
public final class CompassInformation {
	private int degrees;
	private int pitch;
	private int roll;
	private int tilt;

	/**
	 * Kept private so that every instance passes the range checks in the public constructor.
	 */
	private CompassInformation() {
		// prevent zero-args constructor
	}

	/**
	 * Initialize this class
	 *
	 * @param degrees [0, 359]
	 * @param pitch   [-90, 90]
	 * @param roll    [-180, 180]
	 * @param tilt    [0, 360]
	 */
	public CompassInformation(int degrees, int pitch, int roll, int tilt) {
		// Degrees stops at 359 while tilt allows 360, so 360 is valid for tilt only.
		if (degrees < 0 || degrees > 359) {
			throw new IllegalArgumentException("Incorrect degrees parameter: " + degrees + " - it has to be in range of [0, 359]");
		}
		if (pitch < -90 || pitch > 90) {
			throw new IllegalArgumentException("Incorrect pitch parameter: " + pitch + " - it has to be in range of [-90, 90]");
		}
		if (roll < -180 || roll > 180) {
			throw new IllegalArgumentException("Incorrect roll parameter: " + roll + " - it has to be in range of [-180, 180]");
		}
		if (tilt < 0 || tilt > 360) {
			throw new IllegalArgumentException("Incorrect tilt parameter: " + tilt + " - it has to be in range of [0, 360]");
		}

		this.degrees = degrees;
		this.pitch = pitch;
		this.roll = roll;
		this.tilt = tilt;
	}

	/**
	 * Returns the degree value
	 *
	 * @return [0, 359] The degree value
	 */
	public int getDegrees() {
		return degrees;
	}

	/**
	 * Sets the degrees value
	 *
	 * @param degrees [0, 359]
	 */
	public void setDegrees(int degrees) {
		// The setters repeat the constructor checks. A rejected value throws and leaves the field
		// unchanged, so the ranges always hold.
		if (degrees < 0 || degrees > 359) {
			throw new IllegalArgumentException("Incorrect degrees parameter: " + degrees + " - it has to be in range of [0, 359]");
		}

		this.degrees = degrees;
	}

	/**
	 * Returns the pitch value
	 *
	 * @return [-90, 90] The pitch value
	 */
	public int getPitch() {
		return pitch;
	}

	/**
	 * Sets the pitch value
	 *
	 * @param pitch [-90, 90]
	 */
	public void setPitch(int pitch) {
		// Same range as the constructor, -90 to 90 inclusive.
		if (pitch < -90 || pitch > 90) {
			throw new IllegalArgumentException("Incorrect pitch parameter: " + pitch + " - it has to be in range of [-90, 90]");
		}

		this.pitch = pitch;
	}

	/**
	 * Returns the current roll value
	 *
	 * @return [-180, 180] The roll value
	 */
	public int getRoll() {
		return roll;
	}

	/**
	 * Sets the roll value
	 *
	 * @param roll [-180, 180]
	 */
	public void setRoll(int roll) {
		// Both ends are accepted, so -180 and 180 are stored as separate values.
		if (roll < -180 || roll > 180) {
			throw new IllegalArgumentException("Incorrect roll parameter: " + roll + " - it has to be in range of [-180, 180]");
		}

		this.roll = roll;
	}

	/**
	 * Returns the tilt value
	 *
	 * @return [0, 360] the tilt value
	 */
	public int getTilt() {
		return tilt;
	}

	/**
	 * Sets the tilt value
	 *
	 * @param tilt [0, 360]
	 */
	public void setTilt(int tilt) {
		// Both 0 and 360 are accepted.
		if (tilt < 0 || tilt > 360) {
			throw new IllegalArgumentException("Incorrect tilt parameter: " + tilt + " - it has to be in range of [0, 360]");
		}

		this.tilt = tilt;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		CompassInformation that = (CompassInformation) o;

		if (degrees != that.degrees)
			return false;
		if (pitch != that.pitch)
			return false;
		if (roll != that.roll)
			return false;
		return tilt == that.tilt;
	}

	@Override
	public int hashCode() {
		return Objects.hash(degrees, pitch, roll, tilt);
	}

	@Override
	public String toString() {
		return "CompassInformation{" + "degrees=" + degrees + ", pitch=" + pitch + ", roll=" + roll + ", tilt=" + tilt + '}';
	}
}
