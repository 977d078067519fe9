// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): how a histogram's scale is chosen.
package com.zentetor.thermalsdk.image.measurements;

public enum HistogramScaleType {
    AUTO,
    MANUAL
}
