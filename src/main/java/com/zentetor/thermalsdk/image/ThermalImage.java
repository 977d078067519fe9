package com.zentetor.thermalsdk.image;

import com.zentetor.thermalsdk.image.fusion.Fusion;
import com.zentetor.thermalsdk.image.isotherms.IsothermCollection;
import com.zentetor.thermalsdk.image.measurements.MeasurementShapeCollection;
import com.zentetor.thermalsdk.image.palettes.Palette;
import com.zentetor.thermalsdk.meterlink.model.SensorPoll;
import com.zentetor.thermalsdk.utils.Pair;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A thermal image holding temperature data, together with its palette, scale, measurements and related settings.
 *
 */
public class ThermalImage extends ImageBase {
    /**
     * Native pointer for the colorizer associated with this image. Per convention 0 means uninitialized.
     */
    private long mNativeColorizerPointer = 0;
    /**
     * Determines whether this is the owner of the mNativeColorizerPointer instance and as such responsible for cleaning up.
     */
    private boolean mNativeColorizerOwned = true;

    /**
     * @hide
     */
    ThermalImage() {
        // The image starts with no colorizer, pointer 0, so close and finalize release nothing
        // extra.
        this.mNativeColorizerPointer = 0;
        this.mNativeColorizerOwned = true;
    }

    /**
     * Creates a new thermal image
     *
     * @param nativeImagePointer The native shared ptr to the image.
     * @hide
     */
    private ThermalImage(long nativeImagePointer, boolean owned) {
        // The ownership flag goes with the pointer to setNativeObject. It decides whether this
        // object releases the native image.
        setNativeObject(nativeImagePointer, owned);
    }

    /**
     * The displayed image. If you want to change how the image is displayed in the viewer, you may choose a different
     * palette than the one shipped within the camera sensor.
     *
     * @return The raw thermal picture.
     */
    @Override
    public JavaImageBuffer getImage() {
        return getImageNative();
    }

    /**
     * Get the photo for this image
     *
     * @return the photo/visual image
     * @deprecated use getFusion().getPhoto()
     */
    @Deprecated
    public JavaImageBuffer getPhoto() {
        // A missing fusion gives a null photo, not an exception. Note that getFusion is called
        // twice.
        return getFusion() != null ? getFusion().getPhoto() : null;
    }

    /**
     * Returns the color distribution data for the image
     *
     * @return The color distribution object.
     * @deprecated see {@link #getColorDistributionSettings()}
     */
    @Deprecated
    public ColorDistribution getColorDistribution() {
        return getColorDistributionNative();
    }

    /**
     * Takes a HIST data object and injects it into the current thermal image
     *
     * @param distribution The HIST object to inject
     * @deprecated see {@link #setColorDistributionSettings(ColorDistributionSettings)}
     */
    @Deprecated
    public void setColorDistribution(ColorDistribution distribution) {
        setColorDistributionNative(distribution);
    }

    /**
     * Returns the color distribution data for the image
     *
     * @return The color distribution object.
     */
    public ColorDistributionSettings getColorDistributionSettings() {
        return getColorDistributionSettingsNative();
    }

    /**
     * Takes a HIST data object and injects it into the current thermal image
     *
     * @param distribution The HIST object to inject
     */
    public void setColorDistributionSettings(ColorDistributionSettings distribution) {
        setColorDistributionSettingsNative(distribution);
    }

    /**
     * Get the distance unit for this thermal image
     *
     * @return The distance unit being used for this image
     */
    public DistanceUnit getDistanceUnit() {
        return getDistanceUnitNative();
    }

    /**
     * Updates the distance unit used for this image. This is used for any distance and area results/details.
     *
     * @param distanceUnit The new distance unit
     */
    public void setDistanceUnit(DistanceUnit distanceUnit) {
        setDistanceUnitNative(distanceUnit);
    }

    /**
     * Get the temperature unit for this thermal image
     *
     * @return The temperature unit being used for this image
     */
    public TemperatureUnit getTemperatureUnit() {
        return getTemperatureUnitNative();
    }

    /**
     * Updates the temperature unit used for this image. This is used for any temperature results.
     *
     * @param temperatureUnit The new temperature unit
     */
    public void setTemperatureUnit(TemperatureUnit temperatureUnit) {
        setTemperatureUnitNative(temperatureUnit);
    }

    /**
     * @return the shape collection for this image
     */
    public MeasurementShapeCollection getMeasurements() {
        return getMeasurementsNative();
    }

    /**
     * Describes the display settings for this image
     *
     * @return the collection of settings
     */
    public DisplaySettings getDisplaySettings() {
        return getDisplaySettingsNative();
    }

    /**
     * @param displaySettings the display settings for this image
     */
    public void setDisplaySettings(DisplaySettings displaySettings) {
        // Only the zoom factor and the pan are forwarded. A null displaySettings throws
        // NullPointerException.
        setDisplaySettingsNative(displaySettings.zoomFactor, displaySettings.zoomPanX, displaySettings.zoomPanY);
    }
    
    public List<SensorPoll> getExternalSensors() {
        // The list is fixed-size and backed by the array, so add and remove throw
        // UnsupportedOperationException. A null array throws NullPointerException.
        return Arrays.asList(getExternalSensorsNative());
    }

    public void setTextAnnotations(List<Pair<String, String>> textAnnotations) {
        // Flattened as key, value, key, value, ... for the native side
        String[] nativeStringArray = new String[textAnnotations.size() * 2];

        // i moves two slots per pair. For example, 3 pairs fill an array of 6. An empty list sends
        // an empty array.
        int i = 0;
        for(Pair<String, String> item : textAnnotations) {
            // A null key or value is passed through as a null element.
            nativeStringArray[i++] = item.first;
            nativeStringArray[i++] = item.second;
        }

        setTextAnnotationsNative(nativeStringArray);
    }
    /**
     * Get the isotherms applied for the thermal image
     * @return the isotherms
     */
    public IsothermCollection getIsotherms() {
        return getIsothermsNative();
    }

    /**
     *  Gets the temperature value of a pixel at a point in the thermal image.
     *
     * @param point the point to get from.
     * @return the thermal value of the pixel at the point.
     */
    public ThermalValue getValueAt(Point point) throws IllegalArgumentException {
        return getValueAtNative(point);
    }


    /**
     * Gets the temperature values of the pixels at the points in the thermal image.
     *
     * @param point the points to get from.
     * @return the values of the pixels at the points.
     */
    public double[] getValues(Point[] point) throws IllegalArgumentException {
        // The points are split into parallel x and y arrays, so point i becomes x[i], y[i]. A null
        // element throws NullPointerException.
        int[] x = new int[point.length];
        int[] y = new int[point.length];
        int i=0;
        for(Point p : point){
            x[i] = p.x;
            y[i] = p.y;
            i++;
        }
        return getValuesPointsNative(x,y);
    }

    /**
     * Gets the temperature values of the pixels within the rectangle in the thermal image.
     *
     * @param rectangle the rectangle get get the values from.
     * @return the values of the pixels within the rectangle.
     */
    public double[] getValues(Rectangle rectangle) throws IllegalArgumentException {
        return getValuesRectNative(rectangle);
    }

    /**
     * Saves the thermal component of image into a file on a defined path.
     *
     * @param path where to save the image.
     * @throws IOException if the image wasn't able to be saved.
     */
    public void saveAs(String path) throws IOException {
        // A null photo means no custom photo is saved with the image.
        saveNative(path, null);
    }

    /**
     * Saves the thermal component of image into a file on a defined path with the specified photo.
     *
     * @param path where to save the image.
     * @param photo the photo to save with the image.
     * @throws IOException if the image wasn't able to be saved.
     */
    public void saveAs(String path, JavaImageBuffer photo) throws IOException {
        saveNative(path, photo);
    }

    /**
     * Will allow the native object to be closed.
     */
    @Override
    public void close() {
        // The colorizer is released before ImageBase closes the image. The finally makes sure
        // super.close runs even if releasing the colorizer throws.
        try {
            destroyNativeColorizer();
        } finally {
            super.close();
        }
    }

    /**
     * Allows the native object to be finalized.
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // destroyNativeColorizer resets the pointer to 0. Because of that, finalize after close
        // does not release the colorizer a second time.
        try {
            destroyNativeColorizer();
        } finally {
            super.finalize();
        }
    }

    /**
     * Imports the a native version of the Colorizer.
     *
     * @param nativePointer the pointer to the shared colorizer.
     */
    protected void setNativeColorizer(long nativePointer, boolean owned) {
        // Only a different pointer releases the old colorizer. Setting the same pointer again
        // keeps it and just updates ownership.
        if (this.mNativeColorizerPointer != nativePointer) {
            destroyNativeColorizer();
        }
        this.mNativeColorizerPointer = nativePointer;
        this.mNativeColorizerOwned = owned;
    }

    private void destroyNativeColorizer() {
        // A colorizer is released only when it is set and owned. A borrowed one is simply
        // forgotten.
        if (mNativeColorizerPointer != 0 && mNativeColorizerOwned) {
            closeColorizerNative();
        }
        // The pointer is cleared in both cases, so a later call is a no-op.
        mNativeColorizerPointer = 0;
    }

    private native DisplaySettings getDisplaySettingsNative();

    /**
     * Sets the Zoom Factor and Zoom Pan for a radiometric image.
     *
     * @param zoomFactory The factor to zoom by
     * @param coordX The x pan value (left/right for horizontal alignment)
     * @param coordY The y pan value (up/down for vertical alignment)
     */
    private native void setDisplaySettingsNative(float zoomFactory, int coordX, int coordY);

    /**
     * Get the camera information properties for this Thermal Image
     *
     * @return The associated camera information object
     */
    public native CameraInformation getCameraInformation();

    /**
     * @return the minimum signal value
     */
    native int getMinSignalValue();

    /**
     * @return the maximum signal value
     */
    native int getMaxSignalValue();

    /**
     * @return the overflow signal value
     */
    native int getOverflowSignalValue();

    /**
     * @return the underflow signal value
     */
    native int getUnderflowSignalValue();

    /**
     * @return the signal precision
     */
    native int getPrecision();

    /**
     * Get the isotherms applied for the thermal image
     * @return the isotherms
     */
    private native IsothermCollection getIsothermsNative();


    /**
     * Get the visual information stored in the image
     *
     * @return the visual information in this image
     */
    public native Fusion getFusion();

    /**
     * Get the palette selected for thermal reference
     *
     * @return the palette
     */
    public native Palette getPalette();

    /**
     * @param palette the palette to set for viewing on the image
     */
    public native void setPalette(Palette palette);

    /**
     * Holds a range for the image to be displayed. This range is based on the temperature of the data stored in the Thermal Image.
     *
     * @return the scale
     */
    public native Scale getScale();

    /**
     * @return The statistics for this thermal image
     */
    public native ImageStatistics getStatistics();

    /**
     * Get the collection of text annotations in this image
     *
     * @return the text annotations
     */
    public native List<Pair<String, String>> getTextAnnotations();

    /**
     * @param text the new text annotations as alternating keys and values
     */
    private native void setTextAnnotationsNative(String[] text);

    /**
     * @return A list of parameters for thermal analysis
     */
    public native ImageParameters getImageParameters();

    /**
     * The trigger data contains trigger events within an IR sequence.
     */
    native TriggerData getTrigger();

    /**
     * @return the voice data for the image
     */
    public native VoiceAnnotation getVoiceAnnotation();

    /**
     * @return true if the image contains recorded decoded sound
     */
    public native boolean hasVoiceAnnotation();

    /**
     * Gets the rendered image from the native SDK
     *
     * @return the image buffer.
     */
    private native JavaImageBuffer getImageNative();


    /**
     * Get the time the thermal image was taken
     *
     * @return the DateTime the image was taken
     */
    public native Date getDateTaken();

    /**
     * Saves a properly formatted image to file
     *
     * @param path Path to save to
     * @throws IOException if the image wasn't able to be saved.
     */
    protected native void saveNative(String path, JavaImageBuffer photo) throws IOException;

    /**
     * Closes the native colorizer of the thermal image
     */
    private native void closeColorizerNative();

    /**
     * Gets the zoom width, height and x/y location from the thermal image
     */
    native ZoomSettings getZoom();

    /**
     * Returns the current distance unit settings
     *
     * @return The configured distance unit for this image
     */
    private native DistanceUnit getDistanceUnitNative();

    /**
     * Updates the distance unit settings for the thermal image
     *
     * @param distanceUnit The new distance units
     */
    private native void setDistanceUnitNative(DistanceUnit distanceUnit);

    /**
     * Returns the current temperature unit settings
     *
     * @return The configured temperature unit for this image
     */
    private native TemperatureUnit getTemperatureUnitNative();

    /**
     * Updates the temperature unit settings for the thermal image
     *
     * @param temperatureUnit The new temperature units
     */
    private native void setTemperatureUnitNative(TemperatureUnit temperatureUnit);

    /**
     * @return A collection of all the measurements for the thermal image
     */
    private native MeasurementShapeCollection getMeasurementsNative();

    /**
     *  Gets the temperature value of a pixel at a point in the thermal image.
     *
     * @param point the point to get from.
     * @return the thermal value of the pixel at the point.
     */
    private native ThermalValue getValueAtNative(Point point);

    /**
     * Gets the temperature values of the pixels at the points in the thermal image.
     *
     * @param pointx x values to get from
     * @param pointy y values to get from
     * @return the values of the pixels at the points.
     */
    private native double[] getValuesPointsNative(int[] pointx, int[] pointy);

    /**
     * Gets the temperature values of the pixels within the rectangle in the thermal image.
     *
     * @param rectangle the rectangle get get the values from.
     * @return the values of the pixels within the rectangle.
     */
    private native double[] getValuesRectNative(Rectangle rectangle);

    /**
     * Returns the color distribution data for the image
     *
     * @return the distribution object.
     */
    private native ColorDistribution getColorDistributionNative();

    /**
     * Returns the extended color distribution data for the image
     *
     * @return the distribution object.
     */
    private native ColorDistributionSettings getColorDistributionSettingsNative();

    /**
     * Takes a HIST data object and injects it into the current thermal image
     *
     * @param colorDistribution the HIST object to inject
     */
    private native void setColorDistributionNative(ColorDistribution colorDistribution);

    /**
     * Takes a HIST data object and injects it into the current thermal image
     *
     * @param colorDistribution the HIST object to inject
     */
    private native void setColorDistributionSettingsNative(ColorDistributionSettings colorDistribution);


    private native SensorPoll[] getExternalSensorsNative();

    /**
     * @return A simple formatted string with some basic information
     */
    @Override
    public String toString() {
        // Building this string makes many native calls, one of them the deprecated
        // getColorDistribution. Measurements show only their count, or "null".
        return "ThermalImage [" +
                "mCameraInformation=" + getCameraInformation() +
                ", mColorDistribution=" + getColorDistribution() +
                ", mDateTaken=" + getDateTaken() +
                ", mDistanceUnit=" + getDistanceUnit() +
                ", mFusion=" + getFusion() +
                ", mMeasurements=" + (getMeasurements() != null? getMeasurements().size() : "null") +
                ", mPalette=" + getPalette() +
                ", mScale=" + getScale() +
                ", mStatistics=" + getStatistics() +
                ", mTemperatureUnit=" + getTemperatureUnit() +
                ", mThermalParameters=" + getImageParameters() +
                "]";
    }
}
