// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a colour palette, known by its name.
package com.zentetor.thermalsdk.image.palettes;

public class Palette {
    public final String name;

    public Palette(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
