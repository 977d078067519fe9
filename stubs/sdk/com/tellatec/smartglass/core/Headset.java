// Stand-in for the Tellatec SDK's connected headset (a device): its cameras, torch and laser.
package com.tellatec.smartglass.core;

public interface Headset {
    String[] getCameraIdList();
    void setTorchMode(boolean enabled);
    void setLaserPointer(boolean enabled);
}
