// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): temperature units.
package com.zentetor.thermalsdk.image;

public enum TemperatureUnit {
    KELVIN, CELSIUS, FAHRENHEIT
}
