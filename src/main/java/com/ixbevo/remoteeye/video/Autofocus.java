/*
 * Picks the best supported focus mode for a legacy Camera, preferring continuous picture, then
 * continuous video, then auto, and applies it. In auto mode one focus pass is triggered right
 * away.
 */
package com.ixbevo.remoteeye.video;

import android.hardware.Camera;

import java.util.List;

public class Autofocus {
    Camera camera;

    public Autofocus(Camera camera) {
        this.camera = camera;
    }

    /**
     * Setting focus mode to continuous, falling back to auto
     */
    public void setAutofocusMode() {
        String focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        if(!camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            if (camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else {
                focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            }
        }
        try {
            Camera.Parameters params = camera.getParameters();
            params.setFocusMode(focusMode);
            camera.setParameters(params);
            // Continuous modes focus on their own; auto focuses only on request, so one pass is
            // started, with no callback for the result.
            if(focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                camera.autoFocus(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
