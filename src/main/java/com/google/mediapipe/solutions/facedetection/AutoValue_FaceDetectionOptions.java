/*
 * Immutable holder for three face detection settings, made only through the nested Builder, whose
 * build() checks that every property was set before it calls the private constructor. Equality and
 * hashing use all three values, so this instance can equal any FaceDetectionOptions whose
 * accessors return the same values.
 */
package com.google.mediapipe.solutions.facedetection;

final class AutoValue_FaceDetectionOptions extends FaceDetectionOptions {

  private final boolean staticImageMode;
  private final int modelSelection;
  private final float minDetectionConfidence;

  /**
   * Private, so instances come only from Builder.build() after its missing-property check.
   */
  private AutoValue_FaceDetectionOptions(
      boolean staticImageMode,
      int modelSelection,
      float minDetectionConfidence) {
    this.staticImageMode = staticImageMode;
    this.modelSelection = modelSelection;
    this.minDetectionConfidence = minDetectionConfidence;
  }

  @Override
  public boolean staticImageMode() {
    return staticImageMode;
  }

  @Override
  public int modelSelection() {
    return modelSelection;
  }

  @Override
  public float minDetectionConfidence() {
    return minDetectionConfidence;
  }

  @Override
  public String toString() {
    return "FaceDetectionOptions{"
        + "staticImageMode=" + staticImageMode + ", "
        + "modelSelection=" + modelSelection + ", "
        + "minDetectionConfidence=" + minDetectionConfidence
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FaceDetectionOptions) {
      FaceDetectionOptions that = (FaceDetectionOptions) o;
      // Comparing the float by its bit pattern makes NaN equal to NaN and keeps 0.0f apart from
      // -0.0f, which matches what hashCode mixes in.
      return (this.staticImageMode == that.staticImageMode())
           && (this.modelSelection == that.modelSelection())
           && (Float.floatToIntBits(this.minDetectionConfidence) == Float.floatToIntBits(that.minDetectionConfidence()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing its hash; the boolean
    // maps to 1231 or 1237, the same values Boolean.hashCode uses.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= staticImageMode ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= modelSelection;
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(minDetectionConfidence);
    return h$;
  }

  static final class Builder extends FaceDetectionOptions.Builder {
    /**
     * Boxed types let null mean "never set", which build() relies on to report missing properties.
     */
    private Boolean staticImageMode;
    private Integer modelSelection;
    private Float minDetectionConfidence;
    Builder() {
    }
    @Override
    public FaceDetectionOptions.Builder setStaticImageMode(boolean staticImageMode) {
      this.staticImageMode = staticImageMode;
      return this;
    }
    @Override
    public FaceDetectionOptions.Builder setModelSelection(int modelSelection) {
      this.modelSelection = modelSelection;
      return this;
    }
    @Override
    public FaceDetectionOptions.Builder setMinDetectionConfidence(float minDetectionConfidence) {
      this.minDetectionConfidence = minDetectionConfidence;
      return this;
    }
    @Override
    public FaceDetectionOptions build() {
      // Names of unset properties are appended with a leading space, so a builder with only
      // modelSelection set throws "Missing required properties: staticImageMode
      // minDetectionConfidence".
      String missing = "";
      if (this.staticImageMode == null) {
        missing += " staticImageMode";
      }
      if (this.modelSelection == null) {
        missing += " modelSelection";
      }
      if (this.minDetectionConfidence == null) {
        missing += " minDetectionConfidence";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_FaceDetectionOptions(
          this.staticImageMode,
          this.modelSelection,
          this.minDetectionConfidence);
    }
  }

}
