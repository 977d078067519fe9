// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): the size of a measured area.
package com.zentetor.thermalsdk.image.measurements;

public class AreaDimensions {
    public final double area;

    public AreaDimensions(double area) {
        this.area = area;
    }
}
