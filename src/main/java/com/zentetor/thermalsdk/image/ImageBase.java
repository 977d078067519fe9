package com.zentetor.thermalsdk.image;

import java.io.Closeable;

/**
 * Base class for thermal and visual image classes. An image might hold different
 * origin data and contain additional metadata that can be used to display an image.
 */
public abstract class ImageBase implements Closeable {

    /**
     * Reference to the Native object
     */
    private long mNativeObjectPointer = 0;

    /**
     * Determines if the pointer reference to the native object is owned
     */
    private boolean mNativeObjectOwned = true;

    /**
     * Default constructor
     */
    ImageBase() {
    }

    /**
     * Also true before any native object is set, since the pointer starts at 0.
     */
    boolean isClosed() {
        return mNativeObjectPointer == 0;
    }


    /**
     * Gets the height of the image
     *
     * @return the height of the image as an int
     */
    public int getHeight() {
        return getHeightNative();
    }

    /**
     * Gets the width of the image
     *
     * @return the width of the image as an int
     */
    public int getWidth() {
        return getWidthNative();
    }

    /**
     * Allows for rotation of the native image.
     *
     * @param rotationAngle The degrees of how much you want to rotate {@see RotationAngle}
     */
    public void rotate(RotationAngle rotationAngle) {
        rotateNative(rotationAngle);
    }

    /**
     * Closes the image and releases the native object if it is owned.
     *
     * @throws IllegalStateException if the native object is borrowed
     */
    @Override
    public void close() {
        // Only a borrowed object that is still attached throws; once the pointer is 0, close does
        // nothing more, so a second call has no effect.
        if (!mNativeObjectOwned && mNativeObjectPointer != 0) {
            throw new IllegalStateException("Cannot close a borrowed image");
        }
        destroyNativeObject();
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
            // Unlike close, the finalizer never throws for a borrowed object; it drops the pointer
            // without releasing it.
            destroyNativeObject();
        } finally {
            super.finalize();
        }
    }

    /**
     * Sets the underlying native object.
     *
     * @param nativeObjectPointer reference to the 64-bit native object pointer
     * @param isOwned             {@code true} if this instance is responsible for destroying the native object,
     *                            {@code false} if it's only borrowing it
     */
    protected void setNativeObject(final long nativeObjectPointer, final boolean isOwned) {
        // Replacing the pointer releases the previous one first if it is owned; setting the same
        // pointer again keeps it and only updates ownership.
        if (mNativeObjectPointer != nativeObjectPointer) {
            destroyNativeObject();
        }

        mNativeObjectPointer = nativeObjectPointer;
        mNativeObjectOwned = isOwned;
    }

    /**
     * Destroys the native instance if it is owned and clears the reference.
     */
    private void destroyNativeObject() {
        // Borrowed objects are released by their owner, never here.
        if ((mNativeObjectPointer != 0) && mNativeObjectOwned) {
            closeNative();
        }
        // Cleared in every case so isClosed() reports true afterwards and no path releases the
        // same object twice.
        mNativeObjectPointer = 0;
    }

    protected void throwIfNull(Object o, String s) throws IllegalArgumentException {
        if (o == null) {
            throw new IllegalArgumentException(s);
        }
    }

    protected void throwIfFalse(boolean b, String s) throws IllegalArgumentException {
        if (!b) {
            // Passing null makes throwIfNull throw IllegalArgumentException with message s in
            // every case.
            throwIfNull(null, s);
        }
    }

    protected void throwIfTrue(boolean b, String s) throws IllegalArgumentException {
        if (b) {
            throwIfNull(null, s);
        }
    }

    private native void closeNative();

    private native int getHeightNative();

    private native int getWidthNative();

    private native void rotateNative(RotationAngle rotationAngle);

    /**
     * Provides access to image description metadata
     *
     * @return the description payload associated with the thermal image
     */
    public native String getDescription();

    /**
     * Provides access to compass metadata parsed from the image
     *
     * @return the compass payload associated with the thermal image
     */
    public native CompassInformation getCompassInformation();

    /**
     * Sets compass metadata to the image
     *
     * @param compassInformation metadata to set to the image.
     */
    public native void setCompassInformation(CompassInformation compassInformation);

    /**
     * @return the GPS payload associated with the thermal image
     */
    public native GpsInformation getGpsInformation();

    /**
     * Sets GPS metadata to the image
     *
     * @param gpsInformation metadata to set to the image.
     */
    public native void setGpsInformation(GpsInformation gpsInformation);

    /**
     * @param description user defined string of image
     */
    public native void setDescription(String description);

    /**
     * @return the underlying JavaImageBuffer.
     * @deprecated Use ImageBuffer {@see com.zentetor.thermalsdk.image.ImageBuffer#with(Consumer)} instead.
     */
    @Deprecated
    public abstract JavaImageBuffer getImage();
}
