// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): image rotation steps.
package com.zentetor.thermalsdk.image;

public enum RotationAngle {
    ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270
}
