/*
 * Converts a number between a named unit and the base unit of its quantity: kelvin, kilograms,
 * pascals and meters, with humidity values scaled by 1000 or 7000. Each enum constant supplies its
 * own conversion pair. getSiValue turns a value in that unit into the base unit, and getValue
 * reverses it. Constants with no body inherit the enum's identity methods. The static getSiValue
 * instead scales a number by the metric prefix at the start of a unit string. The shared
 * compareUnits helper matches unit symbols for every enum's getUnitByName lookup.
 */
package com.zentetor.thermalsdk.image.utils;

/**
 * A class to convert between thermal units.
 */
public class UnitsConverter {

    /**
     * Unit of Temperature.
     */
    public enum TemperatureUnit implements UnitInterface {
        /**
         * KELVIN has no body, so it uses the identity conversions below and acts as the base that
         * the other temperature units convert through.
         */
        KELVIN("K"),
        CELSIUS("C") {
            @Override
            public double getSiValue(double value) {
                // Example: 25 °C gives 25 + 273.15 = 298.15 K.
                return value + 273.15;
            }

            @Override
            public double getValue(double siValue) {
                return siValue - 273.15;
            }
        },
        FAHRENHEIGHT("F") {
            @Override
            public double getSiValue(double value) {
                // Example: 212 °F gives (180 * 5) / 9 = 100, plus 273.15, which is 373.15 K.
                return ((value - 32) * 5) / 9 + 273.15;
            }

            @Override
            public double getValue(double siValue) {
                // Inverse of the above: 373.15 * 9 / 5 = 671.67, minus 459.67, which is 212 °F.
                return (siValue * 9) / 5 - 459.67;
            }
        };

        private final String mUnit;

        TemperatureUnit(String unit) {
            mUnit = unit;
        }

        @Override
        public String getUnit() {
            return mUnit;
        }

        @Override
        public UnitInterface getUnitByName(String unit) {
            // Searches all constants, not just the receiver, so any constant can be used to look
            // up any symbol. The match ignores case, and the method returns null when nothing
            // matches, including for a null argument.
            for (TemperatureUnit u : TemperatureUnit.values()) {
                if (compareUnits(u.mUnit, unit)) {
                    return u;
                }
            }
            return null;
        }

        /**
         * Default identity conversion, used only by constants declared without a body.
         */
        @Override
        public double getSiValue(double value) {
            return value;
        }

        @Override
        public double getValue(double siValue) {
            return siValue;
        }
    }

    /**
     * Unit of mass.
     */
    public enum MassUnit implements UnitInterface {
        KILOGRAMS("kg"),
        POUNDS("lbs") {
            @Override
            public double getSiValue(double value) {
                // Example: 10 lbs / 2.20462 ≈ 4.536 kg.
                return value / 2.20462;
            }

            @Override
            public double getValue(double siValue) {
                return siValue * 2.20462;
            }
        };

        private final String mUnit;

        MassUnit(String unit) {
            mUnit = unit;
        }


        @Override
        public String getUnit() {
            return mUnit;
        }

        @Override
        public UnitInterface getUnitByName(String unit) {
            for (MassUnit u : MassUnit.values()) {
                if (compareUnits(u.mUnit, unit)) {
                    return u;
                }
            }
            return null;
        }

        @Override
        public double getSiValue(double value) {
            return value;
        }

        @Override
        public double getValue(double siValue) {
            return siValue;
        }
    }

    /**
     * Unit of humidity.
     */
    public enum HumidityUnit implements UnitInterface {
        GRAMS_PER_KILOGRAM("g/kg") {
            @Override
            public double getSiValue(double value) {
                // This enum has no identity constant; both of its units rescale. For example, 5
                // g/kg becomes 0.005.
                return value / 1000;
            }

            @Override
            public double getValue(double siValue) {
                return siValue * 1000;
            }
        },

        GRAINS_PER_POUND("GPP") {
            @Override
            public double getSiValue(double value) {
                // Example: 70 GPP / 7000 = 0.01, which is on the same scale that g/kg values reach
                // after dividing by 1000.
                return value / 7000;
            }

            @Override
            public double getValue(double siValue) {
                return siValue * 7000;
            }
        };

        private final String mUnit;

        HumidityUnit(String unit) {
            mUnit = unit;
        }


        @Override
        public String getUnit() {
            return mUnit;
        }

        @Override
        public UnitInterface getUnitByName(String unit) {
            for (HumidityUnit u : HumidityUnit.values()) {
                if (compareUnits(u.mUnit, unit)) {
                    return u;
                }
            }
            return null;
        }

        @Override
        public double getSiValue(double value) {
            return value;
        }

        @Override
        public double getValue(double siValue) {
            return siValue;
        }
    }

    /**
     * Unit of Pressure.
     */
    public enum PressureUnit implements UnitInterface {
        PASCAL("Pa"),
        BAR("Bar") {
            @Override
            public double getSiValue(double value) {
                // Dividing by 0.00001 multiplies by 100000. For example, 2 Bar becomes 200000 Pa.
                return value / 0.00001;
            }

            @Override
            public double getValue(double value) {
                return value * 0.00001;
            }
        };

        private final String mUnit;

        PressureUnit(String unit) {
            mUnit = unit;
        }


        @Override
        public String getUnit() {
            return mUnit;
        }

        @Override
        public UnitInterface getUnitByName(String unit) {

            for (PressureUnit u : PressureUnit.values()) {
                if (compareUnits(u.mUnit, unit)) {
                    return u;

                }
            }
            return null;
        }

        @Override
        public double getSiValue(double value) {
            return value;
        }

        @Override
        public double getValue(double siValue) {

            return siValue;
        }
    }

    /**
     * Unit of Distance.
     */
    public enum DistanceUnit implements UnitInterface {
        METERS("m"),
        FEET("ft") {
            @Override
            public double getSiValue(double value) {
                // Example: 10 ft / 3.28084 ≈ 3.048 m.
                return value / 3.28084;
            }

            @Override
            public double getValue(double siValue) {
                return siValue * 3.28084;
            }
        };

        private final String mUnit;

        DistanceUnit(String unit) {
            mUnit = unit;
        }

        @Override
        public String getUnit() {
            return mUnit;
        }

        @Override
        public UnitInterface getUnitByName(String unit) {
            for (DistanceUnit u : DistanceUnit.values()) {
                if (compareUnits(u.mUnit, unit)) {
                    return u;
                }
            }
            return null;
        }

        @Override
        public double getSiValue(double value) {
            return value;
        }

        @Override
        public double getValue(double siValue) {
            return siValue;
        }
    }

    /**
     * Only the first character of siUnit is checked, and the check is case-sensitive, so "M" means
     * mega and "m" means milli. Any unit without a listed prefix, including an empty string,
     * returns the value unchanged. A null siUnit throws NullPointerException.
     */
    public static double getSiValue(double value, String siUnit) {
        if (siUnit.startsWith("T")) {
            return value * 1e12; // Tera
        }

        if (siUnit.startsWith("G")) {
            return value * 1e9; // Giga
        }
        if (siUnit.startsWith("M")) {
            return value * 1e6; // Mega
        }
        if (siUnit.startsWith("k")) {
            return value * 1e3; // Kilo
        }

        // The divide branches apply to the small prefixes. For example, 5 with "ns" gives 5 / 1e9
        // = 5e-9.
        if (siUnit.startsWith("p")) {
            return value / 1e12; // Pico
        }
        if (siUnit.startsWith("n")) {
            return value / 1e9; // Nano
        }

        // Matches the micro sign character as the prefix, so "µs" divides by 1e6.
        if (siUnit.startsWith("\u00b5")) {
            return value / 1e6; // Micro
        }
        if (siUnit.startsWith("m")) {
            return value / 1e3; // milli
        }
        return value;
    }

    /**
     * Returns false when the stored unit is null. Because equalsIgnoreCase returns false for a
     * null comparison, a null name never matches.
     */
    private static boolean compareUnits(String unit, String comparison) {
        return unit != null && unit.equalsIgnoreCase(comparison);
    }

    /**
     * Common interface
     */
    public interface UnitInterface {
        String getUnit();

        UnitInterface getUnitByName(String unit);

        double getSiValue(double value);

        double getValue(double siValue);

        /**
         * Every implementing enum satisfies this through Enum.ordinal(), so callers can get a
         * constant's index through the interface.
         */
        int ordinal();
    }

}
