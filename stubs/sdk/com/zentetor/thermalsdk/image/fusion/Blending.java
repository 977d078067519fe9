// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): blending settings of a fused image.
package com.zentetor.thermalsdk.image.fusion;

public class Blending {
    public final double level;
    public final com.zentetor.thermalsdk.image.ColorMode colorMode;

    public Blending(double level, com.zentetor.thermalsdk.image.ColorMode colorMode) {
        this.level = level;
        this.colorMode = colorMode;
    }
}
