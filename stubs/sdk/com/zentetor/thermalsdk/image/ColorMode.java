// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): how the visual image is coloured in fusion.
package com.zentetor.thermalsdk.image;

public enum ColorMode {
    COLOR, BLACK_AND_WHITE
}
