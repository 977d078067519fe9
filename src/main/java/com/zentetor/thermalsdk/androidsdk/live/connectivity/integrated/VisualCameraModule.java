/*
 * Drives one rear-facing Android camera through camera2 and hands each YUV frame to a delegate,
 * with a timestamp converted to wall-clock milliseconds. startStreaming opens a device through
 * initCam and initCamWithId, and setupCapture then builds a session. createCaptureRequest installs
 * a repeating preview request. Frames arrive on an ImageReader and are delivered on a
 * single-thread executor. Device errors and disconnects spawn delayed retry threads that reopen
 * the camera while mStreaming stays true. All state changes lock on the class object, so every
 * instance of this class shares one lock.
 */
package com.zentetor.thermalsdk.androidsdk.live.connectivity.integrated;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.util.Range;
import android.view.Surface;

import com.zentetor.thermalsdk.log.ThermalLog;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

final class VisualCameraModule implements AutoCloseable {
    /**
     * Frames are delivered on frameExecutor's single worker thread. The image is closed as soon as
     * this method returns, so an implementation must copy any pixel data it wants to keep.
     */
    public interface Delegate {
        /**
         * Called when a camera frame has been captured
         *
         * @param image     The captured image
         * @param timestamp The system timestamp for the frame
         */
        void receivedVisualFrameWithTimestamp(Image image, long timestamp);
    }

    static final String LOG_TAG = "VisualCameraModule";
    /**
     * Milliseconds, because the value is passed to Thread.sleep before a reopen attempt.
     */
    static final int CAMERA_RETRY_DELAY = 600;
    static final int CAMERA_MAX_RETRIES = 9;
    /**
     * Counts onError calls across reopen attempts and is reset to 0 only when streaming is
     * abandoned.
     */
    private int mCameraRetryCount = 0;

    /**
     * Assigned only in the static block below, and only on Android Q or later when the device
     * model contains that substring. Elsewhere it stays null, so every vendor-key branch in this
     * class is skipped.
     */
    private static CaptureRequest.Key<Integer> S62_SPECIAL_KEY = null;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                Build.MODEL.contains("S62")) {
            S62_SPECIAL_KEY = new CaptureRequest.Key<>("org.codeaurora.qcamera3.flir.enable", int.class);
        }
    }

    /**
     * -1 means no preference. Any negative value skips the preferred-id lookup in initCam.
     */
    private int requiredCameraId = -1;

    /**
     * initCam moves on to the next camera only on FAILED. PERMISSION_NOT_GRANTED ends the search
     * just like SUCCESS does.
     */
    private enum InitResult {
        SUCCESS,
        PERMISSION_NOT_GRANTED,
        FAILED
    }

    CameraDevice mOpenCamera;
    ImageReader mCameraImageReader;
    CameraCaptureSession mCameraCaptureSession;
    /**
     * Volatile because retry threads and the frame executor read these flags without taking the
     * class lock.
     */
    private volatile boolean mTorchEnabled;
    private volatile boolean mStreaming;
    /**
     * Kept after the session is configured so setTorchMode and stopStreaming can resend the same
     * settings with a single field changed.
     */
    private CaptureRequest.Builder mRequestBuilder;

    private final Context mContext;
    private final Delegate mDelegate;
    /**
     * Recreated in initCam on the main looper, so device, session and image callbacks run on the
     * main thread.
     */
    private Handler mHandler;
    private final int mVisWidth, mVisHeight;
    private final int mTargetFPS;
    /**
     * Chosen in initCamWithId and applied later as CONTROL_AE_TARGET_FPS_RANGE in
     * createCaptureRequest.
     */
    private int mMinFPS;
    private int mMaxFPS;
    private long mSystemTimeOffsetMillis;

    /**
     * @param delegate  The {@link Delegate} to notify when frames have been captured
     * @param context   The context used to initialize the camera
     * @param visWidth  The width to use for the captured frames
     * @param visHeight The height to use for the captured frames
     * @param targetFPS The target framerate to use
     */
    public VisualCameraModule(Delegate delegate, Context context, int visWidth, int visHeight, int targetFPS) {
        mDelegate = delegate;
        mContext = context;
        mVisWidth = visWidth;
        mVisHeight = visHeight;
        mTargetFPS = targetFPS;
    }

    public void setCameraId(int requiredCameraId) {
        this.requiredCameraId = requiredCameraId;
    }

    /**
     * The flag is set before opening so that onOpened knows to call setupCapture. If a device is
     * already open, for example after stopStreaming, only a new session is built.
     */
    public void startStreaming() {
        synchronized (VisualCameraModule.class) {
            if (!mStreaming) {
                mStreaming = true;
                if (mOpenCamera == null) {
                    initCam(mContext);
                } else {
                    setupCapture();
                }
            }
        }
    }

    /**
     * Closes the session but leaves the device open, so the next startStreaming can reuse it. When
     * the vendor key exists, one last repeating request sets it to 0 before the session closes.
     */
    public void stopStreaming() {
        synchronized (VisualCameraModule.class) {
            if (mStreaming) {
                mStreaming = false;

                if (mCameraCaptureSession != null) {
                    try {
                        if (S62_SPECIAL_KEY != null) {
                            mRequestBuilder.set(S62_SPECIAL_KEY, 0);
                            mCameraCaptureSession.setRepeatingRequest(
                                    mRequestBuilder.build(),
                                    mCaptureCallback,
                                    mHandler);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when the vendor request throws, so the session is always
                        // closed once stopping begins.
                        mCameraCaptureSession.close();
                    }
                }
            }
        }
    }

    @Override
    public void close() {
        synchronized (VisualCameraModule.class) {
            mStreaming = false;
            if (mOpenCamera != null) {
                mOpenCamera.close();
                mOpenCamera = null;
            }
        }
    }

    /**
     * The flag is stored even when no session exists yet. createCaptureRequest reads it, so the
     * torch state also applies to the next session.
     */
    public void setTorchMode(boolean open) {
        synchronized (VisualCameraModule.class) {
            mTorchEnabled = open;
            if (null != mRequestBuilder && null != mCameraCaptureSession) {
                if (null != mOpenCamera) {
                    mRequestBuilder.set(CaptureRequest.FLASH_MODE,
                            (mTorchEnabled) ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
                    try {
                        mCameraCaptureSession.setRepeatingRequest(mRequestBuilder.build(), mCaptureCallback, mHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            synchronized (VisualCameraModule.class) {
                mOpenCamera = camera;
                if (mStreaming) {
                    setupCapture();
                }
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            synchronized (VisualCameraModule.class) {
                camera.close();
                mOpenCamera = null;
                if (mStreaming) {
                    // Retries on a separate thread so the sleep neither blocks the main looper nor
                    // holds the lock. mStreaming is checked again after the delay, so a stop or
                    // close during the wait cancels the reopen.
                    new Thread(() -> {
                        try {
                            Thread.sleep(CAMERA_RETRY_DELAY);
                            if (mStreaming) {
                                initCam(mContext);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start();
                }
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            synchronized (VisualCameraModule.class) {
                // Short-circuit: code 3 stops streaming without touching the counter. Any other
                // code increments the counter first. The 10th such error gives 10 > 9, which stops
                // streaming and resets the counter.
                if (3 == error || ++mCameraRetryCount > CAMERA_MAX_RETRIES) {
                    mStreaming = false;
                    mCameraRetryCount = 0;
                }
                camera.close();
                mOpenCamera = null;
                if (mStreaming) {
                    new Thread(() -> {
                        try {
                            // Only error code 1 waits CAMERA_RETRY_DELAY before reopening. Every
                            // other retried code reopens immediately.
                            if (1 == error) {
                                Thread.sleep(CAMERA_RETRY_DELAY);
                            }

                            if (mStreaming) {
                                initCam(mContext);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start();
                }
            }
        }
    };

    private final CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            //Calculate offset from System timebase, set from the moment preview frames are returned to us
            mSystemTimeOffsetMillis = System.currentTimeMillis() - (timestamp / 1000000);
        }
    };

    /**
     * Returns FAILED when characteristics are missing or the lens is not back-facing. Otherwise it
     * picks an FPS range, checks the permission, and starts an asynchronous open.
     */
    private InitResult initCamWithId(CameraManager manager, String cameraId) throws CameraAccessException {
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
        if (characteristics != null) {
            int lensFacings = characteristics.get(CameraCharacteristics.LENS_FACING);

            if (lensFacings == CameraCharacteristics.LENS_FACING_BACK) {
                Range<Integer>[] availableFPSRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                int bestFPSRangeMin = 0;
                int bestFPSRangeMax = 0;
                int bestFPSrange = 0;
                // Picks the range whose midpoint is nearest mTargetFPS. With a target of 30 and
                // ranges [15,15], [7,30], [30,30], the deviations are 15, then 12 (the midpoint 18
                // comes from integer division), then 0, which selects [30,30] and stops the loop.
                for (Range<Integer> range : availableFPSRanges) {
                    int min = range.getLower();
                    int max = range.getUpper();
                    int average = (max + min) / 2;
                    int deviationFromTarget = Math.abs(average - mTargetFPS);

                    // The 0/0 start means the first range is always taken. Only a strictly smaller
                    // deviation replaces it, so ties keep the earlier range.
                    if ((0 == bestFPSRangeMin && 0 == bestFPSRangeMax) ||
                            deviationFromTarget < bestFPSrange) {
                        bestFPSRangeMin = min;
                        bestFPSRangeMax = max;
                        bestFPSrange = deviationFromTarget;
                    }

                    if (0 == deviationFromTarget) {
                        // The current range matches the target FPS
                        break;
                    }
                }

                mMinFPS = bestFPSRangeMin;
                mMaxFPS = bestFPSRangeMax;

                // Checked after the FPS range is chosen. Returning PERMISSION_NOT_GRANTED stops
                // initCam from trying any further cameras.
                if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    mStreaming = false;
                    return InitResult.PERMISSION_NOT_GRANTED;
                }

                // The result arrives in mStateCallback. onOpened stores the device and, if still
                // streaming, calls setupCapture.
                manager.openCamera(cameraId, mStateCallback, mHandler);
                return InitResult.SUCCESS;
            }
        }

        return InitResult.FAILED;
    }

    /**
     * A single worker thread serializes frame delivery and the closing of replaced readers.
     */
    ExecutorService frameExecutor = Executors.newSingleThreadExecutor();
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            frameExecutor.execute(() -> {
                // acquireLatestImage discards older queued frames, so a slow delegate receives the
                // newest frame instead of a backlog.
                Image image = mCameraImageReader.acquireLatestImage();
                if (image != null) {
                    if (mStreaming && null != mDelegate) {
                        mDelegate.receivedVisualFrameWithTimestamp(
                                image,
                                image.getTimestamp() / 1000000 + mSystemTimeOffsetMillis);
                    }
                    // Closed even when the frame is not delivered. The reader holds only 2
                    // buffers, and unclosed images would stall capture.
                    image.close();
                }
            });
        }
    };

    /**
     * Each attempt creates a fresh handler and reader. Any exception ends streaming, with no
     * retry.
     */
    private void initCam(Context context) {
        try {
            mHandler = new Handler(context.getMainLooper());
            ImageReader previousReader = mCameraImageReader;
            mCameraImageReader = ImageReader.newInstance(mVisWidth, mVisHeight, ImageFormat.YUV_420_888, 2);
            if (previousReader != null) {
                // Closing on frameExecutor orders the close after any frame tasks already queued
                // for the old reader.
                frameExecutor.execute(previousReader::close);
            }
            mCameraImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mHandler);

            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            if (requiredCameraId >= 0) {
                // camera2 identifies cameras by strings, so the int is converted, for example 0
                // becomes "0".
                String requestedCamera = "" + requiredCameraId;
                if (Arrays.asList(manager.getCameraIdList()).contains(requestedCamera)) {
                    if (initCamWithId(manager, requestedCamera) != InitResult.FAILED) {
                        return;
                    }
                }
            }

            // Fallback scan in the order the manager lists ids. The preferred id may be tried a
            // second time here.
            for (String cameraId : manager.getCameraIdList()) {
                if (initCamWithId(manager, cameraId) != InitResult.FAILED) {
                    return;
                }
            }
        } catch (Exception e) {
            mStreaming = false;
            e.printStackTrace();
        }
    }

    /**
     * Requires mOpenCamera and mCameraImageReader to be set. The session is created
     * asynchronously, and the request is built only in onConfigured.
     */
    private void setupCapture() {
        List<Surface> surfaces = new LinkedList<>();
        surfaces.add(mCameraImageReader.getSurface());
        try {
            mOpenCamera.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mCameraCaptureSession = session;
                    createCaptureRequest();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    synchronized (VisualCameraModule.class) {
                        mStreaming = false;
                        if (null != mOpenCamera) {
                            mOpenCamera.close();
                            mOpenCamera = null;
                        }
                    }
                }
            }, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the preview request targeting the reader surface and starts it repeating. Optional
     * modes are added only when the characteristics advertise them.
     */
    private void createCaptureRequest() {
        try {
            synchronized (VisualCameraModule.class) {
                mRequestBuilder = mOpenCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                mRequestBuilder.addTarget(mCameraImageReader.getSurface());
                mRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                mRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(mMinFPS, mMaxFPS));

                mRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, 0);
                mRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE,CaptureRequest.CONTROL_AWB_MODE_AUTO);

                // Noise reduction improves the image
                CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(mOpenCamera.getId());

                int[] noiseReductionAvailableModes = cameraCharacteristics.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES);
                // The int array is boxed into a list so contains can test membership. A null array
                // leaves the template default in place.
                if (noiseReductionAvailableModes != null &&
                        Arrays.stream(noiseReductionAvailableModes)
                                .boxed()
                                .collect(Collectors.toList())
                                .contains(CameraCharacteristics.NOISE_REDUCTION_MODE_FAST)) {
                    mRequestBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_FAST);
                }

                // Edge enhancement improves the image
                int[] edgeModesAvailableModes = cameraCharacteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES);
                if (edgeModesAvailableModes != null &&
                        Arrays.stream(edgeModesAvailableModes)
                                .boxed()
                                .collect(Collectors.toList())
                                .contains(CameraCharacteristics.EDGE_MODE_FAST)) {
                    mRequestBuilder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_FAST);
                }

                if (S62_SPECIAL_KEY != null) {
                    try {
                        mRequestBuilder.set(S62_SPECIAL_KEY, 1);
                    } catch (IllegalArgumentException ex) {
                        ThermalLog.w(LOG_TAG, S62_SPECIAL_KEY.getName() + " not available");
                    }
                }

                mRequestBuilder.set(CaptureRequest.FLASH_MODE, (mTorchEnabled) ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
                // With a null handler, callbacks use the calling thread's looper. This method runs
                // from onConfigured on mHandler, so that is the main looper.
                mCameraCaptureSession.setRepeatingRequest(mRequestBuilder.build(), mCaptureCallback, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
