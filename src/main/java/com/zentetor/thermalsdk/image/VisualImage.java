/*
 * Holds a visual image's bitmap and its alignment data, returning the bitmap's buffer as the image
 * and the alignment data through a package-private getter and setter.
 */
package com.zentetor.thermalsdk.image;

/**
 * Visual data within a thermal image file
 *
 *
 * @hide
 */
final class VisualImage extends ImageBase {
    private static final String TAG = "VisualImage";

    private Bitmap mImage;
    private AlignmentData mAlignmentData;

    @Override
    public JavaImageBuffer getImage() {
        return (JavaImageBuffer)mImage.getBuffer();
    }

    AlignmentData getAlignmentData() {
        return mAlignmentData;
    }

    /**
     * Replaces the stored alignment data; passing null clears it, so getAlignmentData then returns
     * null.
     */
    void setAlignmentData(AlignmentData alignmentData) {
        mAlignmentData = alignmentData;
    }


}
