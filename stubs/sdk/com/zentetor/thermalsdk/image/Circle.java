// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a measurement circle.
package com.zentetor.thermalsdk.image;

public class Circle {
    public final Point center;
    public final int radius;

    public Circle(Point center, int radius) {
        this.center = center;
        this.radius = radius;
    }
}
