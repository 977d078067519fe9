// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): how a meter sensor measures.
package com.zentetor.thermalsdk.meterlink.model;

public enum SensorMeasureInfo {
    NONE, AC, DC
}
