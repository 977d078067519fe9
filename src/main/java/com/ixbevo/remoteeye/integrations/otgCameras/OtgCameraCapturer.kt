/*
 * Feeds frames from a UVC camera, opened through OtgCamera, into an OpenTok BaseVideoCapturer.
 * startCapture opens the camera with OtgCamera's control block, picks a preview size and starts
 * streaming. Each frame reaches mIFrameCallback, which either hands it straight to the capturer or
 * passes it to FaceDetectionManager; detection results then come back through
 * FaceDetectionResultEvent and are provided as int-array frames. Every frame is also kept for
 * takePicture and lastFrame, and the constructor's EventBus registration is undone only in
 * destroy.
 */
package com.ixbevo.remoteeye.integrations.otgCameras

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.YuvImage
import android.view.Surface
import android.view.WindowManager
import com.opentok.android.BaseVideoCapturer
import com.serenegiant.usb.IFrameCallback
import com.serenegiant.usb.Size
import com.serenegiant.usb.UVCCamera
import com.ixbevo.remoteeye.Log
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.FaceDetectionResultEvent
import com.ixbevo.remoteeye.image.ImageUtils
import com.ixbevo.remoteeye.machineLearning.faceDetection.FaceDetectionManager
import com.ixbevo.remoteeye.picture.PictureSender
import com.ixbevo.remoteeye.video.CallResolution
import com.ixbevo.remoteeye.video.CapturedFrame
import java.io.ByteArrayOutputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OtgCameraCapturer(
    private val faceDetectionManager: FaceDetectionManager?,
    private val otgCamera: OtgCamera,
    callResolution: CallResolution
) :
    BaseVideoCapturer() {

    private val expectedDelay = 0

    private var frameFrozen = false

    /**
     * Lock shared by startCapture, stopCapture and destroy, so the camera is not opened and closed
     * at the same time.
     */
    private val mSync = Object()

    private var isCapturing = false
    private var mUVCCamera: UVCCamera? = null
    private var lastCapturedFrame: CapturedFrame? = null

    // Format codes passed to the capturer and the UVC camera
    private val videoCaptureFormat = 1
    private val cameraFrameFormat  = 5
    private val pixelFormat = 4
    private val desiredFrameRate = 30
    /**
     * Starts as the size for the requested CallResolution and is replaced in startCapture by the
     * size actually set, so getCaptureSettings reports the camera's size only after startCapture.
     */
    private var frameSize: Point
    private val mIFrameCallback = IFrameCallback { frame ->
        frame.clear()
        // The clear() above resets position and limit, so remaining() covers the whole buffer; it
        // is copied into data so the array outlives this callback.
        val data = ByteArray(frame.remaining())
        frame[data]
        if (!frameFrozen) {
            // With face detection active, a frame goes to the detector only when it is idle, so
            // frames arriving while it works are dropped. The detector's output reaches the stream
            // through onEventMainThread instead of here.
            if (isFaceDetectorAvailable() && faceDetectionManager!!.isFaceDetectorCreated()) {
                if (faceDetectionManager!!.isNotFrameProcessing()) {
                    faceDetectionManager!!.detectFacesInStream(CapturedFrame(data, frameSize.x, frameSize.y, 0), ImageFormat.NV21, frameSize.x, frameSize.y)
                }
            }
            else {
                provideByteArrayFrame(data, videoCaptureFormat, frameSize.x, frameSize.y, 0, false)
            }
        }
        // Runs even while frozen, so takePicture still sees the newest frame; the previous frame
        // is released first.
        lastCapturedFrame?.release()
        lastCapturedFrame = CapturedFrame(data, frameSize.x, frameSize.y, 0)
        frame.clear()
    }

    override fun init() {}
    override fun onPause() {}
    override fun onResume() {}

    override fun destroy() {
        EventBus.getDefault().unregister(this)
        synchronized(mSync) {
            if (isCapturing) {
                mUVCCamera!!.stopCapture()
                mUVCCamera!!.stopPreview()
                mUVCCamera!!.close()
                isCapturing = false
            }
        }
    }

    override fun startCapture(): Int {
        synchronized(mSync) {
            mUVCCamera = UVCCamera()

            // getUsbControlBlock returns null until OtgCamera has seen onConnect for a camera.
            mUVCCamera!!.open(otgCamera.getUsbControlBlock())
            try {

            Log.i("##########", "Possible Sizes:")
            for (i in mUVCCamera!!.supportedSizeList.indices) {
                Log.i("##########", "\t\t- " + mUVCCamera!!.supportedSizeList[i])
            }

            var maxFrameSizeFound: Size?

            var possibleFrameSizeIndex = -1
            // Keeps the last listed size whose height equals the requested height. For example, a
            // 1280x720 request with sizes 640x480, 1280x720, 960x720 ends with 960x720; if no
            // height matches, 640x480 is used.
            for (i in mUVCCamera!!.supportedSizeList.indices) {
                maxFrameSizeFound = mUVCCamera!!.supportedSizeList[i]
                if (maxFrameSizeFound.height == frameSize.y) {
                    possibleFrameSizeIndex = i
                }
            }

            if (possibleFrameSizeIndex < 0) {
                Log.w("##########", "Changing to default preview resolution: 640x480")
                frameSize = Point(640, 480)
            }
            else {
                maxFrameSizeFound = mUVCCamera!!.supportedSizeList[possibleFrameSizeIndex]
                Log.w("##########", "Changing to maximum allowed resolution: " + maxFrameSizeFound.width + "x" + maxFrameSizeFound.height)
                frameSize = Point(maxFrameSizeFound.width, maxFrameSizeFound.height)
            }

            try{
                mUVCCamera!!.setPreviewSize(frameSize.x, frameSize.y, cameraFrameFormat)
                Log.w("#####", "START CAPTURE SUCCESS!! --> ${frameSize.x}x${frameSize.y} (format = $cameraFrameFormat)")
            }
            catch (e: Exception) {
                // If the chosen size or format is refused, the preview falls back to 640x480 with
                // format 0 and frameSize follows, so later frames are read at that size.
                Log.w("#####", "GOING FOR THE CATCH!! --> 640x480 (format = 0)")
                mUVCCamera!!.setPreviewSize(640, 480, 0)
                frameSize = Point(640, 480)
            }

            mUVCCamera!!.setPreviewDisplay(otgCamera.getUVCCameraView().holder.surface)
            mUVCCamera!!.startPreview()
            mUVCCamera!!.setFrameCallback(mIFrameCallback, pixelFormat)
            mUVCCamera!!.startCapture(otgCamera.getUVCCameraView().holder.surface)
            } catch (e: Exception) {
                // Any failure after open closes the camera before rethrowing, leaving isCapturing
                // false.
                mUVCCamera!!.close()
                throw e
            }
            // Set only after every call succeeds. If one throws, the camera is closed here and
            // the exception is passed on.
            isCapturing = true
        }
        return 0
    }

    override fun stopCapture(): Int {
        synchronized(mSync) {
            if (isCapturing) {
                mUVCCamera!!.stopCapture()
                mUVCCamera!!.stopPreview()
                mUVCCamera!!.close()
                isCapturing = false
                // Tells OtgCamera the call no longer uses it, so a later unplug posts no
                // ErrorOnDevice.
                otgCamera.setCallMadeWithOTG(false)
            }
        }
        return 0
    }

    override fun isCaptureStarted(): Boolean {
        return isCapturing
    }

    override fun getCaptureSettings(): CaptureSettings {
        val settings = CaptureSettings()
        settings.fps = desiredFrameRate
        settings.width = frameSize.x
        settings.height = frameSize.y
        settings.format = videoCaptureFormat
        settings.expectedDelay = expectedDelay
        return settings
    }

    fun takePicture(hubManager: SignalRCore, activity: MainActivity) {
        // Returns without sending until the first frame has arrived.
        if (lastCapturedFrame == null) {
            return
        }
        // With face detection active, the detector's last processed frame is sent. Otherwise the
        // stored NV21 bytes are compressed to JPEG at quality 80 and decoded to a Bitmap, which is
        // turned 180 degrees when the display is at ROTATION_270.
        if (isFaceDetectorAvailable()) {
            PictureSender.send(faceDetectionManager!!.getLastFrameProcessed(), hubManager, activity)
        }
        else{
            val mFrame = lastCapturedFrame?.frame
            val width = lastCapturedFrame!!.frameWidth
            val height = lastCapturedFrame!!.frameHeight

            val yuv = YuvImage(mFrame, ImageFormat.NV21, width, height, null)
            val out = ByteArrayOutputStream()

            yuv.compressToJpeg(Rect(0, 0, width, height), 80, out)
            val imageBytes = out.toByteArray()
            var bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

            val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay

            if (display.rotation == Surface.ROTATION_270) {
                bmp = ImageUtils.rotate(bmp, 180)
            }

            PictureSender.send(bmp, hubManager, activity)
        }
    }

    fun freezeFrame(freeze: Boolean) {
        frameFrozen = freeze
        if (freeze) {
            Log.i("##########", "FRAME FROZEN")
        }
        else {
            Log.i("##########", "FRAME NOT FROZEN")
        }
    }

    /**
     * Throws if read before any frame has arrived.
     */
    val lastFrame: CapturedFrame
        get() = lastCapturedFrame!!

    init {
        // Marks the call as using the OTG camera, so a detach during it posts ErrorOnDevice.
        otgCamera.setCallMadeWithOTG(true)
        frameSize = when (callResolution) {
            CallResolution.FHD -> Point(1920, 1080)
            CallResolution.HD -> Point(1280, 720)
            CallResolution.MEDIUM-> Point(640, 480)
            else -> Point(320, 240)
        }
        EventBus.getDefault().register(this)
    }

    private fun isFaceDetectorAvailable() =  faceDetectionManager != null && faceDetectionManager.isActiveFaceDetectionButton()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(faceDetectionResultEvent: FaceDetectionResultEvent) {
        if (isFaceDetectorAvailable()) {
            val intArray = faceDetectionManager!!.getLastFrameProcessedIntArray()
            // Each detection result sends one int-array frame at the current frameSize; the pixels
            // come from the detector, not from the event.
            provideIntArrayFrame(intArray, 2, frameSize.x, frameSize.y, 0, false)
        }
    }
}
