// Stand-in for the video platform's camera publisher and its builder.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {
    public enum CameraCaptureResolution { LOW, MEDIUM, HIGH, HIGH_1080P }

    public enum CameraCaptureFrameRate { FPS_30, FPS_15, FPS_7, FPS_1 }

    public static class Builder {
        private final Context context;
        private String name;
        private BaseVideoCapturer capturer;
        private CameraCaptureResolution resolution = CameraCaptureResolution.MEDIUM;
        private CameraCaptureFrameRate frameRate = CameraCaptureFrameRate.FPS_30;
        private boolean audioFallbackEnabled = true;

        public Builder(Context context) { this.context = context; }
        public Builder name(String name) { this.name = name; return this; }
        public Builder capturer(BaseVideoCapturer capturer) { this.capturer = capturer; return this; }
        public Builder resolution(CameraCaptureResolution resolution) { this.resolution = resolution; return this; }
        public Builder frameRate(CameraCaptureFrameRate frameRate) { this.frameRate = frameRate; return this; }
        public Builder publisherAudioFallbackEnabled(boolean enabled) { this.audioFallbackEnabled = enabled; return this; }

        public Publisher build() {
            Publisher publisher = new Publisher(context, name, capturer, resolution, frameRate);
            publisher.setAudioFallbackEnabled(audioFallbackEnabled);
            return publisher;
        }
    }

    private final CameraCaptureResolution resolution;
    private final CameraCaptureFrameRate frameRate;

    private Publisher(Context context, String name, BaseVideoCapturer capturer,
                      CameraCaptureResolution resolution, CameraCaptureFrameRate frameRate) {
        super(context, name, capturer);
        this.resolution = resolution;
        this.frameRate = frameRate;
    }

    public CameraCaptureResolution getResolution() { return resolution; }
    public CameraCaptureFrameRate getFrameRate() { return frameRate; }

    public void startPreview() { }
}
