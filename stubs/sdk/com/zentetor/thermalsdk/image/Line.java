// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a measurement line.
package com.zentetor.thermalsdk.image;

public class Line {
    public final Point start;
    public final Point end;

    public Line(Point start, Point end) {
        this.start = start;
        this.end = end;
    }
}
