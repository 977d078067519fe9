// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): which values a measurement computes.
package com.zentetor.thermalsdk.live.remote;

public enum MeasurementCalcMask {
    MIN, MAX, AVERAGE, AREA
}
