// Stand-in for the Tellatec SDK's camera support (a device SDK): a camera input's size and format.
package com.tellatec.smartglass.support.camera2.params;

public abstract class InputConfiguration {
    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getFormat();
}
