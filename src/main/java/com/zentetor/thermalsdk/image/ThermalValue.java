package com.zentetor.thermalsdk.image;

import java.util.Objects;

/**
 * Temperature, with unit and status information
 * Contains the temperature of a minimum, high or spot measurement.
 */
public class ThermalValue {

    public ThermalValue(double value, TemperatureUnit unit) {
        this(value, unit, ThermalValueState.OK);
    }

    private ThermalValue(double value, TemperatureUnit unit, ThermalValueState state) {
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
        ThermalValue that = (ThermalValue) o;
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
        return formatValue();
    }
    private native String formatValue();

    /**
     * @return The same value in Celsius unit
     */
    public native ThermalValue asCelsius();

    /**
     * @return The same value in Fahrenheit unit
     */
    public native ThermalValue asFahrenheit();

    /**
     * @return The same value in Kelvin unit
     */
    public native ThermalValue asKelvin();
}
