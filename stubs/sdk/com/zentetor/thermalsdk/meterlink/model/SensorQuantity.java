// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): what a meter sensor measures.
package com.zentetor.thermalsdk.meterlink.model;

public enum SensorQuantity {
    NONE, TEMPERATURE, HUMIDITY, VOLTAGE, CURRENT, RESISTANCE
}
