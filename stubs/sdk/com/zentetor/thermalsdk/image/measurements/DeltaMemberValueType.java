// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): which value of a measurement a delta uses.
package com.zentetor.thermalsdk.image.measurements;

public enum DeltaMemberValueType {
    MIN, MAX, AVERAGE, SPOT
}
