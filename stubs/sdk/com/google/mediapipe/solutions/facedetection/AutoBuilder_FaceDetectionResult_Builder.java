// Stand-in for the builder MediaPipe generates for FaceDetectionResult.
package com.google.mediapipe.solutions.facedetection;

import com.google.common.collect.ImmutableList;
import com.google.mediapipe.formats.proto.DetectionProto;
import com.google.mediapipe.framework.Packet;

import java.util.List;

final class AutoBuilder_FaceDetectionResult_Builder extends FaceDetectionResult.Builder {
    private List<DetectionProto.Detection> multiFaceDetections = ImmutableList.of();
    private long timestamp;
    private Packet imagePacket;

    @Override
    FaceDetectionResult.Builder setMultiFaceDetections(List<DetectionProto.Detection> value) {
        multiFaceDetections = value;
        return this;
    }

    @Override
    FaceDetectionResult.Builder setTimestamp(long value) {
        timestamp = value;
        return this;
    }

    @Override
    FaceDetectionResult.Builder setImagePacket(Packet value) {
        imagePacket = value;
        return this;
    }

    @Override
    FaceDetectionResult build() {
        return new FaceDetectionResult(ImmutableList.copyOf(multiFaceDetections), imagePacket, timestamp);
    }
}
