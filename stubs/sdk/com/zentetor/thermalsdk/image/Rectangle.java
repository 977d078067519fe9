// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a pixel rectangle.
package com.zentetor.thermalsdk.image;

public class Rectangle {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
