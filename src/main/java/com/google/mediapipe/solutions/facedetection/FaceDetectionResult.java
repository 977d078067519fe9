/*
 * Holds the faces found in one image as Detection protos, along with the image packet and
 * timestamp kept by ImageSolutionResult. Callers build it through builder(), whose setters map by
 * name onto the package-private constructor's parameters.
 */
package com.google.mediapipe.solutions.facedetection;

import com.google.auto.value.AutoBuilder;
import com.google.common.collect.ImmutableList;
import com.google.mediapipe.formats.proto.DetectionProto;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.solutioncore.ImageSolutionResult;

import java.util.List;

public class FaceDetectionResult extends ImageSolutionResult {

  private final ImmutableList<DetectionProto.Detection> multiFaceDetections;

  FaceDetectionResult(
      ImmutableList<DetectionProto.Detection> multiFaceDetections,
      Packet imagePacket,
      long timestamp) {
    // timestamp and imagePacket are fields inherited from ImageSolutionResult, set here instead of
    // through a superclass constructor.
    this.multiFaceDetections = multiFaceDetections;
    this.timestamp = timestamp;
    this.imagePacket = imagePacket;
  }

  public ImmutableList<DetectionProto.Detection> multiFaceDetections() {
    return multiFaceDetections;
  }

  public static Builder builder() {
    return new AutoBuilder_FaceDetectionResult_Builder();
  }

  @AutoBuilder
  public abstract static class Builder {
    /**
     * Accepts any List even though the constructor takes an ImmutableList; the builder converts
     * the list before construction.
     */
    abstract Builder setMultiFaceDetections(List<DetectionProto.Detection> value);
    abstract Builder setTimestamp(long value);
    abstract Builder setImagePacket(Packet value);
    abstract FaceDetectionResult build();
  }
}
