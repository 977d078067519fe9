package com.zentetor.thermalsdk.image;

/**
 * Base class for adapters wrapping a platform bitmap together with its {@link ImageBuffer}.
 *
 * @param <T> The type of the wrapped platform bitmap
 */
public abstract class Bitmap<T> {
	/**
	 * Either field can be null. The bitmap-only constructor leaves the buffer null, and the
	 * buffer-only constructor leaves the bitmap null until a subclass allocates it.
	 */
	protected ImageBuffer mImageBuffer;
	protected T mBitmap;

	protected Bitmap(T bitmap, ImageBuffer imageBuffer) {
		this.mBitmap=bitmap;
		this.mImageBuffer = imageBuffer;
	}

	public Bitmap(T bitmap) {
		this(bitmap, null);
	}

	protected Bitmap(ImageBuffer imageBuffer) {
		this.mBitmap = null;
		this.mImageBuffer = imageBuffer;
	}

	public T getBitMap(){
		return mBitmap;
	}

	public ImageBuffer getBuffer(){
		return mImageBuffer;
	}

	/**
	 * Subclasses create mBitmap here, either using the buffer's own size and format or using the
	 * given ones.
	 */
	protected abstract void allocateBitmap();

	protected abstract void allocateBitmap(int width, int height, ImageBuffer.Format format);

	/**
	 * @return number of bytes allocated for the bitmap
	 */
	public abstract long getAllocationByteCount();

	/**
	 * @return bitmap height
	 */
	public abstract int getHeight();

	/**
	 * @return bitmap width
	 */
	public abstract int getWidth();

	public abstract void recycle();
}
