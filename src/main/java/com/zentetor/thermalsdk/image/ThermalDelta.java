package com.zentetor.thermalsdk.image;

import java.util.Objects;

/**
 * Difference in temperature between two measurement points in the image. Includes the temperature, like minimum or high
 */
public class ThermalDelta {

    /**
     * Values built from Java always carry state OK. Any other state can only come from the private
     * constructor.
     */
    public ThermalDelta(double value, TemperatureUnit unit) {
        this(value, unit, ThermalValueState.OK);
    }

    private ThermalDelta(double value, TemperatureUnit unit, ThermalValueState state) {
        this.value = value;
        this.unit = unit;
        this.state = state;
    }

    public final double value;
    public final TemperatureUnit unit;
    public final ThermalValueState state;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ThermalDelta that = (ThermalDelta) o;
        // Double.compare treats NaN as equal to NaN and keeps 0.0 and -0.0 apart. This matches
        // hashing the boxed double.
        return Double.compare(that.value, value) == 0 &&
                unit == that.unit &&
                state == that.state;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, unit, state);
    }

    @Override
    public String toString() {
        // The text is formatted on the native side.
        return formatValue();
    }

    private native String formatValue();

    /**
     * @return The same value in Celsius unit
     */
    public native ThermalDelta asCelsius();

    /**
     * @return The same value in Fahrenheit unit
     */
    public native ThermalDelta asFahrenheit();

    /**
     * @return The same value in Kelvin unit
     */
    public native ThermalDelta asKelvin();
}
