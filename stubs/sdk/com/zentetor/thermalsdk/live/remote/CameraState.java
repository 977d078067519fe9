// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): what the camera is doing.
package com.zentetor.thermalsdk.live.remote;

public enum CameraState {
    NOT_READY, COOLING, READY
}
