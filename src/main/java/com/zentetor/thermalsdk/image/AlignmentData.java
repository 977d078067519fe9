/*
 * Holds one alignment record as six mutable fields: width, height, integer pan offsets in x and y,
 * and float rotation and zoom, each with a plain getter and setter.
 */
package com.zentetor.thermalsdk.image;

class AlignmentData {
	/**
	 * Fields start at zero, and no setter checks ranges, so negative sizes or a zero zoom are
	 * stored as given.
	 */
	private int mWidth;
	private int mHeight;
	private int mPanX;
	private int mPanY;
	private float mRotation;
	private float mZoom;

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public int getPanX() {
		return mPanX;
	}

	public void setPanX(int mPanX) {
		this.mPanX = mPanX;
	}

	public int getPanY() {
		return mPanY;
	}

	public void setPanY(int mPanY) {
		this.mPanY = mPanY;
	}

	public float getRotation() {
		return mRotation;
	}

	public void setRotation(float mRotation) {
		this.mRotation = mRotation;
	}

	public float getZoom() {
		return mZoom;
	}

	public void setZoom(float mZoom) {
		this.mZoom = mZoom;
	}
	
	@Override
	public String toString() {
		return "AlignmentData [mWidth=" + mWidth + ", mHeight="
				+ mHeight + ", mPanX=" + mPanX + ", mPanY=" + mPanY
				+ ", mRotation=" + mRotation + ", mZoom=" + mZoom + "]";
	}
}
