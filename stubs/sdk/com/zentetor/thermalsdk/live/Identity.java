// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a camera found by discovery.
package com.zentetor.thermalsdk.live;

import java.util.Objects;

public class Identity {
    public final CommunicationInterface communicationInterface;
    public final CameraType cameraType;
    public final String deviceId;
    public final IpSettings ipSettings;

    public Identity(CommunicationInterface communicationInterface, CameraType cameraType, String deviceId, IpSettings ipSettings) {
        this.communicationInterface = communicationInterface;
        this.cameraType = cameraType;
        this.deviceId = deviceId;
        this.ipSettings = ipSettings;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Identity)) return false;
        Identity other = (Identity) o;
        return communicationInterface == other.communicationInterface && Objects.equals(deviceId, other.deviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(communicationInterface, deviceId);
    }

    @Override
    public String toString() {
        return "Identity{" + communicationInterface + ", " + cameraType + ", " + deviceId + "}";
    }
}
