/*
 * Runs MediaPipe face detection on live preview frames and on single high-resolution pictures,
 * paints a filled, nearly black oval over each detected face, and keeps the result both as a
 * Bitmap and as a pixel array. Frames and pictures reach the detector through send, and its result
 * listener draws the ovals, clears frameProcessing and posts a FaceDetectionResultEvent that says
 * whether the result belongs to a picture. A picture that arrives while a stream frame is still in
 * the detector is held in pendingPicture and sent from that frame's result. Stream frames are
 * dropped from the moment a picture is requested until its result arrives. Frames rotated by 180
 * degrees are turned upright before detection and turned back afterwards.
 */
package com.ixbevo.remoteeye.machineLearning.faceDetection

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import com.google.mediapipe.formats.proto.DetectionProto
import com.google.mediapipe.solutions.facedetection.FaceDetection
import com.google.mediapipe.solutions.facedetection.FaceDetectionOptions
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.events.FaceDetectionButtonEvent
import com.ixbevo.remoteeye.events.FaceDetectionResultEvent
import com.ixbevo.remoteeye.events.MediapipeCrashOnStartup
import com.ixbevo.remoteeye.extensions.doOnDestroy
import com.ixbevo.remoteeye.image.ImageUtils
import com.ixbevo.remoteeye.machineLearning.ImageProcessingUtilities
import com.ixbevo.remoteeye.video.CapturedFrame

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers with the EventBus on construction and unregisters when the activity is destroyed or
 * when the detector fails to load.
 */
class FaceDetectionManager(
  private val activity: Activity
) {
    /**
     * Flipped by FaceDetectionButtonEvent, cleared when a picture is requested, and set again when
     * that picture's result arrives.
     */
    private var activeFaceDetection: Boolean = false
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Assigned only in drawDetectedFaces, so reading this field or frameWithFacesDetected through
     * the getters before the first result throws UninitializedPropertyAccessException.
     */
    private lateinit var frameWithFacesDetectedStream: IntArray
    /**
     * drawDetectedFaces reads this bitmap's size and config when a result arrives, so the ovals
     * are sized against whatever bitmap is stored at that moment.
     */
    private lateinit var frameToDetectFaces: Bitmap
    private lateinit var frameWithFacesDetected: Bitmap
    private var faceDetector: FaceDetection? = null
    /**
     * Set before each send and cleared at the end of drawDetectedFaces.
     */
    private var frameProcessing = false
    private var imageProcessingTool = ImageProcessingUtilities()
    private var faceDetectionPausedForHdPicture = false
    /**
     * Holds at most one picture, so a later picture overwrites one that is still waiting.
     */
    private var pendingPicture: ByteArray? = null
    /**
     * Set on the caller's thread and read in the result listener to tell a picture result from a
     * stream result.
     */
    @Volatile
    private var pictureInFlight = false
    /**
     * Becomes true only after the result listener is attached inside the coroutine, so it stays
     * false for a while after construction, and it never becomes true if loading fails.
     */
    var faceDetectorCreated = false
        private set
    private var currentFrameRotation = 0

    init {
        // Creation is asynchronous and faceDetector stays null until the coroutine assigns it, so
        // the faceDetector!! calls throw if either send method runs first.
        initFaceDetector()
        EventBus.getDefault().register(this)
        activity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }

    fun detectFacesInStream(lastCapturedFrame: CapturedFrame, previewFormat: Int, mCaptureWidth: Int, mCaptureHeight: Int) {
        if (faceDetectionPausedForHdPicture)
            return

        frameProcessing = true
        // Stored for mustRotateMLFrame, which drawDetectedFaces and later pictures also use.
        currentFrameRotation = lastCapturedFrame.rotation
        val mlFrame = if (mustRotateMLFrame()) {
            ImageUtils.prepareMLFrame(lastCapturedFrame)
        } else {
            lastCapturedFrame
        }
        // The !! throws if the compressed frame cannot be decoded.
        frameToDetectFaces = imageProcessingTool.byteArray2Bitmap(
            mlFrame.frame,
            previewFormat,
            mCaptureWidth,
            mCaptureHeight
        )!!

        faceDetector!!.send(frameToDetectFaces)
    }

    /**
     * Requests detection on one encoded picture and pauses stream detection until its result
     * arrives.
     */
    fun detectFacesInPicture(data: ByteArray) {
        // Set before the lock so that stream frames stop being sent while the picture waits.
        faceDetectionPausedForHdPicture = true
        activeFaceDetection = false

        synchronized(this@FaceDetectionManager) {
            // A stream frame still in the detector sends this picture from its result.
            if (frameProcessing) {
                pendingPicture = data
                return
            }
            frameProcessing = true
            // Marks the next result as this picture's; the listener clears the flag.
            pictureInFlight = true
        }
        // The picture is decoded at its own resolution, so the output has that size rather than
        // the preview size.
        frameToDetectFaces = BitmapFactory.decodeByteArray(data, 0, data.size)
        // Uses the rotation of the last stream frame, because the picture bytes carry no rotation
        // here.
        val mustRotate = mustRotateMLFrame()
        if (mustRotate)
            frameToDetectFaces = ImageUtils.rotate(frameToDetectFaces, 180)
        faceDetector!!.send(frameToDetectFaces)
    }

    fun getLastFrameProcessed(): Bitmap {
        return frameWithFacesDetected
    }

    fun getLastFrameProcessedIntArray(): IntArray {
        return frameWithFacesDetectedStream
    }

    fun isNotFrameProcessing(): Boolean {
        return !frameProcessing
    }

    fun isFaceDetectorCreated(): Boolean {
        return faceDetectorCreated
    }

    fun isActiveFaceDetectionButton(): Boolean {
        return activeFaceDetection
    }

    fun isPausedForHdPicture(): Boolean {
        return faceDetectionPausedForHdPicture
    }

    private fun initFaceDetector() {
        // Static image mode makes the detector treat each bitmap on its own, and the 0.2 minimum
        // confidence keeps weak detections.
        scope.launch {
            val staticImageModeOptions = FaceDetectionOptions.builder()
                .setStaticImageMode(true)
                .setModelSelection(1)
                .setMinDetectionConfidence(0.2f)
                .build()
            try {
                faceDetector = FaceDetection(activity.baseContext, staticImageModeOptions)
            } catch (error: UnsatisfiedLinkError) {
                faceDetector = null
                faceDetectorCreated = false
                DeviceInformation.mediapipeCrashed = true
                if (EventBus.getDefault().isRegistered(this@FaceDetectionManager))
                    EventBus.getDefault().unregister(this@FaceDetectionManager)
                EventBus.getDefault().post(MediapipeCrashOnStartup())
                return@launch
            }

            faceDetector!!.setResultListener { result ->
                val pictureResult = pictureInFlight
                if (pictureResult)
                    pictureInFlight = false
                // Clears frameProcessing at its end, so a held picture that is sent next is not
                // held again.
                drawDetectedFaces(result.multiFaceDetections())
                EventBus.getDefault().post(FaceDetectionResultEvent(pictureResult))
                // A picture result resumes stream detection and turns the button state on, even if
                // it was off before the picture.
                if (pictureResult) {
                    faceDetectionPausedForHdPicture = false
                    activeFaceDetection = true
                } else {
                    // After a stream result, any held picture is taken under the lock and sent
                    // again through detectFacesInPicture on the scope.
                    val picture = synchronized(this@FaceDetectionManager) {
                        pendingPicture.also { pendingPicture = null }
                    }
                    if (picture != null)
                        scope.launch { detectFacesInPicture(picture) }
                }
            }
            faceDetectorCreated = true
        }
    }

    /**
     * The input bitmap is copied so that it stays unpainted, and only the copy is rotated back and
     * exported.
     */
    private fun drawDetectedFaces(facesDetection: List<DetectionProto.Detection>?) {
        val width = frameToDetectFaces.width
        val height = frameToDetectFaces.height
        val bitmapConfig = frameToDetectFaces.config

        frameWithFacesDetected = Bitmap.createBitmap(width, height, bitmapConfig!!)
        val canvas = Canvas(frameWithFacesDetected)
        canvas.drawBitmap(frameToDetectFaces, Matrix(), null)

        // When no faces are found, an unpainted copy is still produced and frameProcessing is
        // still cleared.
        if (!facesDetection.isNullOrEmpty()) {
            for (detection in facesDetection) {
                drawDetectionOnCanvas(detection, canvas, width, height)
            }
        }

        if (mustRotateMLFrame()) {
            frameWithFacesDetected = ImageUtils.rotate(frameWithFacesDetected, 180)
        }
        frameWithFacesDetectedStream = imageProcessingTool.bitmap2IntArray(frameWithFacesDetected)
        frameProcessing = false
    }

    private fun drawDetectionOnCanvas(detection: DetectionProto.Detection, canvas: Canvas, width: Int, height: Int) {
        // Detections without a relative bounding box are skipped.
        if (!detection.hasLocationData() || !detection.locationData.hasRelativeBoundingBox()) {
            return
        }

        val paint = Paint()
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.setARGB(255, 5, 5, 5)

        // Oval padding, scaled against a 1280x720 reference frame
        val offX = 20f * height / 720
        // offX scales with height and offY with width, so a 1920x1080 frame gives offX = 30 and
        // offY = 60.
        val offY = 40f * width / 1280

        val left = detection.locationData.relativeBoundingBox.xmin * width - offX
        val top = detection.locationData.relativeBoundingBox.ymin * height - offY
        // On a 1280x720 frame with xmin 0.5 and width 0.1, left = 640 - 20 = 620 and right = 620 +
        // 128 + 20 = 768, so the padding widens only the left edge, and top works the same way.
        val right = left + detection.locationData.relativeBoundingBox.width * width + offX
        val bottom = top + detection.locationData.relativeBoundingBox.height * height + offY

        canvas.drawOval(left, top, right, bottom, paint)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(faceDetectionButtonEvent: FaceDetectionButtonEvent) {
        // Each button press also lifts the picture pause.
        faceDetectionPausedForHdPicture = false
        activeFaceDetection = !activeFaceDetection
    }

    /**
     * Only an exact 180-degree rotation is handled; frames at 90 or 270 degrees are sent
     * unrotated.
     */
    private fun mustRotateMLFrame() = currentFrameRotation == 180
}
