// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): how thermal and visual images are fused.
package com.zentetor.thermalsdk.image.fusion;

public enum FusionMode {
    IR_MODE, VISUAL_MODE, BLENDING, MSX, THERMAL_FUSION, PICTURE_IN_PICTURE, COLOR_NIGHT_VISION
}
