// Stand-in for the video platform's capturer base: the app's capturers hand their frames to the
// provide*Frame methods, which count them and keep the last frame's size, format and brightness
// (no encoder).
package com.opentok.android;

import java.nio.ByteBuffer;

public abstract class BaseVideoCapturer {
    public static final int NV21 = 1;
    public static final int ARGB = 2;
    public static final int YUV420P = 3;
    public static final int NV12 = 4;
    public static final int YUY2 = 5;
    public static final int UYVY = 6;
    public static final int BGRA = 7;
    public static final int RGB = 8;
    public static final int MJPEG = 9;

    public enum VideoContentHint { NONE, MOTION, DETAIL, TEXT }

    public static class CaptureSettings {
        public int format;
        public int width;
        public int height;
        public int fps;
        public int expectedDelay;
    }

    public interface CaptureSwitch {
        void cycleCamera();
        int getCameraIndex();
        void swapCamera(int cameraIndex);
    }

    private VideoContentHint videoContentHint = VideoContentHint.NONE;
    private int framesProvided;
    private int lastWidth;
    private int lastHeight;
    private int lastFormat;
    private byte[] lastLuma;

    public abstract void init();
    public abstract int startCapture();
    public abstract int stopCapture();
    public abstract void destroy();
    public abstract boolean isCaptureStarted();
    public abstract CaptureSettings getCaptureSettings();
    public abstract void onPause();
    public abstract void onResume();

    public VideoContentHint getVideoContentHint() {
        return videoContentHint;
    }

    public void setVideoContentHint(VideoContentHint hint) {
        videoContentHint = hint;
    }

    private synchronized void frame(int format, int width, int height, byte[] luma) {
        framesProvided++;
        lastLuma = luma;
        lastFormat = format;
        lastWidth = width;
        lastHeight = height;
    }

    public void provideByteArrayFrame(byte[] data, int format, int width, int height, int rotation, boolean mirrorX) {
        // NV21 begins with the frame's brightness, one byte a pixel
        frame(format, width, height, format == NV21 ? java.util.Arrays.copyOf(data, width * height) : null);
    }

    public void provideIntArrayFrame(int[] data, int format, int width, int height, int rotation, boolean mirrorX) {
        byte[] luma = format == ARGB ? new byte[width * height] : null;
        for (int i = 0; luma != null && i < luma.length; i++) {
            luma[i] = (byte) ((((data[i] >> 16) & 0xFF) * 299 + ((data[i] >> 8) & 0xFF) * 587 + (data[i] & 0xFF) * 114) / 1000);
        }
        frame(format, width, height, luma);
    }

    public void provideBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, boolean mirrorX) {
        frame(format, width, height, null);
    }

    public void provideBufferFramePlanar(ByteBuffer y, ByteBuffer u, ByteBuffer v, int yPixelStride, int yRowStride,
                                         int uPixelStride, int uRowStride, int vPixelStride, int vRowStride,
                                         int width, int height, int rotation, boolean mirrorX) {
        byte[] luma = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) luma[row * width + col] = y.get(row * yRowStride + col * yPixelStride);
        }
        frame(YUV420P, width, height, luma);
    }

    public synchronized int getFramesProvided() {
        return framesProvided;
    }

    /** The last frame's brightness, one byte a pixel row by row, or null if its format isn't read. */
    public synchronized byte[] getLastFrameLuma() {
        return lastLuma;
    }

    public synchronized int[] getLastFrameInfo() {
        return new int[]{lastFormat, lastWidth, lastHeight};
    }
}
