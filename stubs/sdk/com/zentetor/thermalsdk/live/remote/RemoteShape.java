// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a measurement on the camera, known by its id.
package com.zentetor.thermalsdk.live.remote;

public abstract class RemoteShape {
    int id;

    protected RemoteShape() {
    }

    protected abstract RemoteMeasurementType getType();
}
