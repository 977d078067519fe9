// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a pixel position.
package com.zentetor.thermalsdk.image;

public class Point {
    public final int x;
    public final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
