package com.zentetor.thermalsdk.image.measurements;

/**
 * The Histogram class provides histogram bins of the measurements.
 */
class Histogram {
    /**
     * Return histogram count (number of histograms bins)
     */
    public int getCount() {
        // A count of 0 means there are no bins, so the 0 to N-1 index range of getItem and
        // frequency is empty.
        return 0;
    }

    /**
     * Set histogram count (number of histograms bins).
     *
     * @param count number of histograms bins.
     */
    public void setCount(int count) {
    }

    /**
     * Resize histogram (change number of histogram bins and empty item bins).
     *
     * @param newsize New number of histogram bins.
     */
    public void resize(int newsize) {
    }

    /**
     * When the “Scale source“ is set to AUTO, the scale is automatically selected to include all items (except underflow and overflow).
     * When the “Scale source“ is set to MANUAL the scale is set to use user chosen values.
     *
     * @param Type automatically selected to include all items (except underflow and overflow) or chosen by the user
     */
    public void setScale(HistogramScaleType Type) {
    }

    /**
     * Set manual scale, the extreme left and right of the scale in temperature ( Celsius [°C]).
     *
     * @param Min Min value selected by the user.
     * @param Max Max value selected by the user.
     */
    public void setScale(double Min, double Max) {
    }

    /**
     * Set scale minimum (the extreme left of the scale in temperature [°C]).
     *
     * @param Min Min value selected by the user.
     */
    public void setScaleMin(double Min) {
    }

    /**
     * Set scale maximum (the extreme right of the scale in temperature [°C]).
     *
     * @param Max Max value selected by the user.
     */
    public void setScaleMax(double Max) {
    }

    /**
     * Get scale minimum (the extreme left of the scale in temperature [°C]).
     */
    public double getScaleMin() {
        return 0.0;
    }

    /**
     * Get scale maximum (the extreme right of the scale in temperature [°C]).
     */
    public double getScaleMax() {
        return 0.0;
    }

    /**
     * Get histogram scale type
     */
    public HistogramScaleType getScale() {
        // Callers must allow for a null scale type.
        return null;
    }

    /**
     * Get histogram item, get for bins 0 to N-1 as according to histogram count
     *
     * @param Item Index of item to return valid values[0-N-1]
     */
    public double getItem(int Item) {
        return 0.0;
    }

    /**
     * Get histogram frequency, get for bins 0 to N-1 as according to histogram count
     *
     * @param Item Index of item to return valid values[0-N-1]
     */
    public double frequency(int Item) {
        return 0.0;
    }

    /**
     * Get samples that have been collected in the histogram
     */
    public double getSampleCount() {
        // The sample count is a double, like the bin values, not an integer.
        return 0.0;
    }

    /**
     * Get overflow value
     */
    public double getOverflow() {
        return 0.0;
    }

    /**
     * Get underflow value
     */
    public double getUnderflow() {
        return 0.0;
    }

    /**
     * Clear histogram
     */
    public void clear() {
    }

    /**
     * Calculate the histogram
     */
    public void calculate() {
    }
}
