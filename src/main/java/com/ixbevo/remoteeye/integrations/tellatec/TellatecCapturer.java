/*
 * Streams frames from the headset camera into an OpenTok video capturer. init starts a dedicated
 * handler thread and opens the camera, and startCapture builds a capture session whose repeating
 * request fills an ImageReader. Each frame is copied out in frameObserver and either sent straight
 * to OpenTok or handed to face detection, whose result event sends the processed frame instead.
 * Callers block in waitForCamStateChange until the camera and session listeners move cameraState
 * on and signal the shared lock. Shutdown and resolution changes are chained through
 * executeAfterClosed, which the close callbacks run. Zoom, flashlight and autofocus requests
 * arrive as EventBus events.
 */
package com.ixbevo.remoteeye.integrations.tellatec;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;

import com.tellatec.smartglass.core.camera.CameraCharacteristics;
import com.tellatec.smartglass.core.camera.CameraDevice;
import com.tellatec.smartglass.core.camera.CaptureRequest;
import com.tellatec.smartglass.core.camera.CaptureSession;
import com.opentok.android.BaseVideoCapturer;
import com.ixbevo.remoteeye.Log;
import com.ixbevo.remoteeye.MainActivity;
import com.ixbevo.remoteeye.comm.SignalRCore;
import com.ixbevo.remoteeye.events.AutoFocusEvent;
import com.ixbevo.remoteeye.events.CameraClosedEvent;
import com.ixbevo.remoteeye.events.FaceDetectionResultEvent;
import com.ixbevo.remoteeye.events.FlashlightEvent;
import com.ixbevo.remoteeye.events.ZoomEvent;
import com.ixbevo.remoteeye.image.ImageUtils;
import com.ixbevo.remoteeye.machineLearning.faceDetection.FaceDetectionManager;
import com.ixbevo.remoteeye.video.CallResolution;
import com.ixbevo.remoteeye.video.CapturedFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class' objective is to serve as provider class of the stream from the camera of the Tellatec smart glasses.
 */
public class TellatecCapturer extends BaseVideoCapturer implements BaseVideoCapturer.CaptureSwitch {

    private static final String LOG_TAG_TELLATEC_CAPTURER = "##### TELLATEC CAPTURER";
    /**
     * Every camera, session and image-reader callback is delivered on this thread and handler;
     * startCamThread creates them and stopCamThread discards them.
     */
    private HandlerThread camThread;
    private Handler camHandler;

    // MachineLearning
    private FaceDetectionManager faceDetectionManager;

    /**
     * Gives access to the headset for opening cameras, reading their characteristics, and
     * switching the flashlight and laser pointer.
     */
    private final Tellatec tellatec;
    /**
     * Set in onConfigured and cleared by the session onClosed only when the closing session is
     * this one.
     */
    private CaptureSession captureSession;
    private CaptureRequest captureRequest;
    /**
     * Rebuilt by createCaptureRequest before each session and on each zoom change; onConfigured
     * builds the repeating request from it.
     */
    private CaptureRequest.Builder captureRequestBuilder;
    /**
     * Loaded in the constructor only for FHD, reloaded for the current ID by initCamera, and set
     * to null by init and stopCapture.
     */
    private CameraCharacteristics characteristics;
    private CameraDevice camera;
    /**
     * The only output surface of every session; it is closed and replaced when the resolution
     * changes.
     */
    private ImageReader cameraFrame;
    private Point frameSize;
    /**
     * Written by listener callbacks on the camera thread and read by callers blocked in
     * waitForCamStateChange.
     */
    private CameraState cameraState;

    /**
     * Newest frame copied out of the reader; getBitmap, takePicture and getLastMLCapturedFrame all
     * read it.
     */
    private CapturedFrame lastCapturedFrame;
    private CapturedFrame lastMLCapturedFrame;
    /**
     * Run once by the camera onOpened; startCapture sets it when it is called while the camera is
     * still opening.
     */
    private Runnable executeAfterCameraOpened;
    /**
     * Run by both the session onClosed and the camera onClosed, so a multi-step shutdown reassigns
     * it from inside itself to choose what the next close does.
     */
    private Runnable executeAfterClosed;
    /**
     * This lock and its condition pair waitForCamStateChange with signalCamStateChange.
     */
    private final ReentrantLock reentrantLock;
    private final Condition condition;
    private final int desiredFps;
    // RGBA_8888
    private final int captureFormat = 1;
    /**
     * Pixel format passed to provideByteArrayFrame, provideIntArrayFrame and getCaptureSettings.
     */
    private final int pixelTypeOT = 2;
    /**
     * Errors recorded by callbacks; the next waitForCamStateChange throws the first one and
     * discards the rest.
     */
    private final List<RuntimeException> runtimeExceptionList;
    /**
     * Holds the camera ID list, moves through it in cycleCamera and reports whether the zoom
     * camera is in use.
     */
    private final CurrentCameraId currentCameraId;
    /**
     * Number of zoom steps one camera covers before the zoom handler switches cameras: 2 at FHD or
     * HD, 3 at MEDIUM or LOW.
     */
    private int numberOfZoomLevelsPerCamera;
    private boolean isPaused;
    private int cameraIndex;
    /**
     * Scaler zoom written into every request; the zoom handler maps it back into the current
     * camera's range.
     */
    private float currentZoom = 1.0f;
    /**
     * Both flags are recomputed by initCamera from the current camera's AF modes.
     */
    private boolean mHasAutoFocus;
    private boolean mHasLaserAssistedAF;
    /**
     * When true, frames are still copied into lastCapturedFrame but none is sent or passed to face
     * detection.
     */
    private boolean frameFrozen = false;
    /**
     * Toggled by FlashlightEvent and reapplied after each session start, because stopCapture
     * switches the light off.
     */
    private boolean activeFlashLight = false;

    /**
     * Chooses frame size and zoom steps without opening any camera; the EventBus registration made
     * here lasts until destroy.
     */
    public TellatecCapturer(FaceDetectionManager faceDetectionManager, Tellatec tellatec, CallResolution maxCallResolution) {

        this.faceDetectionManager = faceDetectionManager;

        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "TellatecCapturer Constructor");

        this.tellatec = tellatec;
        this.camera = null;
        this.cameraState = CameraState.CLOSED;
        this.reentrantLock = new ReentrantLock();
        this.condition = reentrantLock.newCondition();
        this.desiredFps = 30;
        this.runtimeExceptionList = new ArrayList<>();
        this.isPaused = false;
        this.currentCameraId = new CurrentCameraId(tellatec.getCameraIdList());

        // Register to Events
        EventBus.getDefault().register(this);

        // supportsHD reads characteristics, so they are loaded only for FHD; on the next check the
        // FHD comparison comes first, so supportsHD never runs with null characteristics.
        if (maxCallResolution == CallResolution.FHD) {
            this.characteristics = tellatec.getHeadset().getCameraCharacteristics(currentCameraId.getCurrentId());
        }

        // A request for FHD on a camera without 1920x1080 falls through to the last branch and
        // gets 1280x720 with 2 zoom steps, as do HD and any other value.
        if (maxCallResolution == CallResolution.FHD && supportsHD()) {
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "FHD");
            this.frameSize = new Point(1920, 1080);
            numberOfZoomLevelsPerCamera = 2;
        } else if (maxCallResolution == CallResolution.MEDIUM) {
            this.frameSize = new Point(640, 480);
            numberOfZoomLevelsPerCamera = 3;
        } else if (maxCallResolution == CallResolution.LOW) {
            this.frameSize = new Point(320, 240);
            numberOfZoomLevelsPerCamera = 3;
        } else {
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "HD");
            this.frameSize = new Point(1280, 720);
            numberOfZoomLevelsPerCamera = 2;
        }
    }

    /**
     * Moves the state machine: onOpened sets OPEN, releasing initCamera's wait on SETUP, and
     * onClosed sets CLOSED, releasing stopCapture's wait.
     */
    private final CameraDevice.Listener mCameraListener = new CameraDevice.Listener() {
        @Override
        public void onOpened(CameraDevice camera) {
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "CameraDevice.Listener onOpened");
            cameraState = CameraState.OPEN;
            TellatecCapturer.this.camera = camera;
            signalCamStateChange();
            // Lets a startCapture made while the camera was still opening start the session as
            // soon as it opens.
            if (executeAfterCameraOpened != null) {
                executeAfterCameraOpened.run();
            }
        }

        @Override
        public void onClosed(CameraDevice camera) {
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "CameraDevice.Listener onClosed");
            cameraState = CameraState.CLOSED;

            TellatecCapturer.this.camera = null;
            signalCamStateChange();
            // During destroy this is the inner stage, which posts CameraClosedEvent and stops the
            // thread.
            if (executeAfterClosed != null) {
                executeAfterClosed.run();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "CameraDevice.Listener onDisconnected");
            try {
                TellatecCapturer.this.camera.close();
            } catch (NullPointerException e) {
                Log.INSTANCE.e(LOG_TAG_TELLATEC_CAPTURER, "CameraDevice.Listener onDisconnected NullPointerException! " + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.INSTANCE.e(LOG_TAG_TELLATEC_CAPTURER, "CameraDevice.Listener onError");
            try {
                camera.close();
            } catch (NullPointerException e) {
                Log.INSTANCE.e(LOG_TAG_TELLATEC_CAPTURER, "CameraDevice.Listener onError NullPointerException! " + e.getMessage());
                e.printStackTrace();
            }
            // Queued so that the next waitForCamStateChange throws it to its caller.
            runtimeExceptionList.add(new RuntimeException("Camera Open Error: " + error));
        }
    };

    private final CaptureSession.Listener captureSessionObserver = new CaptureSession.Listener() {
        @Override
        public void onActive(CaptureSession session) {
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "CaptureSession.Listener onActive");
        }

        @Override
        public void onCaptureQueueEmpty(CaptureSession session) {
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "CaptureSession.Listener onCaptureQueueEmpty");
            // nothing to do
        }

        // Setting CAPTURE releases startCameraCapture's wait on OPEN; the repeating request makes
        // frames flow into cameraFrame, and one autofocus trigger follows.
        @Override
        public void onConfigured(CaptureSession session) {
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "CaptureSession.Listener onConfigured");
            cameraState = CameraState.CAPTURE;
            captureSession = session;
            captureRequest = captureRequestBuilder.build();
            captureSession.setRepeatingRequest(captureRequest, null, camHandler);
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "CAMERA RESOLUTION: " + cameraFrame.getWidth() + " x " + cameraFrame.getHeight());
            signalCamStateChange();
            autoFocus();
        }

        @Override
        public void onConfigureFailed(CaptureSession session, int reason) {
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "CaptureSession.Listener onConfigureFailed");
            // ERROR also releases the wait in startCameraCapture, which then throws the queued
            // exception.
            cameraState = CameraState.ERROR;
            runtimeExceptionList.add(new RuntimeException("Camera session configuration failed"));
            signalCamStateChange();
        }

        @Override
        public void onReady(CaptureSession session) {
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "CaptureSession.Listener onReady");
        }

        @Override
        public void onClosed(CaptureSession session) {
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "CaptureSession.Listener onClosed");
            // The identity check keeps an older session that closes late from clearing a newer
            // one.
            if (captureSession == session) {
                captureSession = null;
            }
            // A pending step (a resolution change or destroy's first stage) takes over here;
            // otherwise closing the camera leads to the camera onClosed, which sets CLOSED.
            if (executeAfterClosed != null) {
                executeAfterClosed.run();
            } else {
                camera.close();
            }
        }
    };

    /**
     * Converts the bitmap to NV21 using lastCapturedFrame's size; getBitmap builds its bitmap at
     * that same size, so both dimensions agree.
     */
    private CapturedFrame getMLFrame(Bitmap bitmap) {
        byte[] mLNV21ByteArray = ImageUtils.INSTANCE.getNV21ByteArray(lastCapturedFrame.getFrameWidth(), lastCapturedFrame.getFrameHeight(), bitmap);
        return new CapturedFrame(mLNV21ByteArray, bitmap.getWidth(), bitmap.getHeight(), 0);
    }

    private boolean isFaceDetectorAvailable() {
        // True only when a manager exists and its face detection button is active.
        return this.faceDetectionManager != null && this.faceDetectionManager.isActiveFaceDetectionButton();
    }

    /**
     * Swaps the first and third byte of each 4-byte pixel and keeps the other two in place; for
     * example {10,20,30,40} becomes {30,20,10,40}. Bytes past the last whole pixel stay zero in
     * the new array.
     */
    private byte[] rgbaToArgb(byte[] frame) {
        byte[] frameRGBA = frame;
        byte[] frameARGB = new byte[frameRGBA.length];

        int totalNumberOfBytes = frameRGBA.length / 4;  // Number of pixels to be handled

        int byteCounter = 0;

        for (int i = 0; i < totalNumberOfBytes; i++) {

            byte r = frameRGBA[byteCounter];
            byteCounter++;
            byte g = frameRGBA[byteCounter];
            byteCounter++;
            byte b = frameRGBA[byteCounter];
            byteCounter++;
            byte a = frameRGBA[byteCounter];
            byteCounter++;

            frameARGB[i * 4 + 2] = r;
            frameARGB[i * 4 + 1] = g;
            frameARGB[i * 4] = b;
            frameARGB[i * 4 + 3] = a;
        }

        return frameARGB;
    }

    /**
     * Runs on the camera thread for each image. The image is acquired and closed even outside
     * CAPTURE, so at most one of the reader's three buffers is held at a time.
     */
    private final ImageReader.OnImageAvailableListener frameObserver = reader -> {
        Image image = reader.acquireNextImage();
        if (cameraState == CameraState.CAPTURE) {
            // Only plane 0 is read, since the format is a single packed plane; the bytes are
            // copied so they outlive image.close().
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            lastCapturedFrame = new CapturedFrame(data, image.getWidth(), image.getHeight(), 0);

            if (!frameFrozen) {


                // With detection on, a frame is passed on only while the detector is idle, so
                // frames arriving during processing are not sent. The result comes back through
                // FaceDetectionResultEvent.
                if (isFaceDetectorAvailable() && faceDetectionManager.isFaceDetectorCreated()) {
                    if (faceDetectionManager.isNotFrameProcessing())
                        faceDetectionManager.detectFacesInStream(getBitmap(), 0);
                } else {
                    provideByteArrayFrame(rgbaToArgb(data), pixelTypeOT, image.getWidth(), image.getHeight(), 0, false);
                }


            }

            if (lastCapturedFrame != null) {
                lastCapturedFrame.release();
            }
        }
        image.close();
    };

    private boolean supportsHD() {
        // Needs non-null characteristics and returns true only for an exact 1920x1080 size.
        for (Point size : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getSizes()) {
            if (size.x == 1920 && size.y == 1080)
                return true;
        }

        return false;
    }

    /**
     * Needs camera and cameraFrame already set. It builds a fresh request each time with
     * currentZoom and an AF mode, and laser-assisted AF wins when both modes are listed.
     */
    private CaptureRequest.Builder createCaptureRequest() {
        Log.INSTANCE.d("IRISTICKCAMERA",camera.getId());
        CaptureRequest.Builder builder = camera.createCaptureRequest(1);

        if (currentZoom > 0.0f)
            builder.set(CaptureRequest.SCALER_ZOOM, currentZoom);

        builder.addTarget(cameraFrame.getSurface());
        if (mHasLaserAssistedAF) {
            // Same mode value that initCamera's scan sets mHasLaserAssistedAF for.
            builder.set(CaptureRequest.CONTROL_AF_MODE, 268435456);
        } else if (mHasAutoFocus) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, 1);
        }

        return builder;
    }

    /**
     * Needs startCamThread to have run, because the reader and the camera use camHandler. It
     * blocks the caller until the camera listener moves the state out of SETUP.
     */
    private void initCamera() {
        Log.INSTANCE.w(LOG_TAG_TELLATEC_CAPTURER, "initCamera entered");
        cameraState = CameraState.SETUP;
        String idCamera = currentCameraId.getCurrentId();
        characteristics = tellatec.getHeadset().getCameraCharacteristics(idCamera);
        // Reset before the scan because each camera ID can report different AF modes.
        mHasAutoFocus = false;
        mHasLaserAssistedAF = false;
        if (characteristics.containsKey(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)) {
            int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            for (int afMode : afModes) {
                switch (afMode) {
                    case 1:
                        mHasAutoFocus = true;
                        break;
                    case 268435456:
                        mHasLaserAssistedAF = true;
                        break;
                }
            }
        }
        try{
            cameraFrame = ImageReader.newInstance(frameSize.x, frameSize.y,captureFormat, 3);
        }catch (Exception e){
            Log.INSTANCE.e(LOG_TAG_TELLATEC_CAPTURER, "****** ERROR ****** " + e.getMessage());
        }
        cameraFrame.setOnImageAvailableListener(frameObserver, camHandler);

        tellatec.getHeadset().openCamera(idCamera, mCameraListener, camHandler);
        // openCamera returns at once; this wait ends on onOpened or onClosed.
        waitForCamStateChange(CameraState.SETUP);
        Log.INSTANCE.w(LOG_TAG_TELLATEC_CAPTURER, "initCamera exited");
    }

    /**
     * Does nothing when CLOSED or ERROR; otherwise it stops the session and defers the rebuild to
     * the session onClosed through executeAfterClosed.
     */
    public void changeVideoResolution(int widthResolution){
        Log.INSTANCE.w(LOG_TAG_TELLATEC_CAPTURER, "changeVideoResolution");
        if (cameraState == CameraState.CLOSED || cameraState == CameraState.ERROR){
            return;
        }

        executeAfterClosed = () ->{
            cameraState = CameraState.SETUP;
            signalCamStateChange();
            // widthResolution is compared with each CallResolution's getValue(); values that match
            // none get 1280x720.
            if (widthResolution == CallResolution.FHD.getValue() && supportsHD()) {
                Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "FHD");
                this.frameSize = new Point(1920, 1080);
                numberOfZoomLevelsPerCamera = 2;
            } else if (widthResolution == CallResolution.MEDIUM.getValue()) {
                this.frameSize = new Point(640, 480);
                numberOfZoomLevelsPerCamera = 3;
            } else if (widthResolution == CallResolution.LOW.getValue()) {
                this.frameSize = new Point(320, 240);
                numberOfZoomLevelsPerCamera = 3;
            } else {
                Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "HD");
                this.frameSize = new Point(1280, 720);
                numberOfZoomLevelsPerCamera = 2;
            }

            try{
                // The old reader is closed and a new one is made at the new size, so
                // getCaptureSettings reports the new width and height.
                cameraFrame.close();
                cameraFrame = ImageReader.newInstance(frameSize.x, frameSize.y, captureFormat, 3);
                cameraFrame.setOnImageAvailableListener(frameObserver, camHandler);
            }catch (Exception e){
                Log.INSTANCE.e(LOG_TAG_TELLATEC_CAPTURER, "****** ERROR ****** " + e.getMessage());
            }

            startCameraCapture();
            // Cleared after the restart so that a later session close goes back to closing the
            // camera.
            executeAfterClosed =null;
        };

        // The session onClosed caused by this close runs the lambda above on the camera thread.
        captureSession.stopRepeating();
        captureSession.close();

    }

    @Override
    public synchronized void init() {
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "BaseVideoCapturer init entered");

        // initCamera reloads the characteristics for the current camera ID.
        this.characteristics = null;

        startCamThread();
        initCamera();
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "BaseVideoCapturer init exited");
    }

    @Override
    public synchronized int startCapture() {
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "BaseVideoCapturer startCapture entered");

        if (camera != null && cameraState == CameraState.OPEN) {
            startCameraCapture();
        } else if (camera != null && cameraState == CameraState.SETUP) {
            executeAfterCameraOpened = () -> {
                startCameraCapture();
                executeAfterCameraOpened = null;
            };
        } else {
            throw new RuntimeException("Start Capture called before init successfully completed.");
        }
        return 0;
    }

    /**
     * The builder must exist before createCaptureSession, because onConfigured builds the
     * repeating request from it. The wait ends on CAPTURE or ERROR.
     */
    private void startCameraCapture() {
        captureRequestBuilder = createCaptureRequest();

        camera.createCaptureSession(Collections.singletonList(cameraFrame.getSurface()), captureSessionObserver, camHandler);
        waitForCamStateChange(CameraState.OPEN);
        // Reapplies the light, which stopCapture turned off.
        if (activeFlashLight)
            tellatec.setFlashlight(true);
    }

    @Override
    public synchronized int stopCapture() {
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "BaseVideoCapturer stopCapture entered");

        if (camera != null && captureSession != null && cameraState != CameraState.CLOSED) {
            CameraState oldState = cameraState;
            captureSession.close();
            if (tellatec.tellatecConnected()) {
                tellatec.setFlashlight(false);
                tellatec.setLaserPointer(false);
                waitForCamStateChange(oldState);
            }
            cameraFrame.close();

            this.characteristics = null;
            // With no frame left, takePicture returns early until capture starts again.
            lastCapturedFrame = null;
        }
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "BaseVideoCapturer stopCapture exited");

        return 0;
    }

    @Override
    public void destroy() {
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "BaseVideoCapturer destroy");

        // A capturer that is already closed only leaves the EventBus and stops the camera
        // thread.
        if (cameraState == CameraState.CLOSED) {
            EventBus.getDefault().unregister(this);
            stopCamThread();
            return;
        }

        activeFlashLight = false;
        tellatec.setFlashlight(false);
        tellatec.setLaserPointer(false);

        EventBus.getDefault().unregister(this);

        // CLOSING is set only here, between the open states and CLOSED.
        cameraState = CameraState.CLOSING;

        // Two-stage shutdown. The session's onClosed runs this first stage, which closes the
        // camera. The camera's onClosed then runs the inner stage, which posts CameraClosedEvent
        // and stops the camera thread. The handler is assigned before close() is requested,
        // so the close callbacks always see it.
        executeAfterClosed = () -> {

            executeAfterClosed = () -> {
                EventBus.getDefault().post(new CameraClosedEvent());
                stopCamThread();

                executeAfterClosed = null;
            };

            if (camera != null) {
                camera.close();
            }
        };

        // Without a session the first stage runs directly and closes the camera, whose onClosed
        // then runs the inner stage.
        if (this.captureSession != null) {
            this.captureSession.stopRepeating();
            this.captureSession.close();
        } else if (executeAfterClosed != null) {
            executeAfterClosed.run();
        }
        Log.INSTANCE.w(LOG_TAG_TELLATEC_CAPTURER, "destroy exit");
    }

    @Override
    public boolean isCaptureStarted() {
        // True only in CAPTURE, that is, after onConfigured and before the session or camera
        // closes.
        return this.cameraState == CameraState.CAPTURE;
    }

    @Override
    public CaptureSettings getCaptureSettings() {
        CaptureSettings settings = new CaptureSettings();
        settings.fps = desiredFps;
        // Size comes from the live reader and is 0 by 0 when no reader exists.
        settings.width = cameraFrame != null ? cameraFrame.getWidth() : 0;
        settings.height = cameraFrame != null ? cameraFrame.getHeight() : 0;
        settings.format = pixelTypeOT;
        settings.expectedDelay = 0;
        return settings;
    }

    @Override
    public synchronized void onPause() {
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "BaseVideoCapturer onPause");

        switch (cameraState) {
            case CAPTURE:
                stopCapture();
                isPaused = true;
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "BaseVideoCapturer onResume");

        // initCamera rather than init because stopCapture leaves the camera thread running.
        if (isPaused) {
            initCamera();
            startCapture();
            isPaused = false;
        }
    }

    /**
     * Switches to the next camera available, restarting the capture if it was running.
     */
    @Override
    public synchronized void cycleCamera() {
        // The starting state is saved because stopCapture changes it. A camera that was not
        // capturing only gets a new ID, which the next initCamera opens.
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "CaptureSwitch cycleCamera");

        // Stop the capture before switching to the next camera ID
        CameraState initialCameraState = cameraState;
        if (initialCameraState == CameraState.CAPTURE) {
            stopCapture();
        }
        String result = currentCameraId.cycle();
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "\tcycle return value = " + result);
        // Index taken from currentCameraId after cycling; getCameraIndex returns it.
        this.cameraIndex = currentCameraId.getIndex();

        if (initialCameraState == CameraState.CAPTURE) {
            initCamera();
            startCapture();
        }
    }

    @Override
    public int getCameraIndex() {
        Log.INSTANCE.w(LOG_TAG_TELLATEC_CAPTURER, "CaptureSwitch getCameraIndex ("
                + cameraIndex + "). This method is DEPRECATED!");
        return cameraIndex;
    }

    @Override
    public synchronized void swapCamera(int index) {
        // Only logs; the camera is not changed.
        Log.INSTANCE.w(LOG_TAG_TELLATEC_CAPTURER, "CaptureSwitch swapCamera ("
                + index + "). This method is DEPRECATED!");
    }

    /**
     * Blocks until cameraState differs from oldState, then throws the first queued callback error,
     * if any. It must not be called on the camera thread while the state equals oldState, because
     * the callbacks that change it run there.
     */
    private void waitForCamStateChange(CameraState oldState) throws RuntimeException {
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "waitForCamStateChange from " + oldState);
        reentrantLock.lock();
        try {
            // The loop re-checks after every wake, so a spurious wakeup or a signal for an
            // unrelated change is harmless.
            while (oldState == cameraState) {
                condition.await();
            }
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "waitForCamStateChange  A F T E R   W H I L E  (oldState = " + oldState + ") (current cameraState = " + cameraState + ")");
        } catch (InterruptedException e) {
            waitForCamStateChange(oldState);
        }

        // handle any errors
        reentrantLock.unlock();
        Iterator<RuntimeException> iterator = runtimeExceptionList.iterator();
        if (iterator.hasNext()) {
            RuntimeException exception = iterator.next();
            runtimeExceptionList.clear();
            throw exception;
        }
        runtimeExceptionList.clear();
    }

    private void signalCamStateChange() {
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "signalCamStateChange");
        reentrantLock.lock();
        // Wakes every waiter; each one re-checks its own oldState.
        condition.signalAll();
        reentrantLock.unlock();
    }

    private void startCamThread() {
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "startCamThread");
        camThread = new HandlerThread("Camera-Thread");
        camThread.start();
        // The handler is bound to the new thread's looper, so callbacks posted to it run on that
        // thread.
        camHandler = new Handler(camThread.getLooper());
    }

    private void stopCamThread() {
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "stopCamThread");

        try {

            if (tellatec.tellatecConnected()) {
                camThread.quitSafely();
                camThread.join();
            } else {
                camThread.quit();
            }

        } catch (InterruptedException e) {
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "stopCamThread --> InterruptedException! " + e.getMessage());
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "stopCamThread --> NullPointerException! " + e.getMessage());
            e.printStackTrace();
        } finally {
            camThread = null;
            camHandler = null;
        }
    }

    /*======================================================================================================================
    ___________________________________________________ Events-Related _____________________________________________________
    ======================================================================================================================*/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ZoomEvent event) {
        // With 2 steps per camera, zoom 3 on the main camera switches to the zoom camera, turns
        // the laser on and maps to 1; zoom 2 on the zoom camera switches back with the laser off.
        // A running session is needed when the mapped value changes.
        int zoomValue = event.getZoom();

        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "Events: ZOOM!!" + " Zoom value received = " + zoomValue +
                " /-/ numberOfZoomLevelsPerCamera = " + numberOfZoomLevelsPerCamera + " /-/ isUsingZoomCamera = " + currentCameraId.isUsingZoomCamera());

        // If no max zoom level is reached but a camera with different zoom level is needed, the camera is changed.
        if ((currentCameraId.isUsingZoomCamera() && zoomValue <= numberOfZoomLevelsPerCamera)
                || (!currentCameraId.isUsingZoomCamera() && zoomValue > numberOfZoomLevelsPerCamera)) {
            Log.INSTANCE.i(LOG_TAG_TELLATEC_CAPTURER, "Events: ZOOM!! Before cycling camera...");
            cycleCamera();
            Log.INSTANCE.i(LOG_TAG_TELLATEC_CAPTURER, "Events: ZOOM!! After cycling camera...");
        }

        // Once the camera is set, the laser is set on when the zoom is activated and off, when it's not.
        tellatec.setLaserPointer(zoomValue > numberOfZoomLevelsPerCamera);

        // If the new zoom value is different from the last one, the capture session must be refreshed in order to display the changes
        float lastZoom = currentZoom;
        currentZoom = zoomValue;

        // Zoom values above the levels of the current camera are mapped back into its own range.
        if (currentZoom > numberOfZoomLevelsPerCamera) {
            currentZoom = currentZoom - numberOfZoomLevelsPerCamera;
        }
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "Events: ZOOM!!" + " LAST ZOOM = " + lastZoom + " /--/ CURRENT ZOOM = " + currentZoom);

        // cycleCamera rebuilds the request before currentZoom changes. Going from 1 to 3 with 2
        // steps maps to 1 again, so only autofocus runs.
        if (lastZoom == currentZoom) {
            autoFocus();
        } else {
            captureRequestBuilder = createCaptureRequest();
            captureRequest = captureRequestBuilder.build();

            captureSession.setRepeatingRequest(captureRequest, null, camHandler);
            autoFocus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlashlightEvent event) {
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "Events: FLASHLIGHT!!");

        // Each event toggles the light; the event's content is not read.
        activeFlashLight = !activeFlashLight;
        tellatec.setFlashlight(activeFlashLight);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AutoFocusEvent event) {
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "Events: AUTOFOCUS!!");
        autoFocus();
    }

    private void autoFocus() {
        // Fixed-focus cameras skip the trigger; otherwise a one-shot capture with the AF trigger
        // is sent next to the repeating request.
        if (!mHasAutoFocus && !mHasLaserAssistedAF) {
            Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "Events: AUTOFOCUS!! In the current camera there's no auto-focus...");
            return;
        }

        CaptureRequest.Builder captureRequestBuilder = createCaptureRequest();
        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 1);

        captureSession.capture(captureRequestBuilder.build(), null, null);
    }

    public void takePicture(SignalRCore signalRService, MainActivity mainActivity) {
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "Events: TAKE PICTURE!!");

        // No frame exists before the first image arrives or after stopCapture.
        if (lastCapturedFrame == null) {
            return;
        }

        // If there's a face detector, then the last frame detection is sent, otherwise a request for the last frame is done
        if (isFaceDetectorAvailable()) {
            // With face detection on, the detector's last processed frame is used instead of the
            // raw camera frame.
            new TellatecPictureHandler(faceDetectionManager.getLastFrameProcessed(), signalRService, mainActivity);
        } else {
            Bitmap bmpFrame = getBitmap();
            new TellatecPictureHandler(bmpFrame, signalRService, mainActivity);
        }
    }

    public void freezeFrame(boolean freeze) {
        Log.INSTANCE.d(LOG_TAG_TELLATEC_CAPTURER, "Events: FREEZE FRAME!!");
        // Only sending is affected; frames keep updating lastCapturedFrame, so takePicture still
        // gets the current view.
        frameFrozen = freeze;

        if (frameFrozen) {
            Log.INSTANCE.i(LOG_TAG_TELLATEC_CAPTURER, "Events: FREEZE FRAME!! --> Frame Frozen");
        } else {
            Log.INSTANCE.i(LOG_TAG_TELLATEC_CAPTURER, "Events: FREEZE FRAME!! --> Frame NOT Frozen");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FaceDetectionResultEvent event) {
        // Sends the detector's processed pixels at frameSize; the reader is created from
        // frameSize, so the sizes agree.
        if (isFaceDetectorAvailable()) {
            int pixelTypeID = pixelTypeOT;
            provideIntArrayFrame(faceDetectionManager.getLastFrameProcessedIntArray(),
                    pixelTypeID,
                    frameSize.x,
                    frameSize.y,
                    0,
                    false);
        }
    }

    public CapturedFrame getLastFrame(){
        // Returns the newest frame without copying it.
        return lastCapturedFrame;
    }

    public CapturedFrame getLastMLCapturedFrame(){
        // Converts the newest frame on each call and caches the result in lastMLCapturedFrame.
        lastMLCapturedFrame = getMLFrame(getBitmap());
        return lastMLCapturedFrame;
    }

    /**
     * Fetches the last received frame from the capturer and turns it into an ARGB_8888 Bitmap.
     */
    public Bitmap getBitmap(){

        // Needs lastCapturedFrame to be non-null. The bytes are copied into the bitmap in the
        // reader's order, with no byte swap.
        ByteBuffer buffer = ByteBuffer.wrap(lastCapturedFrame.getFrame());

        Bitmap bmp = Bitmap.createBitmap(lastCapturedFrame.getFrameWidth(), lastCapturedFrame.getFrameHeight(), Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buffer);

        return bmp;
    }

    /**
     * Normal path: CLOSED, then SETUP in initCamera, OPEN in onOpened, CAPTURE in onConfigured,
     * and back to CLOSED in the camera onClosed; ERROR comes from a failed session configuration.
     */
    private enum CameraState {
        CLOSED,
        CLOSING,
        SETUP,
        OPEN,
        CAPTURE,
        ERROR
    }
}
