// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a measurement that can be moved.
package com.zentetor.thermalsdk.image.measurements;

import com.zentetor.thermalsdk.image.Point;

public abstract class MeasurementShapeMovable extends MeasurementShape {
    public abstract void moveTo(Point position) throws MeasurementException, IllegalArgumentException;

    public abstract void offset(int offsetX, int offsetY) throws MeasurementException, IllegalArgumentException;
}
