/*
 * Holds the two adjustable values for one color distribution setting in public, mutable fields,
 * with defaults from the no-argument constructor and equality based on the values.
 */
package com.zentetor.thermalsdk.image;

import java.util.Objects;

/**
 * FSX color distribution settings
 *
 */
public class FsxSettings extends ColorDistributionSettings {

    public float sigmaR;
    public char alpha;

    /**
     * Constructs a new FsxSettings object with default values
     */
    public FsxSettings() {
        sigmaR = 4096;
        alpha = 1792;
    }

    private FsxSettings(float sigmaR, char alpha) {
        this.sigmaR = sigmaR;
        this.alpha = alpha;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FsxSettings that = (FsxSettings) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches how
        // hashCode hashes the boxed Float.
        return java.lang.Float.compare(that.sigmaR, sigmaR) == 0 &&
                alpha == that.alpha;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sigmaR, alpha);
    }
}
