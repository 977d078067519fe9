// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): what receives a visual channel's frames.
package com.zentetor.thermalsdk.live.connectivity;

import java.nio.ByteBuffer;

public interface VisualChannelListener {
    void onVisualDataReceived(int imageFormat, int width, int height, int frameBytesPerPixel, ByteBuffer imageData, int imageDataLength,
                              int frameBytesPerRadiometryPixel, ByteBuffer radiometryData, int radiometryDataLength, int frameBytesPerVisualPixel,
                              ByteBuffer visualData, long timestampUs);
}
