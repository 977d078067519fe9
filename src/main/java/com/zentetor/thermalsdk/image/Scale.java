package com.zentetor.thermalsdk.image;

import com.zentetor.thermalsdk.image.palettes.Palette;

/**
 * Temperature range of a radiometric image
 *
 */
public final class Scale {

    /**
     * Instances cannot be created from Java code outside this class; ThermalImage.getScale(), a
     * native method, returns them.
     */
    private Scale() {
    }

    private ThermalImage mThermalImage;

    /**
     * Set the minimum and maximum temperature thresholds between which the palette colors change
     */
    public native void setRange(ThermalValue rangeMin, ThermalValue rangeMax);

    /**
     * Set the minimum temperature threshold between two palette colors or displays the palette as two pure colors (if somewhere between low and incrementally higher, then palette-colors change)
     */
    public void setRangeMin(ThermalValue rangeMin) {
        // The current max is read back and sent again unchanged, so every call does a full
        // setRange with both bounds.
        setRange(rangeMin, getRangeMax());
    }

    /**
     * Set the maximum temperature threshold between two palette colors or displays the palette as two pure colors (if somewhere between low and incrementally higher, then palette-colors change)
     */
    public void setRangeMax(ThermalValue rangeMax) {
        // The current min is read back and sent again unchanged. Moving both bounds this way takes
        // two separate setRange calls.
        setRange(getRangeMin(), rangeMax);
    }

    /**
     * Get the minimum temperature threshold between two palette colors or displays the palette as two pure colors (if somewhere between low and incrementally higher, then palette-colors change)
     *
     * @return min range.
     */
    public native ThermalValue getRangeMin();

    /**
     * Get the maximum temperature threshold between two palette colors or displays the palette as two pure colors (if somewhere between low and incrementally higher, then palette-colors change)
     *
     * @return max range.
     */
    public native ThermalValue getRangeMax();

    /**
     * Takes the scale from the native SDK and moves it into java.
     *
     */
    private native JavaImageBuffer nativeGetScaleImage();

    /**
     * Takes a "Fixed" scale image from the native SDK and moves it into java.
     *
     */
    private native JavaImageBuffer nativeGetFixedFullRangeScaleImage();

    /**
     * Takes a Fixed scale image for an arbitrary palette - i.e. not one assigned to the image that spans the range from low to high
     *
     * @param palette palette to render
     */
    private static native JavaImageBuffer nativeGetFixedFullRangeScaleImageForPalette(Palette palette);

    /**
     * Enables or disables an internal feature in the Thermal SDK that will automatically make sure that the range threshold is never outside the current min/max for the image.
     *
     * @param enable true or false.
     */
    @Deprecated
    public native void enableAutoAdjust(boolean enable);

    /**
     * Checks if the internal feature for auto adjusting the threshold has been enabled
     *
     * @return true if enabled.
     */
    @Deprecated
    public native boolean isAutoAdjustEnabled();

    /**
     * Takes the scale from the native SDK and moves it into java.
     *
     * @return an image buffer containing the scale.
     */
    @Deprecated
    public JavaImageBuffer getImage() {
        // This is a thin wrapper. Each call asks the native side for a new rendering of the scale.
        return nativeGetScaleImage();
    }

    /**
     * Gets an image of a color scale corresponding to the currently selected palette covering the entire temperature range, i.e. including the {@link #getRangeMin()} and {@link #getRangeMax()} temperatures
     *
     * @return an image buffer containing the scale.
     */
    @Deprecated
    public JavaImageBuffer getFixedFullRangeScaleImage() {
        // The full-range scale uses the palette that is currently selected on the image, not a
        // palette passed in.
        return nativeGetFixedFullRangeScaleImage();
    }

    /**
     * Gets an image of a color scale corresponding to the argument palette covering the entire temperature range, i.e. including the {@link #getRangeMin()} and {@link #getRangeMax()} temperatures The is not the selected palette for this scale, but can be used for custom purposes
     *
     * @param palette the palette
     * @return an image buffer containing the scale.
     */
    @Deprecated
    public static JavaImageBuffer getFixedFullRangeScaleImage(Palette palette) {
        // This is static, so no image is needed. The palette goes straight to the native renderer.
        return nativeGetFixedFullRangeScaleImageForPalette(palette);
    }
}
