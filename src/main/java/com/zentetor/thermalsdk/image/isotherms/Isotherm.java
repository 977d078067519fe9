/*
 * Defines the abstract isotherm type that is tied to one ThermalImage and identified by an id,
 * with color, blending mode and type read through native or abstract getters. Isotherm
 * specifications are built with Builder, whose build method checks the settings for the chosen
 * type and packs only the relevant ones into an IsothermHolder. IsothermCollection.add takes that
 * holder and passes its fields to a native add call. IsothermCollection also reads isoId and
 * mThermalImage to check ownership and to address the native isotherm.
 */
package com.zentetor.thermalsdk.image.isotherms;

import com.zentetor.thermalsdk.image.ThermalImage;
import com.zentetor.thermalsdk.image.ThermalValue;
import com.zentetor.thermalsdk.log.ThermalLog;

public abstract class Isotherm {
    /**
     * Log tag for the warnings build emits when properties are ignored.
     */
    private static final String TAG = "Isotherm";
    /**
     * Passed by IsothermCollection to its native contains and remove calls to name this isotherm.
     */
    int isoId;
    /**
     * IsothermCollection compares this by reference with its own image and throws
     * IllegalArgumentException on mismatch.
     */
    ThermalImage mThermalImage;

    public native BlendingMode getBlendingMode();

    /**
     * a color defined by the RGBA fields
     */
    public native CustomColor getCustomColor();

    /** a color defined in {@link PresetColor} */
    public native PresetColor getPresetColor();

    /**
     * type of the isotherm
     */
    public abstract IsothermType getType();

    /**
     * Carries the checked settings from Builder.build to IsothermCollection.add; fields that do
     * not apply to the type are null. Its constructor is private, so a holder can only come from
     * code inside Isotherm, which here means Builder.build.
     */
    public static class IsothermHolder{
        ThermalValue cutoff;
        ThermalValue intervalLow;
        ThermalValue intervalHigh;
        Float airHumidity;
        Float airHumidityAlarmLevel;
        ThermalValue atmosphericTemperature;
        ThermalValue indoorAirTemperature;
        ThermalValue outdoorAirTemperature;
        Float insulationFactor;
        BlendingMode blendingMode;
        IsothermType type;
        PresetColor presetColor;
        CustomColor customColor;

        /**
         *
         * @param type isotherm type
         * @param cutoff
         * @param intervalLow
         * @param intervalHigh
         * @param airHumidity 0% - 100% valid range
         * @param airHumidityAlarmLevel 0% - 100% valid range
         * @param atmosphericTemperature
         * @param indoorAirTemperature
         * @param outdoorAirTemperature
         * @param insulationFactor
         * @param blendingMode
         * @param presetColor
         * @param customColor
         */
        private IsothermHolder(IsothermType type, ThermalValue cutoff, ThermalValue intervalLow, ThermalValue intervalHigh, Float airHumidity, Float airHumidityAlarmLevel, ThermalValue atmosphericTemperature, ThermalValue indoorAirTemperature, ThermalValue outdoorAirTemperature, Float insulationFactor, BlendingMode blendingMode, PresetColor presetColor, CustomColor customColor){
            // Copies the arguments as they are; all checking happens in Builder.build before this
            // is called.
            this.type = type;
            this.cutoff = cutoff;
            this.intervalLow = intervalLow;
            this.intervalHigh = intervalHigh;
            this.airHumidity = airHumidity;
            this.airHumidityAlarmLevel = airHumidityAlarmLevel;
            this.atmosphericTemperature = atmosphericTemperature;
            this.indoorAirTemperature = indoorAirTemperature;
            this.outdoorAirTemperature = outdoorAirTemperature;
            this.insulationFactor = insulationFactor;
            this.blendingMode = blendingMode;
            this.presetColor = presetColor;
            this.customColor = customColor;
        }
    }

    /**
     * Collects isotherm settings through chained setters that return the same builder; calling a
     * setter twice keeps the last value. Type and blending mode are fixed by the constructor and
     * cannot change afterwards.
     */
    public static class Builder{
        private Float airHumidity;
        private Float airHumidityAlarmLevel;
        private final BlendingMode blendingMode;
        private ThermalValue cutoff;
        private ThermalValue intervalHigh;
        private ThermalValue intervalLow;
        private PresetColor presetColor;
        private CustomColor customColor;
        private final IsothermType type;
        private ThermalValue atmosphericTemperature;
        private ThermalValue indoorAirTemperature;
        private ThermalValue outdoorAirTemperature;
        private Float insulationFactor;


        /**
         * An isotherm specification that must have properties defined in order to be
         * added to isotherms collection.
         *
         * @param type must not be null
         * @param blendingMode must not be null
         */
        public Builder(IsothermType type, BlendingMode blendingMode) {
            // Neither argument is checked here. A null type fails later in build with "Unsupported
            // isotherm type" once a color is set, while a null blending mode is passed through to
            // the holder.
            this.type = type;
            this.blendingMode = blendingMode;
        }

        /**
         * The cutoff value to be used for Above or Below isotherms.
         *
         * @param cutoff
         * @return
         */
        public Builder cutoff(ThermalValue cutoff) {
            this.cutoff = cutoff;
            return this;
        }

        public Builder intervalLow(ThermalValue intervalLow) {
            this.intervalLow = intervalLow;
            return this;
        }

        public Builder intervalHigh(ThermalValue intervalHigh) {
            this.intervalHigh = intervalHigh;
            return this;
        }

        public Builder presetColor(PresetColor presetColor) {
            this.presetColor = presetColor;
            return this;
        }

        public Builder customColor(CustomColor customColor) {
            this.customColor = customColor;
            return this;
        }

        public Builder airHumidity(Float airHumidity) {
            this.airHumidity = airHumidity;
            return this;
        }

        public Builder airHumidityAlarmLevel(Float airHumidityAlarmLevel) {
            this.airHumidityAlarmLevel = airHumidityAlarmLevel;
            return this;
        }

        public Builder atmosphericTemperature(ThermalValue atmosphericTemperature) {
            this.atmosphericTemperature = atmosphericTemperature;
            return this;
        }

        public Builder indoorAirTemperature(ThermalValue indoorAirTemperature) {
            this.indoorAirTemperature = indoorAirTemperature;
            return this;
        }

        public Builder outdoorAirTemperature(ThermalValue outdoorAirTemperature) {
            this.outdoorAirTemperature = outdoorAirTemperature;
            return this;
        }

        public Builder insulationFactor(Float insulationFactor) {
            this.insulationFactor = insulationFactor;
            return this;
        }

        public IsothermHolder build() {
            // At least one color is required. Setting both is allowed, and IsothermCollection.add
            // then uses presetColor.
            if(presetColor == null && customColor == null){
                throw new IllegalStateException("Isotherm must define either presetColor or customColor");
            }
            // ABOVE and BELOW need only a cutoff. Interval bounds set on the builder only cause a
            // warning and are replaced by null in the holder.
            if(type == IsothermType.ABOVE || type == IsothermType.BELOW){
                if( cutoff == null){
                    throw new IllegalStateException("This type of isotherm requires cutoff value to be set.");
                }
                if (intervalLow != null){
                    ThermalLog.w(TAG, "Ignoring property \"intervalLow\" set for isotherm type " + type.name());
                }
                if (intervalHigh != null){
                    ThermalLog.w(TAG, "Ignoring property \"intervalHigh\" set for isotherm type " + type.name());
                }
                // Humidity and insulation values set on the builder are also dropped here, without
                // any warning.
                return new IsothermHolder(this.type, cutoff, null, null, null, null, null, null, null, null, blendingMode, presetColor, customColor);
            }else if(type == IsothermType.INTERVAL){
                if(intervalLow == null){
                    throw new IllegalStateException("This type of isotherm requires intervalLow value to be set.");
                }
                if(intervalHigh == null){
                    throw new IllegalStateException("This type of isotherm requires intervalHigh value to be set.");
                }
                if (cutoff != null){
                    ThermalLog.w(TAG, "Ignoring property \"cutoff\" set for isotherm type " + type.name());
                }
                // Both bounds are converted with asKelvin before subtracting. For example, a low
                // of 20 and a high of 15 give -5 and throw, while equal bounds give 0 and pass.
                double lowVal = intervalLow.asKelvin().value;
                double highVal =  intervalHigh.asKelvin().value;
                double valDiff = highVal - lowVal;
                if(valDiff < 0) {
                    throw new IllegalStateException("High interval value cannot be smaller than low interval value.");
                }
                return new IsothermHolder(this.type, null, intervalLow, intervalHigh, null, null, null, null, null, null, blendingMode, presetColor, customColor);
            }else if(type == IsothermType.HUMIDITY){
                // The humidity values are optional, and null is passed on as is. A set value must
                // lie in 0 to 100 inclusive, so 100.5 throws and 100 passes. The null check runs
                // before the comparison so that unboxing a null Float is avoided.
                if(airHumidity != null) {
                    if(airHumidity < 0f) throw new IllegalStateException("Air humidity can't be below 0.0");
                    if(airHumidity > 100f) throw new IllegalStateException("Air humidity can't be above 100.0");
                }
                if(airHumidityAlarmLevel != null){
                    if(airHumidityAlarmLevel < 0f) throw new IllegalStateException("Air humidity alarm level can't be below 0.0");
                    if(airHumidityAlarmLevel > 100f) throw new IllegalStateException("Air humidity alarm level can't be above 100.0");
                }

                // Keeps only the two humidity values and atmospheric temperature. Cutoff, interval
                // and insulation settings on the builder are dropped without a warning.
                return new IsothermHolder(this.type, null, null, null, airHumidity, airHumidityAlarmLevel, atmosphericTemperature, null, null, null, blendingMode, presetColor, customColor);
            }else if (type == IsothermType.INSULATION){
                // The factor is optional; a set value outside 0 to 100 inclusive throws.
                if(insulationFactor != null){
                    if(insulationFactor < 0f) throw new IllegalStateException("Insulation factor can't be below 0.0");
                    if(insulationFactor > 100f) throw new IllegalStateException("Insulation factor can't be above 100.0");
                }
                return new IsothermHolder(this.type, null, null, null, null, null, null, indoorAirTemperature, outdoorAirTemperature, insulationFactor, blendingMode, presetColor, customColor);
            }
            // Reached for any other type, including a null type.
            throw new IllegalStateException("Unsupported isotherm type");
        }
    }
}
