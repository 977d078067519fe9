// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): kinds of isotherm.
package com.zentetor.thermalsdk.image.isotherms;

public enum IsothermType {
    ABOVE, BELOW, INTERVAL, HUMIDITY, INSULATION
}
