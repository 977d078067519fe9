/*
 * Immutable width, height and format triple implementing the library's InputConfiguration,
 * convertible to the Android camera2 InputConfiguration with the same values. Equality reads the
 * other object's values through the base type's getters, so it can match any InputConfiguration
 * subclass with equal width, height and format. toString prints all three values as plain
 * integers.
 */
package com.tellatec.smartglass.support.camera2.internal.impl.params;

import com.tellatec.smartglass.support.camera2.params.InputConfiguration;

public final class InputConfigurationImpl extends InputConfiguration {
    private final int mFormat;
    private final int mHeight;
    private final int mWidth;

    public InputConfigurationImpl(int w, int h, int format) {
        this.mWidth = w;
        this.mHeight = h;
        this.mFormat = format;
    }

    @Override // com.tellatec.smartglass.support.camera2.params.InputConfiguration
    public boolean equals(Object rhs) {
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if (!(rhs instanceof InputConfiguration)) {
            return false;
        }
        InputConfiguration other = (InputConfiguration) rhs;
        if (other.getWidth() == this.mWidth && other.getHeight() == this.mHeight && other.getFormat() == this.mFormat) {
            return true;
        }
        return false;
    }

    @Override // com.tellatec.smartglass.support.camera2.params.InputConfiguration
    public int getWidth() {
        return this.mWidth;
    }

    @Override // com.tellatec.smartglass.support.camera2.params.InputConfiguration
    public int getHeight() {
        return this.mHeight;
    }

    @Override // com.tellatec.smartglass.support.camera2.params.InputConfiguration
    public int getFormat() {
        return this.mFormat;
    }

    @Override // com.tellatec.smartglass.support.camera2.params.InputConfiguration
    public String toString() {
        return String.format("InputConfiguration(w:%d, h:%d, format:%d)", Integer.valueOf(this.mWidth), Integer.valueOf(this.mHeight), Integer.valueOf(this.mFormat));
    }

    public android.hardware.camera2.params.InputConfiguration toAndroid() {
        // Builds a new Android object on each call from the three stored values.
        return new android.hardware.camera2.params.InputConfiguration(getWidth(), getHeight(), getFormat());
    }
}
