// Stand-in for the UVC camera library's camera (library not served; a USB camera is a device and
// its native driver can't run here). A plain camera: it opens with the control block of a
// permitted USB device, lists 640x480 and 1280x720, takes a listed preview size and refuses another,
// and while capturing hands each frame the host gives (NV21 at the preview size) to the frame
// callback.
package com.serenegiant.usb;

import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UVCCamera {
    private final List<Size> supportedSizes = new ArrayList<>(Arrays.asList(new Size(640, 480), new Size(1280, 720)));
    private USBMonitor.UsbControlBlock ctrlBlock;
    private Size previewSize;
    private int frameFormat;
    private IFrameCallback frameCallback;
    private int pixelFormat;
    private boolean previewing;
    private boolean capturing;

    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null) throw new IllegalArgumentException("no USB device to open");
        this.ctrlBlock = ctrlBlock;
    }

    public List<Size> getSupportedSizeList() {
        return supportedSizes;
    }

    public void setPreviewSize(int width, int height, int frameFormat) {
        if (ctrlBlock == null) throw new IllegalStateException("camera not open");
        for (Size size : supportedSizes) {
            if (size.width == width && size.height == height) {
                previewSize = size;
                this.frameFormat = frameFormat;
                return;
            }
        }
        throw new IllegalArgumentException("unsupported preview size " + width + "x" + height);
    }

    public void setPreviewDisplay(Surface surface) { }

    public void startPreview() {
        if (ctrlBlock == null || previewSize == null) throw new IllegalStateException("camera not open or no preview size");
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        frameCallback = callback;
        this.pixelFormat = pixelFormat;
    }

    public void startCapture(Surface surface) {
        if (!previewing) throw new IllegalStateException("preview not started");
        capturing = true;
    }

    public void stopCapture() {
        capturing = false;
    }

    public void close() {
        stopCapture();
        stopPreview();
        ctrlBlock = null;
    }

    /** The size frames come in, or null before a preview size is set. */
    public Size getPreviewSize() {
        return previewSize;
    }

    /** The host's camera sees a frame (NV21 at the preview size): it reaches the frame callback while capturing. */
    public void deliverFrame(byte[] nv21) {
        IFrameCallback callback = frameCallback;
        if (!capturing || callback == null) return;
        if (nv21.length != previewSize.width * previewSize.height * 3 / 2) throw new IllegalArgumentException("not an NV21 frame of " + previewSize);
        ByteBuffer frame = ByteBuffer.allocateDirect(nv21.length);
        frame.put(nv21);
        callback.onFrame(frame);
    }
}
