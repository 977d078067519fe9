// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): an isotherm colour given as red, green and blue.
package com.zentetor.thermalsdk.image.isotherms;

public class CustomColor {
    public final int red;
    public final int green;
    public final int blue;

    public CustomColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
