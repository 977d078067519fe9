// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): what turns thermal data into colour images.
package com.zentetor.thermalsdk.image;

public interface Colorizer {
    void update();
    ImageBuffer getImage();
    ImageBuffer getScaleImage();
    boolean isAutoScale();
    void setAutoScale(boolean enabled);
    ThermalValue getScaleRangeMin();
    ThermalValue getScaleRangeMax();
    boolean isRenderScale();
    void setRenderScale(boolean enabled);
    void close();
}
