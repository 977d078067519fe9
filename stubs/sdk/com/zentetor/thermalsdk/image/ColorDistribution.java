// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): how colours spread over the temperature range.
package com.zentetor.thermalsdk.image;

public enum ColorDistribution {
    TEMPERATURE_LINEAR, HISTOGRAM_EQUALIZATION, SIGNAL_LINEAR, PLATEAU_HISTOGRAM_EQUALIZATION, DDE, ENTROPY, ADE, FSX
}
