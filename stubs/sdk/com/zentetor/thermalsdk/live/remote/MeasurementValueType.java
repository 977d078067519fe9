// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): which value of a measurement is read.
package com.zentetor.thermalsdk.live.remote;

public enum MeasurementValueType {
    MIN, MAX, AVERAGE
}
