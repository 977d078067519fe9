/*
 * Holds the settings of an insulation alarm as plain mutable fields with a getter and setter for
 * each: indoor and outdoor air temperatures, an insulation factor, an iso coverage threshold, a
 * boolean Reserved flag and a MeasurementRectangle. The fields are independent, so setters may be
 * called in any order.
 */
package com.zentetor.thermalsdk.image.alarms;

import com.zentetor.thermalsdk.image.measurements.MeasurementRectangle;

/**
 * Holds the settings of an insulation alarm.
 *
 */
class InsulationAlarm extends Alarm
{
    private double IndoorAirTemperature;
    private double InsulationFactor;
    private double IsoCoverageThreshold;
    private MeasurementRectangle measurementRectangle;
    private double OutdoorAirTemperature;
    private boolean Reserved;

    public double getIndoorAirTemperature() {
        return IndoorAirTemperature;
    }

    public void setIndoorAirTemperature(double indoorAirTemperature) {
        IndoorAirTemperature = indoorAirTemperature;
    }

    public double getInsulationFactor() {
        return InsulationFactor;
    }

    /**
     * Any double is stored; the 0 to 100 bound that Isotherm.Builder.build enforces on its
     * insulation factor is not applied here.
     */
    public void setInsulationFactor(double insulationFactor) {
        InsulationFactor = insulationFactor;
    }

    public double getOutdoorAirTemperature() {
        return OutdoorAirTemperature;
    }

    public void setOutdoorAirTemperature(double outdoorAirTemperature) {
        OutdoorAirTemperature = outdoorAirTemperature;
    }

    public boolean isReserved() {
        return Reserved;
    }

    public void setReserved(boolean reserved) {
        Reserved = reserved;
    }

    public double getIsoCoverageThreshold() {
        return IsoCoverageThreshold;
    }

    public void setIsoCoverageThreshold(double isoCoverageThreshold) {
        IsoCoverageThreshold = isoCoverageThreshold;
    }

    public MeasurementRectangle getMeasurementRectangle() {
        return measurementRectangle;
    }

    /**
     * Stores the given reference itself, so changes to that rectangle later are visible through
     * the getter; null is accepted.
     */
    public void setMeasurementRectangle(MeasurementRectangle measurementRectangle) {
        this.measurementRectangle = measurementRectangle;
    }
}
