package com.zentetor.thermalsdk.image;

/**
 * Class for colorizing thermal images.
 *
 */
public class ImageColorizer implements Colorizer {

    /**
     * Reference to the ThermalImage
     */
    private ThermalImage mImage;

    /**
     * Reference to the Native colorizer
     */
    private long mNativeColorizerPointer;

    /**
     * The native colorizer is created from the image at once; the image is kept so later calls can
     * tell whether it was closed.
     */
    public ImageColorizer(ThermalImage image) {
        this.mImage = image;
        mNativeColorizerPointer = initializeNativeColorizer(image);
    }

    /**
     * Updates the colorizer to react on scale settings and palette changes
     */
    @Override
    public void update() {
        // Each public call checks the image first, so using the colorizer after closing its
        // ThermalImage raises IllegalStateException instead of reaching native code.
        assertValidNativeInstances("ImageColorizer.update");
        updateNative();
    }

    /**
     * Fetches the colorized image in the way correct way that is specified by the native side, it could be
     * a UInt16 or a UInt8 image buffer
     *
     * @return the colorized ThermalImage
     */
    @Override
    public ImageBuffer getImage() {
        assertValidNativeInstances("ImageColorizer.getImage");
        return getImageNative();
    }

    /**
     * Fetches the image scale
     *
     * @return the image scale {@see JavaImageBuffer}
     */
    @Override

    public ImageBuffer getScaleImage() {
        assertValidNativeInstances("ImageColorizer.getScaleImage");
        return getScaleImageNative();
    }

    @Override
    public boolean isAutoScale() {
        assertValidNativeInstances("ImageColorizer.isAutoScale");
        return isAutoScaleNative();
    }

    @Override
    public void setAutoScale(boolean auto) {
        assertValidNativeInstances("ImageColorizer.setAutoScale");
        setAutoScaleNative(auto);
    }

    @Override
    public ThermalValue getScaleRangeMin() {
        assertValidNativeInstances("ImageColorizer.getScaleRangeMin");
        return getScaleRangeMinNative();
    }

    @Override
    public ThermalValue getScaleRangeMax() {
        assertValidNativeInstances("ImageColorizer.getScaleRangeMax");
        return getScaleRangeMaxNative();
    }

    @Override
    public boolean isRenderScale() {
        assertValidNativeInstances("ImageColorizer.isRenderScale");
        return isRenderScaleNative();
    }

    @Override
    public void setRenderScale(boolean renderScale) {
        assertValidNativeInstances("ImageColorizer.setRenderScale");
        setRenderScaleNative(renderScale);
    }

    /**
     * Closes the ImageColorizer and releases the underlying native colorizer.
     */
    @Override
    public void close() {
        // Calling close again does nothing, because destroyNativeColorizer clears the pointer.
        destroyNativeColorizer();
    }

    /**
     * Finalizer to release memory if it was forgotten by the user. Calling the {@Method close} overrides
     * the need to call finalize.
     *
     * @throws Throwable if it fails
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            // Same release as close; after close the pointer is 0, so nothing is released a second
            // time.
            destroyNativeColorizer();
        } finally {
            super.finalize();
        }
    }

    /**
     * Destroys the native colorizer and clears the reference.
     */
    private void destroyNativeColorizer() {
        if ((mNativeColorizerPointer != 0)) {
            closeColorizerNative();
        }
        mNativeColorizerPointer = 0;
    }

    private void assertValidNativeInstances(String context) throws IllegalStateException {
        // Only the image's state is checked; the colorizer's own pointer is not examined here. The
        // context names the caller in the message, as in "... when calling ImageColorizer.update".
        if(mImage.isClosed()){
            throw new IllegalStateException("Invalid reference to native ThermalImage (has been closed) when calling "+context);
        }
    }

    private native long initializeNativeColorizer(ThermalImage thermalImage);

    private native void closeColorizerNative();

    private native void updateNative();

    private native JavaImageBuffer getImageNative();

    private native JavaImageBuffer getScaleImageNative();

    private native boolean isAutoScaleNative();

    private native void setAutoScaleNative(boolean autoScale);

    private native ThermalValue getScaleRangeMaxNative();

    private native ThermalValue getScaleRangeMinNative();

    private native boolean isRenderScaleNative();

    private native void setRenderScaleNative(boolean renderScale);


}
