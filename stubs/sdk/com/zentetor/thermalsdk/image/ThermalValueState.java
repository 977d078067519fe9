// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): how a measured value was obtained.
package com.zentetor.thermalsdk.image;

public enum ThermalValueState {
    OK, INVALID, OUTSIDE_RANGE, UNRELIABLE
}
