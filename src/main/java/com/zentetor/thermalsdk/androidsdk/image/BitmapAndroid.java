/*
 * Wraps an Android bitmap as the SDK's Bitmap type. It either wraps an existing
 * android.graphics.Bitmap or allocates a new mutable ARGB_8888 one. The buffer-based factory sizes
 * the bitmap from the ImageBuffer and copies the buffer's pixels into it. The size-based factory
 * allocates an empty bitmap with no buffer attached. The size getters read the wrapped bitmap, so
 * they rely on it still being set, and recycle clears both the bitmap and the buffer.
 */
package com.zentetor.thermalsdk.androidsdk.image;

import com.zentetor.thermalsdk.image.Bitmap;
import com.zentetor.thermalsdk.image.ImageBuffer;

/**
 * Android Bitmap implementation for the Bitmap class
 */
public class BitmapAndroid extends Bitmap<android.graphics.Bitmap> {
    private BitmapAndroid(android.graphics.Bitmap bitmap,
                          ImageBuffer imageBuffer) {
        super(bitmap, imageBuffer);
    }

    private BitmapAndroid(ImageBuffer imageBuffer) {
        super(imageBuffer);
    }

    public BitmapAndroid(android.graphics.Bitmap bitmap) {
        super(bitmap);
    }

    /**
     * Allocates and fills the bitmap right after construction, so the returned object already
     * holds the pixel data copied from the buffer.
     */
    public static BitmapAndroid createBitmap(ImageBuffer imageBuffer) {
        BitmapAndroid bitmap = new BitmapAndroid(imageBuffer);
        bitmap.allocateBitmap();
        return bitmap;
    }

    public static BitmapAndroid createBitmap(int width, int height, ImageBuffer.Format format) {
        // Only negative sizes and a null format are rejected here, so a width or height of zero
        // passes this check.
        if (width < 0 || height < 0 || format == null) {
            throw new IllegalArgumentException("Can't create Bitmap with a height:" + height + " width:" +
                    width + " and config:" + format);
        }

        // No buffer is attached, so getBuffer returns null for bitmaps made this way.
        BitmapAndroid bitmap = new BitmapAndroid(null,null);
        bitmap.allocateBitmap(width, height, format);
        return bitmap;
    }

    @Override
    public int getWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public long getAllocationByteCount() {
        return mBitmap.getAllocationByteCount();
    }

    @Override
    public void recycle() {
        // The guard lets recycle be called more than once, and mImageBuffer is dropped in either
        // case.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mImageBuffer = null;
    }

    @Override
    public android.graphics.Bitmap getBitMap() {
        return mBitmap;
    }

    @Override
    public ImageBuffer getBuffer() {
        return mImageBuffer;
    }

    @Override
    protected void allocateBitmap() {
        // The format is always RGBA_8888 here, whatever the buffer's own format, because that is
        // the only format handled below.
        allocateBitmap(mImageBuffer.getWidth(), mImageBuffer.getHeight(), ImageBuffer.Format.RGBA_8888);
        // copyPixelsFromBuffer copies raw bytes in order at four bytes per pixel, so a 4 by 2
        // buffer must supply 4*2*4 = 32 bytes.
        mImageBuffer.with(buffer -> mBitmap.copyPixelsFromBuffer(buffer));
    }

    @Override
    protected void allocateBitmap(int width, int height, ImageBuffer.Format format) {
        switch (format) {
            case RGBA_8888:
                // The final argument asks for a mutable bitmap, and ARGB_8888 stores four bytes
                // per pixel to match the RGBA_8888 layout.
                mBitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888, true);
                break;
            default:
                // Any other format fails with an unchecked exception before a bitmap is assigned.
                throw new RuntimeException("Unsupported ImageBuffer.Format=" + format.name());
        }
    }
}
