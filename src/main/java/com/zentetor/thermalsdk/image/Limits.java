/*
 * Keeps a minimum and maximum for each image measurement parameter in static fields, so every
 * caller in the process shares them through the static getters. Range is a generic pair of bounds
 * with value-based equality. Each getter returns the stored Range reference itself, so changing
 * its bounds through a setter affects every later reader.
 */
package com.zentetor.thermalsdk.image;

import java.util.Objects;

/**
 * Class holding the valid ranges used for the parameters
 */
class Limits {

    private static Range<Double> mAtmosphericTemperature;
    private static Range<Double> mDistance;
    private static Range<Double> mEmissivity;
    private static Range<Double> mExternalOpticsTemperature;
    private static Range<Double> mExternalOpticsTransmission;
    private static Range<Double> mReferenceTemperature;
    private static Range<Double> mReflectedTemperature;
    private static Range<Double> mRelativeHumidity;
    private static Range<Double> mTransmission;

    public static Range<Double> getAtmosphericTemperature() {
        return mAtmosphericTemperature;
    }

    public static Range<Double> getDistance() {
        return mDistance;
    }

    public static Range<Double> getEmissivity() {
        return mEmissivity;
    }

    public static Range<Double> getExternalOpticsTemperature() {
        return mExternalOpticsTemperature;
    }

    public static Range<Double> getExternalOpticsTransmission() {
        return mExternalOpticsTransmission;
    }

    public static Range<Double> getReferenceTemperature() {
        return mReferenceTemperature;
    }

    public static Range<Double> getReflectedTemperature() {
        return mReflectedTemperature;
    }

    public static Range<Double> getRelativeHumidity() {
        return mRelativeHumidity;
    }

    public static Range<Double> getTransmission() {
        return mTransmission;
    }

    /**
     * Range is an inner class rather than a static nested class, so creating one needs an
     * enclosing Limits instance.
     */
    class Range<T> {

        private T mMinimum;
        private T mMaximum;

        Range(T minimum, T maximum) {
            mMinimum = minimum;
            mMaximum = maximum;
        }

        public T getMinimum() {
            return this.mMinimum;
        }

        public void setMinimum(T minimum) {
            this.mMinimum = minimum;
        }

        public T getMaximum() {
            return this.mMaximum;
        }

        public void setMaximum(T maximum) {
            this.mMaximum = maximum;
        }

        @Override
        public String toString() {
            // getClass is called on the minimum, so the minimum must be non-null. For example,
            // Range(0.0, 1.0) prints "Range<Double>: from=0.0, to=1.0".
            return "Range<" + mMinimum.getClass().getSimpleName() + ">: from=" + mMinimum + ", to=" + mMaximum;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Range)) {
                return false;
            }
            // The cast is unchecked, so only the bounds are compared. A Range with a different
            // type argument but equal bounds still compares equal.
            Range<T> other = (Range<T>) obj;
            return Objects.equals(mMinimum, other.mMinimum) &&
                    Objects.equals(mMaximum, other.mMaximum);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mMinimum, mMaximum);
        }

        boolean containsValue(T value) {
            // TODO implement containsValue
            return false;
        }

        boolean containsRange(Range<T> inner) {
            // TODO implement containsRange
            return false;
        }

        boolean isInsideRange(Range<T> outer) {
            // TODO implement isInsideRange
            return false;
        }

        boolean isValid() {
            // TODO implement isValid
            return false;
        }
    }
}
