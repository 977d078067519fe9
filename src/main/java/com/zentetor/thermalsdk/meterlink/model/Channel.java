package com.zentetor.thermalsdk.meterlink.model;

import com.zentetor.thermalsdk.image.TemperatureUnit;
import com.zentetor.thermalsdk.log.ThermalLog;

import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Plain data holder for one channel of a sensor poll; fields are public and written in place, with
 * formatting done natively from the raw fields.
 */
public class Channel {
    private static final String TAG = Channel.class.getSimpleName();

    public boolean isActive;
    public boolean isValueValid;
    public int precision;
    public boolean isDifference;
    public SensorQuantity quantity;
    public String rawQuantity;
    @Deprecated
    public String rawUnit;
    public Date timestamp;
    public SensorMeasureInfo measure;
    public SensorAuxInfo auxInfo;
    @Deprecated
    public double rawValue;
    public Integer index;
    public Integer unitPrefix;

    /**
     * Instance shouldn't be created publicly.
     */
    Channel(){}

    /**
     * Used in conjunction with getUnit() to read values of the sensor,
     * not suitable for displaying to the end user.
     */
    public double getValue() {
        // Kelvin applies only when the channel is a temperature; other quantities keep their own
        // unit.
        return getValue(TemperatureUnit.KELVIN);
    }

    /**
     * Gets the formatted representation of the sensor data
     * and splits it on spaces.
     * If it splits into exactly two parts, extract double on the left, and unit on the right,
     * otherwise return raw value.
     * @return value as parsed from formatted sensor data, or raw value
     */
    public double getValue(TemperatureUnit temperatureUnit) {
        String formatted = getFormatted(Locale.ROOT, temperatureUnit);

        // Expects exactly one space between number and unit, as in "23,5 °C". Any other shape
        // falls back to rawValue, which is not converted to the requested unit.
        if (formatted.split(" ").length != 2) {
            ThermalLog.e(TAG, "getValue(): returning rawValue, because can't split input: " + formatted);
            return rawValue;
        }

        String rawValueString = formatted.split(" ")[0];

        try {
            // The native formatter uses the locale decimal separator, so "23,5" becomes "23.5"
            // before parsing, giving 23.5.
            return Double.parseDouble(rawValueString.replace(',', '.'));
        } catch (NumberFormatException e) {
            ThermalLog.e(TAG, "getValue(): NumberFormatException parsing value: " + rawValueString);
            return rawValue;
        }
    }

    /**
     * @return the unit, as parsed from the formatted sensor data with default temp unit (KELVIN)
     */
    public String getUnit() {
        return getUnit(TemperatureUnit.KELVIN);
    }

    /**
     * @param temperatureUnit user can provide TemperatureUnit for temperature sensor output data. Otherwise default is used - KELVIN.
     * @return the unit, as parsed from the formatted sensor data, or raw unit
     */
    public String getUnit(TemperatureUnit temperatureUnit) {
        String formatted = getFormatted(temperatureUnit);

        String[] values = formatted.split(" ");

        // Same split rule as getValue, so the unit returned always belongs to the value parsed
        // there.
        if (formatted.split(" ").length != 2) {
            ThermalLog.e(TAG, "getValue(): returning rawUnit, because can't split input: " + formatted);
            return rawUnit;
        }

        return values[1];
    }

    /**
     * Returns channel value and unit formatted for current locale with default temp unit (KELVIN)
     */
    public String getFormatted() {
        // The result depends on the device locale, so it is meant for display, not parsing.
        return getFormatted(Locale.getDefault());
    }

    /**
     * Returns channel value and unit formatted for chosen locale with default temp unit (KELVIN)
     */
    public String getFormatted(Locale locale) {
        return getFormatted(locale, TemperatureUnit.KELVIN);
    }

    /**
     * Returns channel value and unit formatted for current locale with user chosen temp unit
     */
    public String getFormatted(TemperatureUnit temperatureUnit) {
        return getFormatted(Locale.getDefault(), temperatureUnit);
    }

    /**
     * Returns channel value and unit formatted for chosen locale with user chosen temp unit
     */
    public String getFormatted(Locale locale, TemperatureUnit temperatureUnit) {
        // Only the decimal separator is taken from the locale; grouping and other symbols are not
        // passed on.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);

        // Enum ordinals are passed, so reordering constants in TemperatureUnit, SensorQuantity,
        // SensorAuxInfo or SensorMeasureInfo changes what the formatter receives. quantity,
        // auxInfo and measure must be non-null here, or ordinal() throws.
        return getFormattedNative(symbols.getDecimalSeparator(), temperatureUnit.ordinal(), quantity.ordinal(),
                auxInfo.ordinal(), measure.ordinal(), rawValue, timestamp, precision, isDifference, isValueValid,
                isActive, rawQuantity, rawUnit, index, unitPrefix);
    }

    private static native String getFormattedNative(
            char decimalSeparator, int temperatureUnit, int quantity, int auxInfo, int measure,
            double rawValue, Date timestamp, int precision, boolean isDifference, boolean isValueValid,
            boolean isActive, String rawQuantity, String rawUnit, Integer index, Integer unitPrefix);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Channel channel = (Channel) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, matching
        // doubleToLongBits in hashCode.
        if (Double.compare(channel.rawValue, rawValue) != 0) return false;
        if (!Objects.equals(timestamp, channel.timestamp)) return false;
        if (precision != channel.precision) return false;
        if (isDifference != channel.isDifference) return false;
        if (isValueValid != channel.isValueValid) return false;
        if (isActive != channel.isActive) return false;
        if (quantity != channel.quantity) return false;
        if (auxInfo != channel.auxInfo) return false;
        if (measure != channel.measure) return false;
        if (!Objects.equals(rawQuantity, channel.rawQuantity))
            return false;
        if (!Objects.equals(rawUnit, channel.rawUnit)) return false;
        if (!Objects.equals(index, channel.index)) return false;
        return Objects.equals(unitPrefix, channel.unitPrefix);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = (quantity != null ? quantity.hashCode() : 0);
        result = 31 * result + (auxInfo != null ? auxInfo.hashCode() : 0);
        result = 31 * result + (measure != null ? measure.hashCode() : 0);
        // Uses the bit pattern so that values which are equal under equals hash the same.
        temp = Double.doubleToLongBits(rawValue);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (precision ^ (precision >>> 32));
        result = 31 * result + (isDifference ? 1 : 0);
        result = 31 * result + (isValueValid ? 1 : 0);
        result = 31 * result + (isActive ? 1 : 0);
        result = 31 * result + (rawQuantity != null ? rawQuantity.hashCode() : 0);
        result = 31 * result + (rawUnit != null ? rawUnit.hashCode() : 0);
        result = 31 * result + (index != null ? index.hashCode() : 0);
        return 31 * result + (unitPrefix != null ? unitPrefix.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Channel{" +
                "quantity=" + quantity +
                ", auxInfo=" + auxInfo +
                ", measure=" + measure +
                ", value=" + rawValue +
                ", timestamp=" + timestamp +
                ", precision=" + precision +
                ", isDifference=" + isDifference +
                ", isValueValid=" + isValueValid +
                ", isActive=" + isActive +
                ", rawQuantity='" + rawQuantity + '\'' +
                ", rawUnit='" + rawUnit + '\'' +
                ", index='" + index + '\'' +
                ", unitPrefix='" + unitPrefix + '\'' +
                '}';
    }
}
