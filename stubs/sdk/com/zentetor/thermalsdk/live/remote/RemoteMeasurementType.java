// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): kinds of measurement on the camera.
package com.zentetor.thermalsdk.live.remote;

public enum RemoteMeasurementType {
    SPOT, RECTANGLE, CIRCLE, LINE
}
