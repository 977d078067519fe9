/*
 * Holds the settings of a humidity alarm as plain mutable fields with a getter and setter for
 * each: atmospheric temperature, relative air humidity, a relative humidity alarm level, an iso
 * coverage threshold and a MeasurementRectangle. Nothing here links the fields to each other, so
 * they can be set in any order and read back unchanged.
 */
package com.zentetor.thermalsdk.image.alarms;

import com.zentetor.thermalsdk.image.measurements.MeasurementRectangle;

/**
 * Implementation of humidity alarm calculations.
 *
 */
class HumidityAlarm extends Alarm
{
    private double AtmosphericTemperature;
    private double IsoCoverageThreshold;
    private MeasurementRectangle measurementRectangle;
    /**
     * Stored as given with no range check, so a value outside 0 to 100 is kept, unlike the 0 to
     * 100 check Isotherm.Builder applies to its humidity values.
     */
    private double RelativeAirHumidity;
    /**
     * Like RelativeAirHumidity, this accepts any double, including negative values or values above
     * 100.
     */
    private double RelativeHumidityAlarmLevel;

    public double getAtmosphericTemperature()
    {
        return AtmosphericTemperature;
    }

    public void setAtmosphericTemperature(double atmosphericTemperature)
    {
        AtmosphericTemperature = atmosphericTemperature;
    }

    public double getIsoCoverageThreshold()
    {
        return IsoCoverageThreshold;
    }

    public void setIsoCoverageThreshold(double isoCoverageThreshold)
    {
        IsoCoverageThreshold = isoCoverageThreshold;
    }

    public MeasurementRectangle getMeasurementRectangle() {
        return measurementRectangle;
    }

    /**
     * Keeps the reference it receives, so later changes made to that rectangle object are seen
     * through getMeasurementRectangle; null is accepted.
     */
    public void setMeasurementRectangle(MeasurementRectangle measurementRectangle) {
        this.measurementRectangle = measurementRectangle;
    }

    public double getRelativeAirHumidity() {
        return RelativeAirHumidity;
    }

    public void setRelativeAirHumidity(double relativeAirHumidity) {
        RelativeAirHumidity = relativeAirHumidity;
    }

    public double getRelativeHumidityAlarmLevel() {
        return RelativeHumidityAlarmLevel;
    }

    public void setRelativeHumidityAlarmLevel(double relativeHumidityAlarmLevel) {
        RelativeHumidityAlarmLevel = relativeHumidityAlarmLevel;
    }

    public static double CalculateRelativeHumidityAlarmTemperature(double relativeHumidityAlarmLevel,
                                                                   double relativeAirHumidity,
                                                                   double atmosphericTemperature)
    {
        return 0;
    }

    public double calculateRelativeHumidityAlarmTemperature()
    {
        return 0;
    }

}
