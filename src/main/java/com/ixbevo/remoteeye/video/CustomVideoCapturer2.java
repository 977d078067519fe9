/*
 * Feeds frames from an Android camera2 device into an OpenTok publisher as a custom video
 * capturer, and also serves still pictures, zoom, flashlight and camera switching driven by
 * EventBus events. A CameraState field tracks the asynchronous steps: init and startCapture open
 * the device, the device's onOpened runs any queued start, the session's onConfigured begins the
 * repeating preview request, and closing the session closes the device, whose onClosed runs a
 * single queued follow-up action. Preview frames arrive in a YUV ImageReader on a dedicated
 * handler thread and go either straight to the publisher or through the face detection manager. A
 * separate JPEG ImageReader in the same session takes stills.
 */
package com.ixbevo.remoteeye.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Range;
import android.util.Size;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.opentok.android.BaseVideoCapturer;
import com.opentok.android.Publisher;
import com.ixbevo.remoteeye.DeviceInformation;
import com.ixbevo.remoteeye.ErrorMessages;
import com.ixbevo.remoteeye.Log;
import com.ixbevo.remoteeye.MainActivity;
import com.ixbevo.remoteeye.comm.SignalRCore;
import com.ixbevo.remoteeye.events.CameraClosedEvent;
import com.ixbevo.remoteeye.events.FaceDetectionResultEvent;
import com.ixbevo.remoteeye.events.FlashlightEvent;
import com.ixbevo.remoteeye.events.LowDataModeEvent;
import com.ixbevo.remoteeye.events.SwitchCameraEvent;
import com.ixbevo.remoteeye.events.ZoomEvent;
import com.ixbevo.remoteeye.events.ZoomInEvent;
import com.ixbevo.remoteeye.events.ZoomOutEvent;
import com.ixbevo.remoteeye.image.ImageUtils;
import com.ixbevo.remoteeye.machineLearning.ImageProcessingUtilities;
import com.ixbevo.remoteeye.machineLearning.faceDetection.FaceDetectionManager;
import com.ixbevo.remoteeye.picture.PictureSender;

import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance owns one opened camera at a time, named by cameraIndex and cameraId. Switching
 * cameras or resolution works by closing the current session and device and reopening from the
 * action stored in executeAfterClosed.
 */
public class CustomVideoCapturer2 extends BaseVideoCapturer implements BaseVideoCapturer.CaptureSwitch {
    private static final String LOG_TAG = "##### CVC_C2";

    private final CameraManager cameraManager;
    private final Display display;

    /**
     * Position of the current camera in cameraManager.getCameraIdList(); initCamera and
     * initCameraFrame open and size by this index, not by cameraId.
     */
    private int cameraIndex;
    /**
     * Id of the current camera; the device onClosed callback only reacts to a device whose id
     * equals this value.
     */
    private String cameraId;
    /**
     * Auto-exposure fps range picked by selectCameraFpsRange in initCamera and applied in
     * createPreviewCaptureRequest.
     */
    private Range<Integer> camFps;
    /**
     * Requested preview size; the ImageReader gets the nearest size the camera supports, so the
     * delivered frames may differ from this.
     */
    private Size frameDimensions;
    /**
     * Target fps used when choosing camFps and reported in getCaptureSettings; set to 30 in the
     * constructor and changed by setNewParameters.
     */
    private int desiredFps;

    /**
     * Taken from the activity in the constructor; when null or its button is inactive, frames
     * bypass face detection.
     */
    public FaceDetectionManager faceDetectionManager;
    /**
     * Most recent preview frame; it keeps its Image open until the next frame replaces it and
     * calls release().
     */
    private CapturedFrame lastCapturedFrame;
    /**
     * Set true in the session's onConfigured and false in its onClosed; stopCapture and destroy
     * only close a session while this is true.
     */
    private boolean isCaptureSessionOpen = false;
    /**
     * When true, new preview frames are not sent on, and see-through devices repeat the last frame
     * instead.
     */
    private boolean frameFrozen = false;
    /**
     * Connection handed to takeHdPicture and kept until the JPEG or the face-detected picture is
     * sent, then cleared.
     */
    private SignalRCore hubManager;

    /**
     * Lifecycle of the camera: SETUP while opening, OPEN after onOpened, CREATESESSION while the
     * session is being configured, CAPTURE once it is configured, CLOSING while a close is in
     * flight, CLOSED after the device onClosed, ERROR if configuration fails.
     */
    public enum CameraState {
        CLOSED,
        CLOSING,
        SETUP,
        OPEN,
        CAPTURE,
        CREATESESSION,
        ERROR
    }

    private static final String TAG = LOG_TAG;
    /**
     * Evaluated once at class load, so a device check that changes later does not move the default
     * camera.
     */
    private static final int PREFERRED_FACING_CAMERA = preferredFacingCamera();
    /**
     * Maps a Publisher.CameraCaptureResolution ordinal to its pixel size, e.g. MEDIUM to 640x480.
     */
    private static final SparseArray<Size> resolutionTable = new SparseArray<Size>() {
        {
            append(
                    Publisher.CameraCaptureResolution.LOW.ordinal(),
                    new Size(320, 240));
            append(
                    Publisher.CameraCaptureResolution.MEDIUM.ordinal(),
                    new Size(640, 480));
            append(
                    Publisher.CameraCaptureResolution.HIGH.ordinal(),
                    new Size(1280, 720));
            append(
                    Publisher.CameraCaptureResolution.HIGH_1080P.ordinal(),
                    new Size(1920, 1080));
        }
    };

    /**
     * Converts Surface.ROTATION_* constants to degrees for the rotation math in
     * calculateCamRotation.
     */
    private static final SparseIntArray rotationTable = new SparseIntArray() {
        {
            append(
                    Surface.ROTATION_0,
                    0);
            append(
                    Surface.ROTATION_90,
                    90);
            append(
                    Surface.ROTATION_180,
                    180);
            append(
                    Surface.ROTATION_270,
                    270);
        }
    };

    /**
     * Lens facing that selectCamera looks for first: external, front or back depending on the
     * DeviceInformation checks, with back for every other device.
     */
    private static int preferredFacingCamera() {
        if (DeviceInformation.INSTANCE.isMoverioBt40()) {
            return CameraCharacteristics.LENS_FACING_EXTERNAL;
        } else if(DeviceInformation.INSTANCE.isQualerix()) {
            return CameraCharacteristics.LENS_FACING_FRONT;
        } else if(DeviceInformation.INSTANCE.isDalvefenShield()) {
            return CameraCharacteristics.LENS_FACING_FRONT;
        } else {
            return CameraCharacteristics.LENS_FACING_BACK;
        }

    }

    /**
     * Handler of the thread started by startCamThread; preview frames, the orientation poll and
     * repeating requests run on it, and it is null after stopCamThread.
     */
    private Handler cameraThreadHandler;
    private HandlerThread cameraThread;
    private CameraDevice camera;
    /**
     * Kept after the session starts so setZoom and the flashlight can change settings and resubmit
     * the repeating request.
     */
    private CaptureRequest.Builder captureRequestBuilder;
    private CameraCaptureSession captureSession;
    private ImageReader cameraFrame;

    private DisplayOrientationCache displayOrientationCache;
    private CameraInfoCache cameraInfoCache;

    private CameraState cameraState;
    /**
     * Size remembered by the caller; getPreviousResolution falls back to frameDimensions while
     * this is null.
     */
    private Size previousFrameDimensions;

    /**
     * Start action queued by scheduleStartCapture while the device is still opening; onOpened runs
     * it once and clears it.
     */
    private Runnable executeAfterCameraOpened;
    /**
     * Single pending action run by the device onClosed; any new assignment replaces the one
     * already queued.
     */
    private Runnable executeAfterClosed;

    /**
     * Format of the preview ImageReader and of the size lists queried from the camera.
     */
    private static final int PIXEL_FORMAT = ImageFormat.YUV_420_888;

    /**
     * Created once by initCamera and reused across camera switches; destroy and the event handlers
     * call it directly, so they expect initCamera to have run.
     */
    private Flashlight flashlight;

    /**
     * Snapshot of one camera's characteristics taken in initCamera, with facing and sensor
     * orientation read up front for use on every frame.
     */
    private static class CameraInfoCache {
        private final CameraCharacteristics info;
        private final boolean frontFacing;
        private final int sensorOrientation;

        public CameraInfoCache(CameraCharacteristics info) {
            this.info = info;
            // External and back lenses both count as not front facing, which picks the back-camera
            // rotation formula.
            this.frontFacing = info.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
            this.sensorOrientation = info.get(CameraCharacteristics.SENSOR_ORIENTATION);
        }

        public <T> T get(CameraCharacteristics.Key<T> key) {
            return info.get(key);
        }

        public boolean isFrontFacing() {
            return frontFacing;
        }

        public int sensorOrientation() {
            return sensorOrientation;
        }
    }

    /**
     * Keeps the display rotation in degrees, read at construction and then re-read every
     * POLL_DELAY_MS by reposting itself on the camera handler, so frame callbacks get it without
     * querying the display.
     */
    private static class DisplayOrientationCache implements Runnable {
        private static final int POLL_DELAY_MS = 750;

        private final Display display;
        private final Handler handler;

        private int displayRotation;

        public DisplayOrientationCache(Display display, Handler handler) {
            this.display = display;
            this.handler = handler;
            Log.INSTANCE.d(LOG_TAG, "startCamThread exit: " + handler.getLooper().toString());

            this.displayRotation = rotationTable.get(display.getRotation());
            // Starts the polling loop; it continues until stopDisplayOrientationCache removes this
            // runnable from the handler.
            handler.postDelayed(this, POLL_DELAY_MS);
        }

        public int getOrientation() {
            return displayRotation;
        }

        @Override
        public void run() {
            this.displayRotation = rotationTable.get(display.getRotation());
            handler.postDelayed(this, POLL_DELAY_MS);
        }
    }

    /**
     * Unchecked wrapper so CameraAccessException can leave overridden methods that declare no
     * checked exceptions.
     */
    public static class Camera2Exception extends RuntimeException {
        public Camera2Exception(String message) {
            super(message);
        }
    }

    /**
     * Chooses the preview size and the camera, then builds both ImageReaders; the device itself is
     * opened later by init or startCapture.
     */
    public CustomVideoCapturer2(MainActivity mainActivity, CallResolution resolution, Integer indexCamera) {
        Log.INSTANCE.d(LOG_TAG, "Constructor");


        cameraManager = (CameraManager) mainActivity.getSystemService(Context.CAMERA_SERVICE);
        WindowManager wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        camera = null;
        cameraState = CameraState.CLOSED;
        this.mainActivity = mainActivity;
        // HD maps to 1280x720, MEDIUM to 640x480, LOW to 320x240, and any other value to
        // 1920x1080.
        switch(resolution) {
            case HD:
                frameDimensions = resolutionTable.get(Publisher.CameraCaptureResolution.HIGH.ordinal());
                break;
            case MEDIUM:
                frameDimensions = resolutionTable.get(Publisher.CameraCaptureResolution.MEDIUM.ordinal());
                break;
            case LOW:
                // On devices where isMoverioBt40() is true, LOW is raised to 640x480;
                // setNewParameters and changeVideoResolution apply the same rule.
                if (DeviceInformation.INSTANCE.isMoverioBt40()) {
                    frameDimensions = resolutionTable.get(Publisher.CameraCaptureResolution.MEDIUM.ordinal());
                } else {
                    frameDimensions = resolutionTable.get(Publisher.CameraCaptureResolution.LOW.ordinal());
                }
                break;
            default:
                frameDimensions = resolutionTable.get(Publisher.CameraCaptureResolution.HIGH_1080P.ordinal());
        }
        desiredFps = 30;

        try {
            // A non-negative index picks the camera directly, and an index past the id list throws
            // ArrayIndexOutOfBoundsException.
            if(indexCamera>=0) {
                cameraId = cameraManager.getCameraIdList()[indexCamera];
                cameraIndex = indexCamera;
            }
            else {
                // A negative index means the first camera with the preferred facing, or the first
                // listed camera if none matches.
                cameraId = selectCamera();
                if (cameraId == null) {
                    if (cameraManager.getCameraIdList().length > 0){
                        cameraId = cameraManager.getCameraIdList()[0];
                    }
                }
                // Gives -1 when cameraId is not in the list, for example when there are no cameras
                // and cameraId stayed null.
                cameraIndex = findCameraIndex(cameraId);
            }
            // Prepare CameraFrame as soon as we have new parameters
            initCameraFrame();
            // Sizes the JPEG reader from cameraId, so it must follow the camera choice above.
            initializeHdPictureReader();
        }
        catch (CameraAccessException exception) {
            throw new Camera2Exception(exception.getMessage());
        }

        faceDetectionManager = mainActivity.faceDetectionManager;

        // Registration is last so no event handler runs before the fields are set; destroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Order matters: the camera thread must exist before the orientation cache and initCamera,
     * which both post work or listeners to its handler.
     */
    private void doInit() {
        Log.INSTANCE.d(LOG_TAG, "doInit() enter");
        cameraInfoCache = null;
        startCamThread();
        startDisplayOrientationCache();
        initCamera();
        Log.INSTANCE.d(LOG_TAG, "doInit() exit");
    }

    @Override
    public synchronized void init() {
        Log.INSTANCE.d(LOG_TAG, "init() enter");
        // Check if camera is closing and queue 'init' to be executed after 'camera closed' event.
        if (cameraState == CameraState.CLOSING) {
            executeAfterClosed = () -> {
                doInit();
            };
        }
        else {
            doInit();
        }
        cameraState = CameraState.SETUP;
        Log.INSTANCE.d(LOG_TAG, "init() exit");
    }

    /**
     * Builds the preview request and asks for a session with both the preview and JPEG surfaces;
     * the repeating request starts only later, in onConfigured through setZoom.
     */
    private int doStartCapture() {
        Log.INSTANCE.d(LOG_TAG, "doStartCapture() enter (cameraState: " + cameraState + ")");
        cameraState = CameraState.CREATESESSION;

        try {
            createPreviewCaptureRequest();
            // The JPEG surface is part of the session so takeHdPicture can target it without
            // reconfiguring; a null handler delivers the session callbacks on the calling thread's
            // looper.
            camera.createCaptureSession(Arrays.asList(cameraFrame.getSurface(), hdPictureReader.getSurface()), captureSessionObserver, null);
        } catch (CameraAccessException e) {
            throw new Camera2Exception(e.getMessage());
        }

        Log.INSTANCE.d(LOG_TAG, "doStartCapture() exit (cameraState: " + cameraState + ")");
        return 0;
    }

    @Override
    public synchronized int startCapture() {
        Log.INSTANCE.w(LOG_TAG, "startCapture enter (cameraState: " + cameraState + ")");
        Log.INSTANCE.d(LOG_TAG, "startCapture() enter (cameraState: " + cameraState + ")");

        // Reopens the device and then starts capture, used when no device is open.
        Runnable initAndCapture = () -> {
            initCamera();
            // Gives the open request a short head start; scheduleStartCapture still queues the
            // start if the device is not open yet.
            SystemClock.sleep(100);
            scheduleStartCapture();
        };

        // A close in flight defers the reopen to the device onClosed; from CLOSED it reopens now;
        // from any other state only the start is scheduled.
        if (cameraState == CameraState.CLOSING) {
            executeAfterClosed = initAndCapture;
        } else if (cameraState == CameraState.CLOSED) {
            initAndCapture.run();
        } else {
            scheduleStartCapture();
        }
        Log.INSTANCE.d(LOG_TAG, "startCapture() exit");
        return 0;
    }

    /**
     * Starts capture at once if the device is open, queues it for onOpened while opening, and
     * otherwise only logs, so a call in CLOSED, CLOSING, CAPTURE or ERROR does nothing.
     */
    public synchronized void scheduleStartCapture() {
        Log.INSTANCE.d(LOG_TAG, "scheduleStartCapture() enter (cameraState: " + cameraState + ")");
        // If camera was opened before the call to start capture then start capture.
        if (camera != null && CameraState.OPEN == cameraState) {
            doStartCapture();
            return;
        }
        else if (CameraState.SETUP == cameraState) {
            Log.INSTANCE.d(LOG_TAG, "camera not yet ready, queuing the start until camera is opened.");
            // Queue the start capture
            executeAfterCameraOpened = () -> {
                doStartCapture();
            };
        }
        else if (CameraState.CREATESESSION == cameraState) {
            Log.INSTANCE.d(LOG_TAG, "Camera session creation already requested");
        }
        else {
            Log.INSTANCE.d(LOG_TAG, "Start Capture called before init successfully completed.");
        }
        Log.INSTANCE.d(LOG_TAG, "scheduleStartCapture() exit");
    }

    @Override
    public synchronized int stopCapture() {
        Log.INSTANCE.d(LOG_TAG, "stopCapture enter");
        if (camera != null && captureSession != null && cameraState != CameraState.CLOSED && isCaptureSessionOpen) {
            cameraState = CameraState.CLOSING;
            try {
                captureSession.stopRepeating();
                captureSession.close();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                Log.INSTANCE.w(LOG_TAG, "stopCapture: captureSession already closed: " + e.getMessage());
            }
            // Cleared so isFrontCamera and calculateCamRotation fall back to defaults until
            // initCamera runs again.
            cameraInfoCache = null;
        } else if (camera != null && cameraState == CameraState.OPEN){
            cameraState = CameraState.CLOSING;
            camera.close();
        }
        Log.INSTANCE.d(LOG_TAG, "stopCapture exit");
        return 0;
    }

    @Override
    public synchronized void destroy() {
        Log.INSTANCE.d(LOG_TAG, "destroy enter");
        EventBus.getDefault().unregister(this);
        mainActivity = null;
        if (cameraState == CameraState.CLOSED) {
            // If already closed then only the orientation cache and the camera thread remain.
            stopDisplayOrientationCache();
            stopCamThread();
            return;
        }
        // Turns the flash off before the session goes, since only an active session can carry the
        // flash-off request.
        flashlight.turnFlassOffSecondCamera();
        cameraState = CameraState.CLOSING;
        try {
            if (captureSession != null && isCaptureSessionOpen) {
                captureSession.stopRepeating();
                captureSession.close();
            } else {
                // Without an open session, a pending follow-up runs now instead of waiting for a
                // device close.
                if (executeAfterClosed != null) {
                    executeAfterClosed.run();
                }
            }
            // execute after closed
            executeAfterClosed = () -> {
                stopDisplayOrientationCache();
                if(camera != null) {
                    camera.close();
                }
                stopCamThread();
            };
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.INSTANCE.w(LOG_TAG, "destroy: captureSession already closed: " + e.getMessage());
        }

        Log.INSTANCE.d(LOG_TAG, "destroy exit");
    }

    @Override
    public boolean isCaptureStarted() {
        return cameraState == CameraState.CAPTURE;
    }

    @Override
    public synchronized CaptureSettings getCaptureSettings() {
        CaptureSettings settings = new CaptureSettings();
        settings.fps = desiredFps;
        settings.width = cameraFrame != null ? cameraFrame.getWidth() : 0;
        settings.height = cameraFrame != null ? cameraFrame.getHeight() : 0;
        settings.format = 1;
        settings.expectedDelay = 0;
        return settings;
    }

    @Override
    public synchronized void onPause() {
        Log.INSTANCE.d(LOG_TAG, "onPause");
    }

    @Override
    public synchronized void onResume() {
        Log.INSTANCE.d(LOG_TAG, "onResume");
    }

    /**
     * Returns true if the camera lists the depth-output capability; a missing capabilities array
     * counts as false.
     */
    private boolean isDepthOutputCamera(String cameraId) throws CameraAccessException {
        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
        int[] capabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        if (capabilities != null) {
            for (int capability : capabilities) {
                if (capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT) {
                    Log.INSTANCE.d(LOG_TAG, " REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT => TRUE");
                    return true;
                }
            }
            Log.INSTANCE.w(LOG_TAG, "Capturer was not paused when onResume was called");
        }
        Log.INSTANCE.d(LOG_TAG, " REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT => FALSE");
        return false;
    }

    /**
     * Returns true if the camera lists the backward-compatible capability; a missing capabilities
     * array counts as false.
     */
    private boolean isBackwardCompatible(String cameraId) throws CameraAccessException {
        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
        int[] capabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        if (capabilities != null) {
            for (int capability : capabilities) {
                if (capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) {
                    Log.INSTANCE.d(LOG_TAG, " REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE => TRUE");
                    return true;
                }
            }
        }
        Log.INSTANCE.d(LOG_TAG, " REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE => FALSE");
        return false;
    }

    /**
     * Can return null when the camera has no YUV_420_888 outputs; getNextSupportedCameraIndex
     * checks for that.
     */
    private Size[] getCameraOutputSizes(String cameraId) throws CameraAccessException {
        StreamConfigurationMap streamConfigurationMap = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        return streamConfigurationMap.getOutputSizes(PIXEL_FORMAT);
    }

    /**
     * Scans the cameras after the current one, wrapping around, and returns the first with YUV
     * outputs, backward compatibility and no depth output, or -1.
     */
    private int getNextSupportedCameraIndex() throws CameraAccessException {
        String[] idList = cameraManager.getCameraIdList();
        int n = idList.length;
        for (int scannedIndex=0; scannedIndex<n; scannedIndex++) {
            // With 3 cameras and cameraIndex 1 the scan visits 2, 0 and finally 1, so the current
            // camera is returned when it is the only usable one.
            int nextIndex = (cameraIndex + scannedIndex + 1) % n;
            Size [] sizes = getCameraOutputSizes(idList[nextIndex]);
            boolean hasOutputs = sizes != null && sizes.length > 0;
            boolean isDepthOutputCamera = isDepthOutputCamera(idList[nextIndex]);
            boolean isBackwardCompatible = isBackwardCompatible(idList[nextIndex]);
            if (hasOutputs && isBackwardCompatible && !isDepthOutputCamera)
                return nextIndex;
        }
        return -1;
    }

    @Override
    public synchronized void cycleCamera() {
        try {
            final int newCameraIndex = getNextSupportedCameraIndex();
            if (newCameraIndex != -1) {
                cameraIndex = newCameraIndex;
                swapCamera(newCameraIndex);
            }
            else {
                throw new CameraAccessException(CameraAccessException.CAMERA_ERROR, "No cameras with supported outputs found");
            }
        }
        catch (CameraAccessException exception) {
            exception.printStackTrace();
            throw new Camera2Exception(exception.getMessage());
        }
    }

    @Override
    public int getCameraIndex() {
        return cameraIndex;
    }

    @Override
    public synchronized void swapCamera(final int cameraIndex) {
        Log.INSTANCE.d(LOG_TAG, "swapCamera() enter");
        // The state before stopping decides whether the queued reopen runs at all.
        final CameraState vers = cameraState;
        if(CameraState.CAPTURE == vers){
            stopCapture();
        }

        this.cameraIndex = cameraIndex;
        Log.INSTANCE.d(LOG_TAG, "swapCamera() cameraIndex: " + this.cameraIndex);
        // When onClosed runs this, the state is CLOSED; initCamera sets SETUP, so startCapture
        // takes its scheduling path and the start is queued until onOpened.
        executeAfterClosed = () -> {
            if (CameraState.CAPTURE != vers) {
                return;
            }
            try {
                cameraId = cameraManager.getCameraIdList()[this.cameraIndex];
            } catch (CameraAccessException e) {
                throw new RuntimeException(e);
            }
            initCameraFrame();
            initCamera();
            startCapture();
        };
        Log.INSTANCE.d(LOG_TAG, "swapCamera() exit");
    }

    /**
     * False when no camera info is cached, for example after stopCapture cleared it.
     */
    public boolean isFrontCamera() {
        return cameraInfoCache != null ? cameraInfoCache.isFrontFacing() : false;
    }

    /**
     * Creates the thread whose looper serves frame callbacks, orientation polling and capture
     * requests.
     */
    private void startCamThread() {
        Log.INSTANCE.w(LOG_TAG, "startCamThread enter");
        Log.INSTANCE.d(LOG_TAG, "startCamThread enter");
        cameraThread = new HandlerThread("Camera2VideoCapturer-Camera-Thread");
        cameraThread.start();
        cameraThreadHandler = new Handler(cameraThread.getLooper());
        Log.INSTANCE.d(LOG_TAG, "startCamThread exit: " + cameraThreadHandler.getLooper().toString());
    }

    private void stopCamThread() {
        Log.INSTANCE.d(LOG_TAG, "stopCamThread enter");
        try {
            // quitSafely lets already posted messages finish, and join waits for the thread to end
            // before the references are dropped.
            cameraThread.quitSafely();
            cameraThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Ignore exception, continue
        }
        finally {
            cameraThread = null;
            cameraThreadHandler = null;
            Log.INSTANCE.d(LOG_TAG, "stopCamThread set to null");
        }
        Log.INSTANCE.d(LOG_TAG, "stopCamThread exit");
    }

    /**
     * Returns the first listed camera whose lens facing equals PREFERRED_FACING_CAMERA, or null if
     * none matches.
     */
    private String selectCamera() throws CameraAccessException {
        for (String cameraId : cameraManager.getCameraIdList()) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);

            if(PREFERRED_FACING_CAMERA == characteristics.get(CameraCharacteristics.LENS_FACING)) {
                Log.INSTANCE.d(LOG_TAG, "selectCamera() Direction the camera faces relative to device screen: " + characteristics.get(CameraCharacteristics.LENS_FACING));
                return cameraId;
            }
        }

        return null;
    }

    /**
     * Returns the target camera's supported auto-exposure range with the smallest error, or null
     * if the id is not listed.
     */
    private Range<Integer> selectCameraFpsRange(String targetCameraId, int desiredFps) throws CameraAccessException {

        for (String cameraId : cameraManager.getCameraIdList()) {
            if (cameraId.equals(targetCameraId)) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);

                // Obtaining list of supported frame rates.
                Range<Integer>[] rangesArray = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                ArrayList<Range<Integer>> listOfFrameRates = new ArrayList<>();
                Collections.addAll(listOfFrameRates, rangesArray);

                // The range with the smallest error is chosen. Error is calculated by summing up
                // lower bound value and absolute value of upper bound value subtracted from desired fps.
                Range<Integer> preferredFrameRate = Collections.min(
                        listOfFrameRates,
                        new Comparator<Range<Integer>>() {
                            @Override
                            public int compare(Range<Integer> range1, Range<Integer> range2) {
                                return calcError(range1) - calcError(range2);
                            }
                            // With desiredFps 30 and ranges [15,30], [30,30] and [7,30], the
                            // errors are 15, 30 and 7, so [7,30] wins; a low lower bound is
                            // favored over a fixed rate.
                            private int calcError(Range<Integer> range) { return range.getLower() + Math.abs(range.getUpper() - desiredFps);}
                        }
                );
                return preferredFrameRate;
            }
        }
        return null;
    }

    /**
     * Returns the position of cameraId in the id list, or -1 if it is absent.
     */
    private int findCameraIndex(String cameraId) throws CameraAccessException {
        final  String[] cameraIdList = cameraManager.getCameraIdList();
        for (int i = 0; i < cameraIdList.length; i ++) {
            if (cameraIdList[i].equals(cameraId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks the supported YUV size closest to the desired size by summed width and height
     * distance.
     */
    private Size selectPreferredSize(String targetCameraId, int desiredWidth, int desiredHeight) throws CameraAccessException {
        // Obtaining list of supported frame sizes.
        Size[] rangesArray = getCameraOutputSizes(targetCameraId);
        ArrayList<Size> listOfFrameSizez = new ArrayList<>();
        Collections.addAll(listOfFrameSizez, rangesArray);

        Size preferredSize = Collections.min(
                listOfFrameSizez,
                new Comparator<Size>() {
                    @Override
                    public int compare(Size range1, Size range2) {
                        return calcError(range1) - calcError(range2);
                    }

                    // For a 640x480 target, 640x480 scores 0 and 720x480 scores 80, so 640x480 is
                    // chosen.
                    private int calcError(Size size) {
                        return Math.abs(size.getWidth() - desiredWidth) + Math.abs(size.getHeight() - desiredHeight);
                    }
                }
        );
        return preferredSize;
    }

    /**
     * Rotation in degrees passed with each frame; it is 0 on devices where isMoverioBt40() is true
     * and whenever no camera info is cached.
     */
    private int calculateCamRotation() {
        if (DeviceInformation.INSTANCE.isMoverioBt40()) {
            return 0;
        }
        if (cameraInfoCache != null) {
            final int displayOrientation = displayOrientationCache.getOrientation();
            final int sensorOrientation = cameraInfoCache.sensorOrientation();

            if (!cameraInfoCache.isFrontFacing()) {
                // Back camera: display 90 and sensor 90 give 0; display 0 and sensor 90 give
                // abs(-90 % 360) = 90.
                return Math.abs((displayOrientation - sensorOrientation) % 360);
            } else {
                // Front camera: sensor 270 and display 90 give (270 + 90 + 360) % 360 = 0.
                return (sensorOrientation + displayOrientation + 360) % 360;
            }
        }
        return 0;
    }

    /**
     * Rebuilds the preview reader at the size closest to frameDimensions; it must run before
     * initCamera, which attaches the frame listener to the new reader.
     */
    private void initCameraFrame() {
        Log.INSTANCE.d(LOG_TAG, "initCameraFrame() enter.");
        try {
            Size preferredFrameSize = selectPreferredSize(cameraManager.getCameraIdList()[cameraIndex], frameDimensions.getWidth(), frameDimensions.getHeight());
            // The old reader is closed before being replaced.
            if (cameraFrame != null) {
                cameraFrame.close();
            }
            // Configure camera frame
            cameraFrame = ImageReader.newInstance(preferredFrameSize.getWidth(), preferredFrameSize.getHeight(), PIXEL_FORMAT, 5);

        } catch (CameraAccessException exception) {
            throw new Camera2Exception(exception.getMessage());
        }

        Log.INSTANCE.d(LOG_TAG, "initCameraFrame() exit.");
    }

    /**
     * Picks the fps range, wires the frame listener, refreshes camera info and zoom limits, and
     * asks to open the device; the result arrives in cameraObserver.
     */
    private void initCamera() {
        Log.INSTANCE.d(LOG_TAG, "initCamera() enter");

        try {
            // Set before the asynchronous open, so scheduleStartCapture queues a start until
            // onOpened moves the state to OPEN.
            cameraState = CameraState.SETUP;
            final String cameraId = cameraManager.getCameraIdList()[cameraIndex];
            camFps = selectCameraFpsRange(cameraId, desiredFps);
            // Frames are delivered on the camera thread's handler.
            cameraFrame.setOnImageAvailableListener(frameObserver, cameraThreadHandler);
            cameraInfoCache = new CameraInfoCache(cameraManager.getCameraCharacteristics(cameraId));
            if(flashlight == null) {
                flashlight = new Flashlight(cameraManager);
            }
            // initialize zoom
            Zoom.INSTANCE.restart(cameraInfoCache.info);

            // A null handler delivers the device callbacks on the calling thread's looper.
            cameraManager.openCamera(cameraId, cameraObserver, null);
        } catch (CameraAccessException ex) {
            // Shows a message on the activity for the failure reason before rethrowing.
            switch (ex.getReason()) {
                case CameraAccessException.CAMERA_DISABLED: {
                    ErrorMessages.cameraDisabled(mainActivity);
                    break;
                }
                case CameraAccessException.CAMERA_ERROR: {
                    ErrorMessages.cameraError(mainActivity);
                    break;
                }
                case CameraAccessException.CAMERA_IN_USE: {
                    ErrorMessages.cameraInUse(mainActivity);
                    break;
                }
                default: {
                    ErrorMessages.cameraDefaultMessage(mainActivity);
                }
            }
            throw new Camera2Exception(ex.getMessage());
        }

        Log.INSTANCE.d(LOG_TAG, "initCamera() exit");
    }

    /**
     * Device callbacks that move the state to OPEN or CLOSED and run the queued actions.
     */
    private final CameraDevice.StateCallback cameraObserver = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            Log.INSTANCE.w(LOG_TAG, "CameraDevice onOpened -> Id = " + camera.getId());

            // The state and device are set before the queued start runs, because doStartCapture
            // uses camera.
            cameraState = CameraState.OPEN;
            CustomVideoCapturer2.this.camera = camera;

            // Start capture if it was called before the camera was opened
            if (executeAfterCameraOpened != null) {
                executeAfterCameraOpened.run();
            }
            // Cleared even when nothing was queued, so a start is only ever run once.
            executeAfterCameraOpened = null;
            Log.INSTANCE.d(LOG_TAG, "CameraDevice.StateCallback onOpened() exit");
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            try {
                Log.INSTANCE.w(LOG_TAG, "CameraDevice onDisconnected -> Id = " + camera.getId());
                // Drops any queued follow-up, so a pending reopen or teardown does not run after a
                // disconnect.
                executeAfterClosed = null;
                camera.close();
            } catch (NullPointerException exception) {
            }

            Log.INSTANCE.d(LOG_TAG, "CameraDevice.StateCallback onDisconnected() exit");
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            try {
                Log.INSTANCE.w(LOG_TAG, "CameraDevice onError -> Id = " + camera.getId() + " // ERROR = "+ error);
                // Closing leads to onClosed, which sets CLOSED and runs any queued action; a
                // NullPointerException here is swallowed.
                camera.close();
            } catch (NullPointerException exception) {
            }
            Log.INSTANCE.d(LOG_TAG, "CameraDevice.StateCallback onError() exit");
        }

        @Override
        public void onClosed(CameraDevice camera) {
            Log.INSTANCE.d(LOG_TAG, "CameraDevice.StateCallback onClosed() enter. camera id: " + camera.getId());
            super.onClosed(camera);
            // Only a close of the current camera changes the state, runs the queued action and
            // posts CameraClosedEvent; other ids are only logged.
            if (Objects.equals(cameraId, camera.getId())) {
                cameraState = CameraState.CLOSED;
                CustomVideoCapturer2.this.camera = null;
                // The action can reopen the camera and queue a new follow-up; clearing it
                // afterwards also clears that new one, so a reopen must queue through
                // executeAfterCameraOpened instead.
                if (executeAfterClosed != null) {
                    executeAfterClosed.run();
                }
                executeAfterClosed = null;
                EventBus.getDefault().post(new CameraClosedEvent());
            }
            Log.INSTANCE.d(LOG_TAG, "CameraDevice.StateCallback onClosed() exit.");
        }
    };

    /**
     * Needs cameraThreadHandler, so startCamThread must have run first.
     */
    private void startDisplayOrientationCache() {
        this.displayOrientationCache = new DisplayOrientationCache(display, cameraThreadHandler);
    }

    /**
     * Stops the polling loop; with no handler there is nothing posted to remove.
     */
    private void stopDisplayOrientationCache() {
        if (cameraThreadHandler != null) {
            cameraThreadHandler.removeCallbacks(displayOrientationCache);
        }
    }

    /**
     * Session callbacks: a configured session starts capture, a failed one sets ERROR, and a
     * closed one closes the device.
     */
    private final CameraCaptureSession.StateCallback captureSessionObserver = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            Log.INSTANCE.d(LOG_TAG, "CaptureSession onConfigured");
            cameraState = CameraState.CAPTURE;
            captureSession = session;
            isCaptureSessionOpen = true;
            // Starts the repeating preview request with the zoom already in effect; setZoom acts
            // only in CAPTURE, which was just set.
            setZoom(Zoom.INSTANCE.getCurrentZoom());
            Log.INSTANCE.d(LOG_TAG, "CameraCaptureSession.StateCallback onConfigured() exit.");
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.INSTANCE.d(LOG_TAG, "CaptureSession onFailed");
            cameraState = CameraState.ERROR;
            Log.INSTANCE.d(LOG_TAG, "CameraCaptureSession.StateCallback onFailed() exit.");
        }

        @Override
        public void onClosed(CameraCaptureSession session) {
            Log.INSTANCE.d(LOG_TAG, "CameraCaptureSession.StateCallback onClosed() enter.");
            isCaptureSessionOpen = false;
            // Closing the device here is what lets stopCapture, destroy, swapCamera and
            // changeVideoResolution reach the device onClosed.
            if (camera != null) {
                camera.close();
            }
            Log.INSTANCE.d(LOG_TAG, "CameraCaptureSession.StateCallback onClosed() exit.");
        }
    };

    /**
     * Rebuilds the single-image JPEG reader for cameraId at the largest YUV output size within
     * MAX_PIXELS.
     */
    private void initializeHdPictureReader() throws CameraAccessException {
        hdPictureSize = selectMaxAllowedSize();
        // Configure HD picture reader
        if(hdPictureReader != null) {
            hdPictureReader.close();
        }
        hdPictureReader = ImageReader.newInstance(hdPictureSize.getWidth(), hdPictureSize.getHeight(), ImageFormat.JPEG, 1);
        // A null handler delivers the picture callback on the calling thread's looper.
        hdPictureReader.setOnImageAvailableListener(hdPictureReaderListener, null);
    }

    /**
     * The preview request only targets the YUV reader, so stills go to the JPEG reader only when
     * takeHdPicture asks.
     */
    private void createPreviewCaptureRequest() throws CameraAccessException {
        this.captureRequestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        // Adjust this preview request.
        captureRequestBuilder.addTarget(cameraFrame.getSurface());

        captureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, camFps);
        captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
    }

    /**
     * Callback given with repeating requests; it only forwards onCaptureStarted to the base class.
     */
    private final CameraCaptureSession.CaptureCallback captureNotification = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
        }
    };

    /**
     * Per-frame path on the camera thread: validate the image, handle freeze, send the frame or
     * hand it to face detection, and keep it as lastCapturedFrame.
     */
    private final ImageReader.OnImageAvailableListener frameObserver = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Takes the newest image and drops any older ones still queued.
            final Image image = reader.acquireLatestImage();
            // Any of the first three planes without a buffer counts as an empty frame, and nothing
            // is sent.
            if (image == null || (image.getPlanes().length > 0 && image.getPlanes()[0].getBuffer() == null)
                    || (image.getPlanes().length > 1 && image.getPlanes()[1].getBuffer() == null)
                    || (image.getPlanes().length > 2 && image.getPlanes()[2].getBuffer() == null)) {
                Log.INSTANCE.d(LOG_TAG, "onImageAvailable frame provided has no image data");
                return;
            }

            // Frames outside CAPTURE are closed at once so they do not use up the reader's five
            // images.
            if (cameraState != CameraState.CAPTURE) {
                image.close();
                return;
            }

            final int camOrientation = calculateCamRotation();
            // On see-through screens a frozen frame repeats the previous image instead of sending
            // black, and the new image is closed.
            if (freezeRedDotInSeethroughScreens(image, camOrientation)) {
                return;
            }

            byte[] capturedFrame = null;

            // While frozen, no frame is sent or converted; capturedFrame stays null.
            if (!frameFrozen) {
                if (isFaceDetectorAvailable() && faceDetectionManager.isFaceDetectorCreated()) {

                    // A busy detector skips this frame; the publisher receives the detector's
                    // output later through FaceDetectionResultEvent.
                    if (faceDetectionManager.isNotFrameProcessing()) {
                        capturedFrame = YUV_420_888toNV21(image);
                        faceDetectionManager.detectFacesInStream(new CapturedFrame(capturedFrame, image.getWidth(), image.getHeight(), camOrientation, image), ImageFormat.NV21, image.getWidth(), image.getHeight());
                    }
                } else {
                    // Without face detection, the three YUV planes go straight to the publisher
                    // with their strides, size and rotation.
                    provideBufferFramePlanar(image.getPlanes()[0].getBuffer(), image.getPlanes()[1].getBuffer(), image.getPlanes()[2].getBuffer(),
                            image.getPlanes()[0].getPixelStride(), image.getPlanes()[0].getRowStride(), image.getPlanes()[1].getPixelStride(), image.getPlanes()[1].getRowStride(), image.getPlanes()[2].getPixelStride(), image.getPlanes()[2].getRowStride(),
                            image.getWidth(), image.getHeight(), camOrientation, isFrontCamera());
                }
            }
            // It is needed to close() the preview image to prevent
            // capturing the next one (until it is closed).
            if (lastCapturedFrame != null) {
                lastCapturedFrame.release();
            }
            // Stored even when nothing was sent; its byte array is null unless the face detection
            // path converted this frame.
            lastCapturedFrame = new CapturedFrame(capturedFrame, image.getWidth(), image.getHeight(), camOrientation, image);
        }

        // Returns true when it has handled the frame, which needs lastCapturedFrame to still hold
        // an open image.
        boolean freezeRedDotInSeethroughScreens(Image image, int camOrientation) {
            if (frameFrozen && DeviceInformation.INSTANCE.isSeeThrough()) {
                // Reuses the stored image's planes but reports frameDimensions as the size, not
                // that image's own size.
                provideBufferFramePlanar(lastCapturedFrame.getImageFrame().getPlanes()[0].getBuffer(), lastCapturedFrame.getImageFrame().getPlanes()[1].getBuffer(), lastCapturedFrame.getImageFrame().getPlanes()[2].getBuffer(),
                        lastCapturedFrame.getImageFrame().getPlanes()[0].getPixelStride(), lastCapturedFrame.getImageFrame().getPlanes()[0].getRowStride(), lastCapturedFrame.getImageFrame().getPlanes()[1].getPixelStride(), lastCapturedFrame.getImageFrame().getPlanes()[1].getRowStride(), lastCapturedFrame.getImageFrame().getPlanes()[2].getPixelStride(), lastCapturedFrame.getImageFrame().getPlanes()[2].getRowStride(),
                        frameDimensions.getWidth(), frameDimensions.getHeight(), camOrientation, isFrontCamera());
                image.close();
                return true;
            }
            return false;
        }
    };

    /**
     * Receives one JPEG from takeHdPicture and sends it either through face detection or directly.
     */
    private final ImageReader.OnImageAvailableListener hdPictureReaderListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // The reader holds a single image, so it must be closed below before the next still
            // can arrive.
            Image image = reader.acquireNextImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            // With face detection, the picture goes to the detector, and the
            // FaceDetectionResultEvent handler sends the result and clears hubManager.
            if(isFaceDetectorAvailable() && faceDetectionManager.isFaceDetectorCreated()) {
               faceDetectionManager.detectFacesInPicture(bytes);
            } else {
                PictureSender.INSTANCE.send(bytes, hubManager, mainActivity);
                hubManager = null;
            }
            // It is important to close the image.
            image.close();
        }
    };

    private Size hdPictureSize;
    /**
     * Upper limit of 1920*1080 = 2073600 pixels for the still size.
     */
    private static final int MAX_PIXELS = 1920 * 1080;
    private ImageReader hdPictureReader;
    /**
     * Cleared by destroy; takePicture and the face-detection handler do nothing while it is null.
     */
    private MainActivity mainActivity;

    /**
     * Returns the largest YUV output size by pixel count that does not exceed MAX_PIXELS, or the
     * first listed size if all are larger.
     */
    private Size selectMaxAllowedSize() throws CameraAccessException {
        StreamConfigurationMap streamConfigurationMap = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] outputSizes = streamConfigurationMap.getOutputSizes(PIXEL_FORMAT);
        int maxAllowedSize = 0;
        Size maxAllowedResolution = null;
        for(Size frameSize : outputSizes) {
            int numberOfPixels = frameSize.getHeight() * frameSize.getWidth();
            // For sizes 4032x3024 (12192768 pixels) and 1920x1080 (2073600), only 1920x1080 passes
            // and is chosen.
            if (numberOfPixels > maxAllowedSize && numberOfPixels <= MAX_PIXELS) {
                maxAllowedSize = numberOfPixels;
                maxAllowedResolution = frameSize;
            }
        }
        if (maxAllowedResolution == null) {
            maxAllowedResolution = outputSizes[0];
        }
        return maxAllowedResolution;
    }

    /**
     * Copies a YUV_420_888 image into an NV21 array: full Y plane first, then interleaved V and U
     * bytes at quarter resolution.
     */
    public static byte[] YUV_420_888toNV21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();

        // Y takes width*height bytes and VU half that; for 640x480 the array is 153600 + 307200 =
        // 460800 bytes.
        byte[] data = new byte[width * height / 4 * 2 + width * height];

        ByteBuffer bufferY = image.getPlanes()[0].getBuffer();
        ByteBuffer bufferU = image.getPlanes()[1].getBuffer();
        ByteBuffer bufferV = image.getPlanes()[2].getBuffer();

        int rowStride = image.getPlanes()[0].getRowStride();

        int pos = 0;

        if (rowStride == width) { // likely
            bufferY.get(data, 0, width * height);
            pos += width * height;
        } else {
            // Starts one row before zero so the first loop pass reads row 0, then moves by
            // rowStride per row while the output moves by width, dropping row padding.
            int yBufferPos = -rowStride; // not an actual position
            for (; pos < width * height; pos += width) {
                yBufferPos += rowStride;
                bufferY.position(yBufferPos);
                bufferY.get(data, pos, width);
            }
        }

        // The chroma loop below uses the V plane's strides for both U and V.
        rowStride = image.getPlanes()[2].getRowStride();
        int pixelStride = image.getPlanes()[2].getPixelStride();

        // These checks suggest the U and V buffers may share memory in NV21 order, where the V
        // buffer's second byte is the U buffer's first.
        if (pixelStride == 2 && rowStride == width && bufferU.get(0) == bufferV.get(1)) {
            // maybe V an U planes overlap as per NV21, which means vBuffer[1] is alias of uBuffer[0]
            byte savePixel = bufferV.get(1);
            // Writing the bitwise inverse to V and reading it back through U proves whether the
            // two buffers share memory; the original byte is restored either way.
            byte saveUPixel = (byte) ~savePixel;

            try {
                bufferV.put(1, saveUPixel);
                if (bufferU.get(0) == saveUPixel) {
                    bufferV.put(1, savePixel);
                    // U and V are already interleaved. We can use a fast block copy
                    bufferV.position(0);
                    bufferU.position(0);
                    // V's first byte is written, then the U buffer, which already alternates U and
                    // V, fills the rest, giving the V, U, V, U order.
                    bufferV.get(data, width * height, 1);
                    bufferU.get(data, width * height + 1, bufferU.remaining());
                    return data;
                } else {
                    // not interleaved
                    bufferV.put(1, savePixel);
                }
            } catch (ReadOnlyBufferException exception) {
                // V is not writable, fall back to copying pixel by pixel
            }
        }

        // Copy byte by byte the UV components in case of non optimal interleave
        for (int row = 0; row < height/2; row++) {
            // Each output pair reads V then U from the same offset, as NV21 needs.
            for (int col = 0; col < width/2; col++) {
                // With pixelStride 2 and rowStride 640, the pixel at col 3, row 1 is read from
                // offset 6 + 640 = 646.
                int vuPos = col * pixelStride + row * rowStride;
                data[pos++] = bufferV.get(vuPos); // V
                data[pos++] = bufferU.get(vuPos); // U
            }
        }
        return data;
    }

    /**
     * Only sets the flag; the frame listener applies it from the next frame.
     */
    public void freezeFrame(Boolean freezeOrUnfreeze) {
        this.frameFrozen = freezeOrUnfreeze;
        if (freezeOrUnfreeze) {
            Log.INSTANCE.d(LOG_TAG, "FRAME FROZEN");
        } else {
            Log.INSTANCE.d(LOG_TAG, "FRAME NOT FROZEN");
        }

    }

    /**
     * Sends a picture from the preview path: the detector's last processed bitmap if face
     * detection is active, else the last NV21 frame as a bitmap; nothing happens before the first
     * frame or after destroy.
     */
    public void takePicture(SignalRCore hubManager) {
        Log.INSTANCE.d(LOG_TAG, "takePicture");
        if (lastCapturedFrame != null && mainActivity != null) {
            if (isFaceDetectorAvailable()) {
                final Bitmap bitmap = faceDetectionManager.getLastFrameProcessed();
                PictureSender.INSTANCE.send(bitmap, hubManager, mainActivity);
            } else {
                ImageProcessingUtilities utilities = new ImageProcessingUtilities();
                final Bitmap bitmap = utilities.byteArray2Bitmap(lastCapturedFrame.getFrame(), ImageFormat.NV21, lastCapturedFrame.getFrameWidth(), lastCapturedFrame.getFrameHeight(), 80);
                PictureSender.INSTANCE.send(bitmap, hubManager, mainActivity);
            }
        }
    }

    /**
     * Issues one still-capture request to the JPEG reader; the picture is sent when the reader's
     * listener runs.
     */
    public void takeHdPicture(SignalRCore hubManager) {
        Log.INSTANCE.d(LOG_TAG, "takeHdPicture");
        // Qualerix sends a frame from the preview stream instead of taking a still capture.
        if(DeviceInformation.INSTANCE.isQualerix()) {
            takePicture(hubManager);
            return;
        }
        // Stored for the JPEG listener or the face-detection result handler, which clear it after
        // sending.
        this.hubManager = hubManager;
        try {
            CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // Uses the same crop region as the preview so the still matches the current zoom.
            builder.set(CaptureRequest.SCALER_CROP_REGION, Zoom.INSTANCE.getCropRegion());
            if (flashlight.isFlashOn()) {
                flashlight.setupCapturerequestFlashlightON(builder);
            }
            // Only the JPEG surface is targeted, so this capture produces no preview frame.
            builder.addTarget(hdPictureReader.getSurface());
            captureSession.capture(builder.build(), null, cameraThreadHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every distinct bound of the cached camera's fps ranges in ascending order; ranges
     * [15,30] and [30,30] give [15, 30].
     */
    public List<Integer> getSupportedFrameRates(){
        Log.INSTANCE.d(LOG_TAG, "getSupportedFrameRates");
        Range<Integer>[] frameRates = cameraInfoCache.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        List<Integer> supportedFrameRates = new ArrayList<>();
        for (Range<Integer> rangeFPS : frameRates) {
            Integer lower = rangeFPS.getLower();
            if(!supportedFrameRates.contains(lower)) {
                supportedFrameRates.add(lower);
            }
            Integer upper = rangeFPS.getUpper();
            if (!supportedFrameRates.contains(upper)) {
                supportedFrameRates.add(upper);
            }
        }
        Collections.sort(supportedFrameRates);
        return supportedFrameRates;
    }

    /**
     * Only stores the new size and fps; they take effect when initCameraFrame and initCamera next
     * run.
     */
    public void setNewParameters(int width, int height, int fps) {
        if(DeviceInformation.INSTANCE.isMoverioBt40()) {
            // A width of 320 becomes 640x480 on devices where isMoverioBt40() is true, matching
            // the LOW rule in the constructor.
            if (width == 320) {
                width = 640;
                height = 480;
            }
        }

            Log.INSTANCE.d(LOG_TAG,"setNewParameters("+width+", "+height+", "+fps+")");
            this.frameDimensions = new Size(width, height);
            this.desiredFps = fps;
    }

    public void setPreviousResolution(Size size) {
        this.previousFrameDimensions = size;
    }

    public Size getPreviousResolution() {
        return previousFrameDimensions == null ? frameDimensions : previousFrameDimensions;
    }

    /**
     * Queues a rebuild at the new resolution and closes the session; the session close closes the
     * device, and its onClosed runs the rebuild.
     */
    public void changeVideoResolution(final int resolution) throws CameraAccessException {
        Log.INSTANCE.d(LOG_TAG, "changeVideoResolution enter");
        // With no cameras, or a close already done or in flight, the request is ignored.
        if(0 == cameraManager.getCameraIdList().length || CameraState.CLOSED == cameraState || CameraState.CLOSING == cameraState){
            return;
        }
        try {
            // Resolution values are matched against CallResolution values; anything unmatched
            // becomes 1920x1080.
            executeAfterClosed = () -> {
                cameraState = CameraState.SETUP;
                if(resolution == CallResolution.HD.getValue()) {
                    frameDimensions = resolutionTable.get(Publisher.CameraCaptureResolution.HIGH.ordinal());
                } else if (resolution == CallResolution.MEDIUM.getValue()) {
                    frameDimensions = resolutionTable.get(Publisher.CameraCaptureResolution.MEDIUM.ordinal());
                } else if (resolution == CallResolution.LOW.getValue()) {
                    if (DeviceInformation.INSTANCE.isMoverioBt40()) {
                        frameDimensions = resolutionTable.get(Publisher.CameraCaptureResolution.MEDIUM.ordinal());
                    } else {
                        frameDimensions = resolutionTable.get(Publisher.CameraCaptureResolution.LOW.ordinal());
                    }
                } else {
                    frameDimensions = resolutionTable.get(Publisher.CameraCaptureResolution.HIGH_1080P.ordinal());
                }
                initCameraFrame();
                initCamera();
                // initCamera has set SETUP, so this queues the start for onOpened.
                scheduleStartCapture();
            };
            captureSession.stopRepeating();
            captureSession.close();
        } catch (CameraAccessException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * With face detection active, converts the detector's last bitmap to an NV21 frame with
     * rotation 0; otherwise returns the stored preview frame, which can be null.
     */
    public CapturedFrame getLastFrame() {
        Log.INSTANCE.d(LOG_TAG, "getLastFrame");
        if (isFaceDetectorAvailable()) {
            Bitmap processedBitmap = faceDetectionManager.getLastFrameProcessed();
            byte[] frame = ImageUtils.INSTANCE.getNV21ByteArray(processedBitmap.getWidth(), processedBitmap.getHeight(), processedBitmap);
            CapturedFrame processedFrame = new CapturedFrame(frame, processedBitmap.getWidth(), processedBitmap.getHeight(), 0);
            // Recycled after conversion, since the NV21 array already holds the pixels.
            processedBitmap.recycle();
            return processedFrame;
        }
        return lastCapturedFrame;
    }

    /**
     * Resubmits the repeating preview request with the crop region for the new zoom; outside
     * CAPTURE the change is ignored.
     */
    private void setZoom(float newZoom) {
        if (CameraState.CAPTURE != cameraState) {
            return;
        }
        try {
            // Repeating is stopped before the zoom and builder change, then restarted with the new
            // request on the camera thread.
            captureSession.stopRepeating();
            Zoom.INSTANCE.setZoom(newZoom);
            captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, Zoom.INSTANCE.getCropRegion());

            captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureNotification, cameraThreadHandler);
        } catch (CameraAccessException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * True only when a manager exists and its face detection button is active.
     */
    private boolean isFaceDetectorAvailable() {
        return    faceDetectionManager != null
                && faceDetectionManager.isActiveFaceDetectionButton();
    }

    // Subscribe to events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SwitchCameraEvent event) {
        // Flash off first, since the session carrying the flash setting is about to close for the
        // camera switch.
        Log.INSTANCE.d(LOG_TAG, "Switch camera event --> " + event.toString());
        flashlight.turnFlashOff(cameraState, cameraId, captureSession, captureRequestBuilder, captureNotification, cameraThreadHandler);
        cycleCamera();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FaceDetectionResultEvent event) {
        // Results are dropped unless capture is running and the capturer is not destroyed.
        if (cameraState != CameraState.CAPTURE) {
            return;
        }

        if (mainActivity == null) {
            return;
        }

        // Also runs while the manager is paused for an HD picture, so a still sent through the
        // detector still gets delivered.
        if (isFaceDetectorAvailable() || faceDetectionManager.isPausedForHdPicture()) {
            Bitmap processedBitmap = faceDetectionManager.getLastFrameProcessed();

            // An HD picture result is sent once with the stored connection and not shown in the
            // video stream.
            if (event.isHDPicture()) {
                PictureSender.INSTANCE.send(processedBitmap, hubManager, mainActivity);
                hubManager = null;
                return;
            }
            // Publishes the detector's processed frame at frameDimensions with the current
            // rotation.
            provideIntArrayFrame(faceDetectionManager.getLastFrameProcessedIntArray(), 2, frameDimensions.getWidth(), frameDimensions.getHeight(), calculateCamRotation(), isFrontCamera());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlashlightEvent event) {
        // Passes the current state and session so the flashlight can update the repeating request.
        flashlight.flashlightEventDispatched(cameraState, cameraId, captureSession, captureRequestBuilder, captureNotification, cameraThreadHandler);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LowDataModeEvent event) {
        // Low data mode only turns the flash off here.
        flashlight.turnFlashOff(cameraState, cameraId, captureSession, captureRequestBuilder, captureNotification, cameraThreadHandler);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ZoomEvent event) {
        Log.INSTANCE.d(LOG_TAG, "Zoom event --> zoom = " + event.getZoom());
        // Sets an absolute zoom level; setZoom ignores it outside CAPTURE.
        setZoom(event.getZoom());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ZoomInEvent event) {
        // Steps zoom up by 1.0 only while Zoom reports room to zoom in.
        if (Zoom.INSTANCE.canZoomIn()) {
            setZoom(Zoom.INSTANCE.getCurrentZoom() + 1.0f);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ZoomOutEvent event) {
        // Steps zoom down by 1.0 only while Zoom reports room to zoom out.
        if (Zoom.INSTANCE.canZoomOut()) {
            setZoom(Zoom.INSTANCE.getCurrentZoom() - 1.0f);
        }
    }
}
