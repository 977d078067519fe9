// Stand-in for the video platform's capturer base: the app's capturers hand their frames to the
// provide*Frame methods, which count them and keep the last frame's size and format (no encoder).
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

    private synchronized void frame(int format, int width, int height) {
        framesProvided++;
        lastFormat = format;
        lastWidth = width;
        lastHeight = height;
    }

    public void provideByteArrayFrame(byte[] data, int format, int width, int height, int rotation, boolean mirrorX) {
        frame(format, width, height);
    }

    public void provideIntArrayFrame(int[] data, int format, int width, int height, int rotation, boolean mirrorX) {
        frame(format, width, height);
    }

    public void provideBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, boolean mirrorX) {
        frame(format, width, height);
    }

    public void provideBufferFramePlanar(ByteBuffer y, ByteBuffer u, ByteBuffer v, int yPixelStride, int yRowStride,
                                         int uPixelStride, int uRowStride, int vPixelStride, int vRowStride,
                                         int width, int height, int rotation, boolean mirrorX) {
        frame(YUV420P, width, height);
    }

    public synchronized int getFramesProvided() {
        return framesProvided;
    }

    public synchronized int[] getLastFrameInfo() {
        return new int[]{lastFormat, lastWidth, lastHeight};
    }
}
