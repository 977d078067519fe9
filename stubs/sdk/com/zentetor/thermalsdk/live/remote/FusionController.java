// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): the camera's fusion settings.
package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;

public class FusionController {
    private double distance;

    /** Distance to the object, used to align the thermal and visual images. */
    public final Property<Double> distance() {
        return new Property<Double>() {
            @Override
            public ErrorCode setSync(Double value) {
                distance = value;
                return null;
            }
        };
    }
}
