package com.zentetor.thermalsdk.live.connectivity;

import java.nio.ByteBuffer;

/**
 * Interface to the Cpp Channel Listener
 */
final class CppVisualChannelListener implements VisualChannelListener {

    /**
     * Handle of the native listener. It is 0 once finalize has deleted it.
     */
    private long mNativeInstance;

    private CppVisualChannelListener(long nativeInstance) {
        this.mNativeInstance = nativeInstance;
    }

    /**
     * Raw data callback.
     * Called when data has arrived.
     * <p>
     * @param imageFormat                   Public Image Format
     * @param width                         Width of the frame
     * @param height                        Height of the frame
     * @param uFrameBytesPerPixel           number of bytes per pixels
     * @param uInputImageData               Image Data
     * @param uImageDataLength              Length of Image Data
     * @param uFrameBytesPerRadiometryPixel number of bytes per radiometry pixel
     * @param uInputRadiometryData          Radiometry Data
     * @param uRadiometryDataLength         Length of the Radiometry data
     * @param uFrameBytesPerVisualPixel     number of bytes per visual pixel
     * @param uInputVisualData              Visual Data
     * @param timestampUs                   Timestamp of the data
     */
    @Override
    public void onVisualDataReceived( int imageFormat, int width, int height, int uFrameBytesPerPixel, ByteBuffer uInputImageData, int uImageDataLength,
                                      int uFrameBytesPerRadiometryPixel, ByteBuffer uInputRadiometryData, int uRadiometryDataLength, int uFrameBytesPerVisualPixel,  ByteBuffer uInputVisualData,
                                       long timestampUs) {
        // This check makes a call after deletion fail in Java rather than hand a zero handle to
        // native code.
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling onVisualDataReceived");
        }
        // All twelve arguments pass through unchanged, in the order of the native signature. The
        // buffers and their stated lengths are not compared here, so keeping them consistent is up
        // to the caller.
        nativeOnVisualDataReceived(mNativeInstance, imageFormat, width, height, uFrameBytesPerPixel, uInputImageData,  uImageDataLength,
                uFrameBytesPerRadiometryPixel, uInputRadiometryData, uRadiometryDataLength, uFrameBytesPerVisualPixel, uInputVisualData, timestampUs);
    }


    private static native void nativeOnVisualDataReceived(long object, int imageFormat, int width, int height, int uFrameBytesPerPixel, ByteBuffer uInputImageData, int uImageDataLength,
    int uFrameBytesPerRadiometryPixel, ByteBuffer uInputRadiometryData, int uRadiometryDataLength, int uFrameBytesPerVisualPixel, ByteBuffer uInputVisualData, long timestampUs);

    @Override
    protected void finalize() {
        // The handle is cleared after the delete so the native object is freed at most once.
        if (mNativeInstance != 0) {
            nativeDelete(mNativeInstance);
            mNativeInstance = 0;
        }
    }

    private static native void nativeDelete(long nativeInstance);
}
