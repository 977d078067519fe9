// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): extra information of a meter reading.
package com.zentetor.thermalsdk.meterlink.model;

public enum SensorAuxInfo {
    NONE, MIN, MAX, AVERAGE
}
