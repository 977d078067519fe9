// Stand-in for MediaPipe's face detection options; the first commit's AutoValue class implements it.
package com.google.mediapipe.solutions.facedetection;

public abstract class FaceDetectionOptions {
    public abstract boolean staticImageMode();
    public abstract int modelSelection();
    public abstract float minDetectionConfidence();

    public static Builder builder() {
        return new AutoValue_FaceDetectionOptions.Builder();
    }

    public abstract static class Builder {
        public abstract Builder setStaticImageMode(boolean value);
        public abstract Builder setModelSelection(int value);
        public abstract Builder setMinDetectionConfidence(float value);
        public abstract FaceDetectionOptions build();
    }
}
