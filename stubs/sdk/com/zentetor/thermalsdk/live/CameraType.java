// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): camera families.
package com.zentetor.thermalsdk.live;

public enum CameraType {
    GENERIC, FLIR_ONE, LEPTON
}
