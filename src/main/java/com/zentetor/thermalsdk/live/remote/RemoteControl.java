package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.live.Camera;
import com.zentetor.thermalsdk.live.CameraInformation;

/**
 * The RemoteControl class can be used to control various features of the camera, for example:
 * <p>
 * <ul>
 * <li>Information about camera</li>
 * <li>Battery information</li>
 * <li>Calibration</li>
 * <li>Storage</li>
 * <li>Temperature Range</li>
 * <li>Fusion</li>
 * <li>Isotherms</li>
 * <li>Measurements</li>
 * <li>Palettes</li>
 * <li>Scale</li>
 * <li>Focus</li>
 * <li>Overlay</li>
 * <li>Laser</li>
 * </ul>
 * <p>
 * Please note: All remote control functions require that the camera is connected to the
 * application. Most of the properties have a corresponding "Sync" command.
 * It will run on the calling thread and block until a value is received (or an error occurs).
 * Take care if you are using these "sync" commands on the UI thread.
 */
@SuppressWarnings("unused")
public final class RemoteControl {

    /**
     * No Java code in this class assigns or reads this field. The annotation only silences the
     * unused warning, so the field stays null unless something sets it through reflection or
     * native code.
     */
    @SuppressWarnings("unused")
    private Camera mCamera;

    /**
     * The constructor is private and empty, so no other class can create an instance with new. All
     * behaviour comes from native methods bound to the instance.
     */
    private RemoteControl() {
    }

    /*
     * Public properties:
     */

    /**
     * @return the System top-level settings
     */
    public native System getSystem();

    /**
     * @return the Calibration top-level settings
     */
    public native Calibration getCalibration();

    /**
     * @return the Storage top-level settings
     */
    public native Storage getStorage();

    /**
     * @return the Battery top-level settings
     */
    public native Battery getBattery();

    /**
     * @return the TemperatureRange top-level settings
     */
    public native TemperatureRange getTemperatureRange();

    /**
     * @return the ScaleController top-level settings
     */
    public native ScaleController getScaleController();

    /**
     * Responsible for palette settings
     *
     * @return the PaletteController top-level settings
     */
    public native PaletteController getPaletteController();

    /**
     * Responsible for fusion between visual and thermal images
     *
     * @return the FusionController top-level settings
     */
    public native FusionController getFusionController();

    /**
     * Camera firmware update
     *
     * @return FirmwareUpdate object
     */
    private native FirmwareUpdate getFirmwareUpdate();

    /**
     * @return the MeasurementsController top-level settings
     */
    public native MeasurementsController getMeasurementsController();

    /**
     * IsothermsController
     *
     * @return the IsothermsController top-level settings
     */
    native IsothermsController getIsothermsController();

    /**
     * @return the Overlay object
     */
    public native Overlay getOverlay();

    /**
     * Handles the remote focus functionality
     *
     * @return the Focus top-level settings
     */
    public native Focus getFocus();

    /**
     * @return CameraState of the camera
     */
    public final Property<CameraState> cameraState() {
        // Each call builds a new wrapper that holds no state of its own and forwards to this
        // instance's native methods. Wrappers from separate calls therefore reach the same camera
        // state, and a caller does not need to keep one.
        return new PropertyReadOnly<CameraState>() {
            @Override
            public boolean isAvailable() {
                return nativeCameraStateIsAvailable();
            }

            @Override
            public void get(OnReceived<CameraState> onReceived, OnRemoteError onError) {
                nativeCameraStateGet(onReceived, onError);
            }

            @Override
            public CameraState getSync() {
                // This blocks the calling thread until the camera answers or fails. On the UI
                // thread, use get with callbacks instead.
                return nativeCameraStateGetSync();
            }

            @Override
            public ErrorCode subscribe(OnReceived<CameraState> onReceived) {
                // A failure comes back as an ErrorCode rather than an exception, so the caller
                // must check the return value.
                return nativeCameraStateSubscribe(onReceived);
            }

            @Override
            public void unsubscribe() {
                // The native call receives no listener, so it cannot single out one subscription.
                // Calling it through any wrapper reaches the same native state.
                nativeCameraStateUnsubscribe();
            }
        };
    }

    /**
     * @return CameraInformation of the camera
     */
    public final Property<CameraInformation> cameraInformation() {
        // This property is read-only and has no subscribe, so the information can only be fetched
        // on demand.
        return new PropertyNonsubscribableAndReadOnly<CameraInformation>() {
            @Override
            public boolean isAvailable() {
                return nativeCameraInformationIsAvailable();
            }

            @Override
            public void get(OnReceived<CameraInformation> onReceived, OnRemoteError onError) {
                nativeCameraInformationGet(onReceived, onError);
            }

            @Override
            public CameraInformation getSync() {
                return nativeCameraInformationGetSync();
            }
        };
    }

    /**
     * Get and set the Laser on/off
     *
     * @return Boolean - true if it's on, false if off.
     */
    public final Property<Boolean> laserOn() {
        // The laser state can be set but not subscribed to. A change made elsewhere shows up only
        // when the value is read again.
        return new PropertyNonsubscribable<Boolean>() {
            @Override
            public boolean isAvailable() {
                return nativeLaserOnIsAvailable();
            }

            @Override
            public void get(OnReceived<Boolean> onReceived, OnRemoteError onError) {
                nativeLaserOnGet(onReceived, onError);
            }

            @Override
            public Boolean getSync() {
                return nativeLaserOnGetSync();
            }

            @Override
            public void set(Boolean i, OnCompletion onCompletion, OnRemoteError onError) {
                // The Boolean is unboxed for the native boolean parameter, so a null value throws
                // NullPointerException before anything is sent.
                nativeLaserOnSet(i, onCompletion, onError);
            }

            @Override
            public ErrorCode setSync(Boolean value) {
                // The same unboxing applies here: null throws NullPointerException instead of
                // returning an ErrorCode.
                return nativeLaserOnSetSync(value);
            }
        };
    }

    /*
     * Internal methods:
     */

    private native void nativeCameraStateGet(OnReceived<CameraState> onReceived, OnRemoteError onError);

    private native CameraState nativeCameraStateGetSync();

    private native ErrorCode nativeCameraStateSubscribe(OnReceived<CameraState> onReceived);

    private native void nativeCameraStateUnsubscribe();

    private native boolean nativeCameraStateIsAvailable();

    private native void nativeCameraInformationGet(OnReceived<CameraInformation> onReceived, OnRemoteError onError);

    private native CameraInformation nativeCameraInformationGetSync();

    private native boolean nativeCameraInformationIsAvailable();

    private native void nativeLaserOnGet(OnReceived<Boolean> onReceived, OnRemoteError onError);

    private native Boolean nativeLaserOnGetSync();

    private native boolean nativeLaserOnIsAvailable();

    private native void nativeLaserOnSet(boolean i, OnCompletion onCompletion, OnRemoteError onError);

    private native ErrorCode nativeLaserOnSetSync(boolean value);
}
