/*
 * Maps integrated-camera error conditions to ErrorCode values and readable messages through one
 * lazily created category instance. createErrorCode turns an enum constant into its ordinal, and
 * getMessage(int) turns that ordinal back into the constant to pick the text.
 */
package com.zentetor.thermalsdk.androidsdk.live.connectivity.integrated;

import androidx.annotation.NonNull;

import com.zentetor.thermalsdk.ErrorCategory;
import com.zentetor.thermalsdk.ErrorCode;

final class IntegratedCameraErrorCategory extends ErrorCategory {
    @SuppressWarnings("unused,RedundantSuppression")
    public enum Errc{
        /**
         * The ordinal is the numeric code, so adding or reordering constants changes the codes
         * already handed out.
         */
        OK,                         //0
        CANT_ACCESS_VISUAL_CAMERA,  //1
    }

    private static IntegratedCameraErrorCategory singletonInstance = null;

    private IntegratedCameraErrorCategory() { }

    private static IntegratedCameraErrorCategory getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new IntegratedCameraErrorCategory();
        }
        return singletonInstance;
    }

    @NonNull
    @Override
    protected String getMessage(int condition) {
        // The condition must be a valid Errc ordinal, 0 or 1. Any other value makes this array
        // index throw before the switch runs.
        Errc codeEnum = Errc.values()[condition];
        return getMessage(codeEnum);
    }

    @NonNull
    private String getMessage(@NonNull Errc condition) {
        switch (condition) {
            case OK:
                return "";
            case CANT_ACCESS_VISUAL_CAMERA:
                return "Unable to access visual camera.";
            default:
                return "Unknown error";
        }
    }

    public static ErrorCode createErrorCode(@NonNull Errc condition) {
        return IntegratedCameraErrorCategory.getInstance().createErrorCode(condition.ordinal());
    }
}
