// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): distance units.
package com.zentetor.thermalsdk.image;

public enum DistanceUnit {
    METER, FEET
}
