/*
 * Stores an immutable summary of one image's temperature statistics: the minimum, maximum and
 * average values, the spread as a ThermalDelta rather than a ThermalValue, and the points of the
 * coldest and hottest spots. The constructor is private, so callers cannot create instances with
 * new.
 */
package com.zentetor.thermalsdk.image;

import java.util.Objects;

public final class ImageStatistics {
    public final ThermalValue min;
    public final ThermalValue max;
    public final ThermalValue average;
    public final ThermalDelta standardDeviation;
    public final Point coldSpot;
    public final Point hotSpot;

    private ImageStatistics(ThermalValue min, ThermalValue max, ThermalValue average,
                            ThermalDelta standardDeviation, Point coldSpot,
                            Point hotSpot) {
        this.min = min;
        this.max = max;
        this.average = average;
        this.standardDeviation = standardDeviation;
        this.coldSpot = coldSpot;
        this.hotSpot = hotSpot;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageStatistics that = (ImageStatistics) o;
        // Objects.equals allows any field to be null. Two summaries are equal only when all six
        // fields match, and hashCode hashes the same six fields in the same order.
        return Objects.equals(min, that.min) &&
                Objects.equals(max, that.max) &&
                Objects.equals(average, that.average) &&
                Objects.equals(standardDeviation, that.standardDeviation) &&
                Objects.equals(coldSpot, that.coldSpot) &&
                Objects.equals(hotSpot, that.hotSpot);
    }

    @Override
    public int hashCode() {
        return Objects.hash(min, max, average, standardDeviation, coldSpot, hotSpot);
    }

    @Override
    public String toString() {
        return "ImageStatistics{" +
                "min=" + min +
                ", max=" + max +
                ", average=" + average +
                ", standardDeviation=" + standardDeviation +
                ", coldSpot=" + coldSpot +
                ", hotSpot=" + hotSpot +
                '}';
    }
}
