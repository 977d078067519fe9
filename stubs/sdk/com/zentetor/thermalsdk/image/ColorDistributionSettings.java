// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): settings of a colour distribution.
package com.zentetor.thermalsdk.image;

public class ColorDistributionSettings {
    protected static boolean floatCompare(float a, float b) {
        return Float.compare(a, b) == 0;
    }
}
