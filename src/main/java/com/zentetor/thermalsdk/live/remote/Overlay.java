package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.live.Camera;

/**
 * This 'controller' provides the possibility to configure how the standard overlays displayed for the camera image.
 * For more things regarding overlays, see {@link PaletteController} for controlling the color palette.
 * For measurements, one can use {@link MeasurementsController}
 */
public final class Overlay {
    // Owning camera.
    @SuppressWarnings({"unused"})
    private Camera mCamera;

    /**
     * Private, so no other Java class can construct an Overlay.
     */
    private Overlay() {}

    /**
     * Control whether the overlay image should be hidden, or not.
     */
    public final Property<Boolean> hide() {
        return new PropertyNonsubscribable<Boolean>() {
            public boolean isAvailable() {
                return nativeHideIsAvailable();
            }

            public void get(OnReceived<Boolean> onReceived, OnRemoteError onError) {
                nativeHideGet(onReceived, onError);
            }

            public Boolean getSync() {
                // Blocking read; keep it off a user interface thread.
                return nativeHideGetSync();
            }

            public void set(Boolean value, OnCompletion onCompletion, OnRemoteError onError) {
                // value is unboxed to boolean for the native call, so set(null, ...) throws
                // NullPointerException.
                nativeHideSet(value, onCompletion, onError);
            }

            public ErrorCode setSync(Boolean value) {
                return nativeHideSetSync(value);
            }
        };
    }

    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeHideIsAvailable();
    private native void nativeHideGet(OnReceived<Boolean> onReceived, OnRemoteError onError);
    private native Boolean nativeHideGetSync();
    private native void nativeHideSet(boolean value, OnCompletion onCompletion, OnRemoteError onError);
    /**
     * Takes a primitive boolean, so setSync(null) also throws NullPointerException.
     */
    private native ErrorCode nativeHideSetSync(boolean value);
}
