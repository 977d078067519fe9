// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): how an isotherm is blended.
package com.zentetor.thermalsdk.image.isotherms;

public enum BlendingMode {
    SOLID, TRANSPARENT
}
