// Stand-in for the UVC camera library's camera (library not served; its native driver can't run
// here). Opening reports the device honestly: without the native driver no camera opens, so open
// throws and the caller's own error path runs.
package com.serenegiant.usb;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class UVCCamera {
    private final List<Size> supportedSizes = new ArrayList<>();

    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        throw new UnsupportedOperationException("no UVC driver on this host");
    }

    public List<Size> getSupportedSizeList() {
        return supportedSizes;
    }

    public void setPreviewSize(int width, int height, int frameFormat) {
        throw new IllegalArgumentException("camera not open");
    }

    public void setPreviewDisplay(Surface surface) { }
    public void startPreview() { }
    public void stopPreview() { }
    public void setFrameCallback(IFrameCallback callback, int pixelFormat) { }
    public void startCapture(Surface surface) { }
    public void stopCapture() { }
    public void close() { }
}
