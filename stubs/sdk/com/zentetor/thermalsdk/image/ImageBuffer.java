// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a buffer of image pixels.
package com.zentetor.thermalsdk.image;

import com.zentetor.thermalsdk.utils.Consumer;

import java.nio.ByteBuffer;

public interface ImageBuffer {
    enum Format { ARGB_8888, RGBA_8888, RGB_888, BGR_888, THERMAL_RADIOMETRIC_KELVIN_X_100 }

    Format getFormat();
    byte[] getPixelBuffer();
    int getHeight();
    int getWidth();
    int getStride();
    void with(Consumer<ByteBuffer> consumer);
}
