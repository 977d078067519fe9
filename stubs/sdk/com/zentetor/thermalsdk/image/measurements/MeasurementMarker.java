// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a measurement with hot and cold markers, values and an area.
package com.zentetor.thermalsdk.image.measurements;

import com.zentetor.thermalsdk.image.Point;
import com.zentetor.thermalsdk.image.ThermalValue;

public interface MeasurementMarker {
    Point getMinMarkerPosition();
    boolean getMinMarker();
    void setMinMarker(boolean visible) throws MeasurementException;
    Point getMaxMarkerPosition();
    boolean getMaxMarker();
    void setMaxMarker(boolean visible) throws MeasurementException;
    ThermalValue getAvgValue();
    ThermalValue getMinValue();
    ThermalValue getMaxValue();
    boolean getAvgCalc();
    void setAvgCalc(boolean calculation) throws MeasurementException;
    boolean getMinCalc();
    void setMinCalc(boolean calculation) throws MeasurementException;
    boolean getMaxCalc();
    void setMaxCalc(boolean calculation) throws MeasurementException;
    AreaDimensions getAreaDimensions();
    boolean getAreaCalc();
    void setAreaCalc(boolean calculation);
}
