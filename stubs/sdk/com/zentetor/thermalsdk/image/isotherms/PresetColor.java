// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): isotherm preset colours.
package com.zentetor.thermalsdk.image.isotherms;

public enum PresetColor {
    RED, GREEN, BLUE, YELLOW, WHITE, BLACK
}
