/*
 * Lets a caller read and change the camera's active color palette, and read the list of palettes
 * the camera offers. Each accessor returns a new anonymous property that forwards every call to a
 * private native method here, with no state kept in Java apart from the owning camera field.
 * Entries from availablePalettes are of the same Palette type that currentPalette's set and
 * setSync take. set reports through OnCompletion or OnRemoteError, and setSync reports through the
 * returned ErrorCode.
 */
package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.image.palettes.Palette;
import com.zentetor.thermalsdk.live.Camera;

import java.util.ArrayList;

/**
 * This 'controller' provides the possibility to configure the color palette used.
 */
public final class PaletteController {
    // Owning camera.
    @SuppressWarnings({"unused"})
    private Camera mCamera;

    /**
     * Private and not called in this class, so Java code outside it cannot create a controller.
     */
    private PaletteController() {}

    /**
     * Control current active palette.
     * @return Active palette.
     */
    public final Property<Palette> currentPalette() {
        return new PropertyNonsubscribable<Palette>() {
            public boolean isAvailable() {
                // Availability comes from nativeCurrentPaletteIsActive, so this check reports
                // exactly what that native reports.
                return nativeCurrentPaletteIsActive();
            }

            public void get(OnReceived<Palette> onReceived, OnRemoteError onError) {
                nativeCurrentPaletteGet(onReceived, onError);
            }

            public Palette getSync() {
                return nativeCurrentPaletteGetSync();
            }

            public void set(Palette value, OnCompletion onCompletion, OnRemoteError onError) {
                // The palette is forwarded as is, and the outcome arrives on onCompletion or
                // onError rather than as a return value.
                nativeCurrentPaletteSet(value, onCompletion, onError);
            }

            public ErrorCode setSync(Palette value) {
                return nativeCurrentPaletteSetSync(value);
            }
        };
    }

    /**
     * The list of available palettes.
     * @return The list of currently available palettes to choose from.
     */
    public final Property<ArrayList<Palette>> availablePalettes() {
        // Read-only list: only isAvailable, get and getSync are forwarded, and there is nothing to
        // set.
        return new PropertyNonsubscribableAndReadOnly<ArrayList<Palette>>() {
            public boolean isAvailable() {
                return nativeAvailablePalettesIsActive();
            }

            public void get(OnReceived<ArrayList<Palette>> onReceived, OnRemoteError onError) {
                nativeAvailablePalettesGet(onReceived, onError);
            }

            public ArrayList<Palette> getSync() {
                return nativeAvailablePalettesGetSync();
            }
        };
    }

    private native boolean nativeAvailablePalettesIsActive();
    private native void nativeAvailablePalettesGet(OnReceived<ArrayList<Palette>> onReceied, OnRemoteError onError);
    private native ArrayList<Palette> nativeAvailablePalettesGetSync();
    private native boolean nativeCurrentPaletteIsActive();
    private native void nativeCurrentPaletteGet(OnReceived<Palette> onReceived, OnRemoteError onError);
    private native Palette nativeCurrentPaletteGetSync();
    private native void nativeCurrentPaletteSet(Palette value, OnCompletion onCompletion, OnRemoteError onError);
    private native ErrorCode nativeCurrentPaletteSetSync(Palette value);
}
