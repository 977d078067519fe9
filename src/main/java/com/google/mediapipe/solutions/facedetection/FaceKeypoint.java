/*
 * Integer indices of the six face keypoints in a detection, grouped under an IntDef so lint can
 * check int arguments against these constants.
 */
package com.google.mediapipe.solutions.facedetection;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class FaceKeypoint {

  public static final int RIGHT_EYE = 0;
  public static final int LEFT_EYE = 1;
  public static final int NOSE_TIP = 2;
  public static final int MOUTH_CENTER = 3;
  public static final int RIGHT_EAR_TRAGION = 4;
  public static final int LEFT_EAR_TRAGION = 5;
  /**
   * This is the count of keypoints, one past the last valid index, not a keypoint itself.
   */
  public static final int NUM_KEY_POINTS = 6;

  @IntDef({
    RIGHT_EYE,
    LEFT_EYE,
    NOSE_TIP,
    MOUTH_CENTER,
    RIGHT_EAR_TRAGION,
    LEFT_EAR_TRAGION,
    NUM_KEY_POINTS
  })

  @Retention(RetentionPolicy.SOURCE)
  public @interface FaceKeypointType {}

  /**
   * Private constructor, since the class only holds constants.
   */
  private FaceKeypoint() {}
}
