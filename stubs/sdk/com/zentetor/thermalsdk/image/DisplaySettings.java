// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): display settings stored in an image.
package com.zentetor.thermalsdk.image;

public class DisplaySettings {
    public final float zoomFactor;
    public final int zoomPanX;
    public final int zoomPanY;

    public DisplaySettings(float zoomFactor, int zoomPanX, int zoomPanY) {
        this.zoomFactor = zoomFactor;
        this.zoomPanX = zoomPanX;
        this.zoomPanY = zoomPanY;
    }
}
