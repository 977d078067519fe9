// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): the camera's fusion settings.
package com.zentetor.thermalsdk.live.remote;

public class FusionController {
    /** Distance to the object, used to align the thermal and visual images. */
    public final Property<Double> distance() {
        return new Property<>();
    }
}
