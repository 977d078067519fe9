/*
 * Picks and owns the video source for a call (a connected OTG camera, a thermal capturer on
 * DorriTix devices, or else the device camera) and sends picture, settings and frame requests to
 * whichever one is active. Most methods check the OTG connection at call time and then use the OTG
 * or device capturer with !!, so createVideoCapturer must already have built the matching one.
 * Freezing the frame is shared by two pointer countdowns, red and green, which run on a
 * main-looper Handler, and the frame stays frozen until both have stopped. The instance registers
 * with EventBus when built, answers QR and meter read events by sending the last frame to the hub
 * as a Base64 JPEG, and unregisters on OnDestroy.
 */
package com.ixbevo.remoteeye.video

import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.camera2.CameraAccessException
import android.os.Build
import android.os.Handler
import android.util.Base64
import android.util.Size

import com.opentok.android.BaseVideoCapturer
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.DevicePreferences
import com.ixbevo.remoteeye.Log
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.TokboxManager
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.LockSeeThroughBttnEvent
import com.ixbevo.remoteeye.events.OnDestroy
import com.ixbevo.remoteeye.events.ReadMeterEvent
import com.ixbevo.remoteeye.events.ReadQRBarcodeEvent
import com.ixbevo.remoteeye.image.ImageUtils
import com.ixbevo.remoteeye.integrations.PartnerIntegrator
import com.ixbevo.remoteeye.integrations.otgCameras.OtgCameraCapturer
import com.ixbevo.remoteeye.integrations.thermalCameraDorritix.ThermalCameraProperties
import com.ixbevo.remoteeye.integrations.thermalCameraDorritix.ThermalVideoCapturer
import com.ixbevo.remoteeye.screensharing.CustomVideoCapturerScreensharing

import java.io.ByteArrayOutputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoCapturerManager(val hubManager : SignalRCore, private val devicePreferences: DevicePreferences) {

    var callResolution : CallResolution? = null
    private var customVideoCapturer: CustomVideoCapturer2? = null
    private var customVideoCapturerScreensharing: CustomVideoCapturerScreensharing? = null
    private var otgCameraCapturer: OtgCameraCapturer? = null
    private var thermalVideoCapturer: ThermalVideoCapturer? = null

    // region Freeze frame global

    private lateinit var countdownHandler: Handler
    /**
     * Countdown step in milliseconds; a 3000 ms freeze is counted down in 30 steps of 100 ms.
     */
    private val freezeDurationTick: Long = 100
    private val freezeDuration: Long = 3000

    /**
     * Shared by both pointer countdowns. Each countdown counter holds the milliseconds it has
     * left, and 0 means that countdown is not running.
     */
    private var frameFrozen = false
    private var freezeCountdownGreenDot: Long = 0
    private var freezeCountdownRedDot: Long = 0

    // endregion


    // region Creation and destruction

    fun createVideoCapturer(context : MainActivity, callResolution: CallResolution, isThermal: Boolean = false,forcedCameraIndex:Int=-1): BaseVideoCapturer {
        this.callResolution = callResolution
        // Each branch destroys the earlier capturer of the same kind before replacing it, so only
        // one instance of each kind is alive. Capturers of other kinds are left as they are.
        var videoCapturer : BaseVideoCapturer
        if (PartnerIntegrator.otgCamera.isConnected()){
            otgCameraCapturer?.destroy()
            val capturer = OtgCameraCapturer(context.faceDetectionManager, PartnerIntegrator.otgCamera, callResolution)
            otgCameraCapturer = capturer
            videoCapturer = capturer
        }
        else if (isThermal && DeviceInformation.isDorriTix() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || thermalVideoCapturer != null)) {
            // Below Android R no thermal capturer is created here, so an instance from an earlier
            // call is returned; without one the device camera is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                thermalVideoCapturer?.destroy()
                thermalVideoCapturer = ThermalVideoCapturer(context)
            }
            // The branch condition ensures this is non-null: either it was just created (R and
            // above), or an earlier instance was already there.
            videoCapturer = thermalVideoCapturer!!
        } else {
            customVideoCapturer?.destroy()
            val capturer = CustomVideoCapturer2(context, callResolution,forcedCameraIndex)
            customVideoCapturer = capturer
            videoCapturer = capturer
        }

        // countdownHandler is lateinit and is only set here, so a freezeFrame call that starts or
        // stops a countdown throws if no capturer has been created yet.
        countdownHandler = Handler(context.mainLooper)

        return videoCapturer
    }


    // Create custom screensharing Video Capture instance
    fun createScreensharingOSVideoCapturer( ): CustomVideoCapturerScreensharing {
        val videoCapturer = CustomVideoCapturerScreensharing()

        customVideoCapturerScreensharing = videoCapturer
        return videoCapturer
    }

    /**
     * Only the device-camera capturer is destroyed; OTG and thermal capturers stay until the next
     * createVideoCapturer replaces them.
     */
    fun destroyVideoCapturer() {
        customVideoCapturer?.destroy()
        customVideoCapturer = null
    }

    // endregion


    // region Camera actions

    fun takeRegularPicture(activity: MainActivity, hubManager: SignalRCore, tokboxManager: TokboxManager) {
        // OTG cameras have a single capture path, so regular and HD requests both end in
        // takePicture.
        if (PartnerIntegrator.otgCamera.isConnected())
            otgCameraCapturer!!.takePicture(hubManager, activity)
        else
            customVideoCapturer!!.takePicture(hubManager)
    }

    fun takeHdPicture(activity: MainActivity, hubManager: SignalRCore) {
        if (PartnerIntegrator.otgCamera.isConnected())
            otgCameraCapturer!!.takePicture(hubManager, activity)
        else
            customVideoCapturer!!.takeHdPicture(hubManager)
    }

    /**
     * freezeFrame=true starts or extends a freeze, and message picks the countdown: "HidePointer"
     * is red and "hideGreenPointer" is green. Any other message freezes without a countdown.
     * Example: red is at 3000 when green is clicked, so green is set to 3000 and its runnable is
     * posted. When red later ends, green is still above 0 and the frame stays frozen.
     */
    fun freezeFrame (freezeFrame: Boolean, countdownEnded: Boolean, message : String){

        // Expert clicked his PointerDot
        if (freezeFrame) {
            Log.w("#####", "Clicked PointerDot --> Freeze Time! -> $message")

            // Freeze image on glasses
            if (!frameFrozen) {
                // Notify that we have started freezing the frame, disable all buttons except pointer
                EventBus.getDefault().post(LockSeeThroughBttnEvent(LockSeeThroughBttnEvent.Mode.LOCKED_BACAUSE_RED_DOT))

                Log.i("#####", "\tStarting frame freeze.")
                // Freeze image
                frameFrozen = true

                // Start countdown
                if (message == "HidePointer") {
                    freezeCountdownRedDot = freezeDuration
                    countdownHandler.post(countdownRunnableRedDot) // Start countdown runnable
                }
                else if (message == "hideGreenPointer") {
                    freezeCountdownGreenDot = freezeDuration
                    countdownHandler.post(countdownRunnableGreenDot) // Start countdown runnable
                }

                if (PartnerIntegrator.otgCamera.isConnected())
                    otgCameraCapturer?.freezeFrame(true)
                else
                    customVideoCapturer?.freezeFrame(true)
            } else {
                Log.i("#####", "\tFrame was already frozen.")

                // If frame is already frozen, just reset the freeze time.
                if (message == "HidePointer") {
                    // A counter above 0 means its runnable is still scheduled. Posting it again
                    // would run two chains, and the countdown would drop twice as fast.
                    val runnableStartNeeded = freezeCountdownRedDot <= 0
                    freezeCountdownRedDot = freezeDuration
                    if (runnableStartNeeded)
                        countdownHandler.post(countdownRunnableRedDot)
                } else if (message == "hideGreenPointer") {
                    val runnableStartNeeded = freezeCountdownGreenDot <= 0
                    freezeCountdownGreenDot = freezeDuration
                    if (runnableStartNeeded)
                        countdownHandler.post(countdownRunnableGreenDot)
                }
            }

            // Hide PointerDot
        } else {

            // Only calls with countdownEnded report to the hub; in this class those calls come
            // from the countdown runnables.
            if (countdownEnded)
                hubManager.sendFreezeFrame(message, DeviceInformation.getUidParams())

            // If frame is frozen, unfreeze
            if (frameFrozen) {

                // Stop the countdown of this pointer; unfreeze only when the other pointer is not counting down.
                if (message == "HidePointer") {
                    countdownHandler.removeCallbacks(countdownRunnableRedDot)
                    freezeCountdownRedDot = 0
                    // The frame is unfrozen only when the other pointer's counter is also 0.
                    if (freezeCountdownGreenDot == 0.toLong())
                        frameFrozen = false
                } else if (message == "hideGreenPointer") {
                    countdownHandler.removeCallbacks(countdownRunnableGreenDot)
                    freezeCountdownGreenDot = 0
                    if (freezeCountdownRedDot == 0.toLong())
                        frameFrozen = false
                }

                // Unfreeze
                if (!frameFrozen) {
                    Log.w("#####", "Hiding PointerDot! -> $message")

                    if (PartnerIntegrator.otgCamera.isConnected())
                        otgCameraCapturer?.freezeFrame(false)
                    else
                        customVideoCapturer?.freezeFrame(false)

                    // Notify that we have unfrozen the see through so it can be unlocked
                    EventBus.getDefault().post(LockSeeThroughBttnEvent(LockSeeThroughBttnEvent.Mode.UNLOCKED))
                }
            }
        }
    }

    /**
     * Each run takes 100 ms off and reposts itself 100 ms later. From 3000, the 31st run sees 0
     * and unfreezes, about 3.1 s after the start. The chain stops quietly if something else has
     * already unfrozen the frame.
     */
    private val countdownRunnableRedDot = object : Runnable {
        override fun run() {
            if (!frameFrozen)
                return

            if (freezeCountdownRedDot > 0) {
                Log.i("#####", "\t\t Pointer RedDot countdown... " + freezeCountdownRedDot)

                freezeCountdownRedDot -= freezeDurationTick
                countdownHandler.postDelayed(this, freezeDurationTick)
            }
            else {
                Log.w("#####", "\t\t Pointer RedDot countdown... DONE!!")
                freezeFrame(freezeFrame = false, countdownEnded = true, message = "HidePointer")
            }
        }
    }

    /**
     * Works the same way as the red countdown, but for the green pointer's counter and message.
     */
    private val countdownRunnableGreenDot = object : Runnable {
        override fun run() {
            if (!frameFrozen)
                return

            if (freezeCountdownGreenDot > 0) {
                Log.i("#####", "\t\t Pointer GreenDot countdown... " + freezeCountdownGreenDot)

                freezeCountdownGreenDot -= freezeDurationTick
                countdownHandler.postDelayed(this, freezeDurationTick)
            }
            else {
                Log.w("#####", "\t\t Pointer GreenDot countdown... DONE!!")
                freezeFrame(freezeFrame = false, countdownEnded = true, message = "hideGreenPointer")
            }
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so both runnables exist before any event can
     * reach this instance.
     */
    init {
        EventBus.getDefault().register(this)
    }

    // endregion


    // region Video capture settings

    fun getSupportedFrameRates(): List<Int> {
        // With OTG connected, a fixed list of frame rates is reported instead of asking a
        // capturer.
        return if (!PartnerIntegrator.otgCamera.isConnected())
            customVideoCapturer!!.supportedFrameRates
        else
            listOf(7,15,30)
    }

    /**
     * Resolution and frame-rate changes apply only to the device camera; they are ignored while
     * OTG is connected.
     */
    fun setNewParameters(width: Int, height: Int, fps: Int) {
        if (!PartnerIntegrator.otgCamera.isConnected())
            customVideoCapturer!!.setNewParameters(width,height,fps)
    }

    fun setPreviousResolution(resolution: Size) {
        if (!PartnerIntegrator.otgCamera.isConnected())
            customVideoCapturer!!.previousResolution = resolution
    }

    /**
     * With OTG connected, this returns Size(0,0) and getPreviousCameraIndex returns -1 instead of
     * reading the device capturer.
     */
    fun getPreviousResolution(): Size {
        return if (!PartnerIntegrator.otgCamera.isConnected())
            customVideoCapturer!!.previousResolution
        else
            Size(0,0)
    }

    fun getPreviousCameraIndex(): Int {
        return if (!PartnerIntegrator.otgCamera.isConnected())
            customVideoCapturer!!.cameraIndex
        else
            -1
    }

    @Throws(CameraAccessException::class)
    fun changeVideoParameters(resolution: Int) {
        if (!PartnerIntegrator.otgCamera.isConnected())
            customVideoCapturer!!.changeVideoResolution(resolution)
    }

    // endregion


    // region ML image processing

    private fun getLastFrame() : CapturedFrame {
        // Uses !!, so the capturer for the current connection state must exist before a QR or
        // meter event arrives.
        return if (PartnerIntegrator.otgCamera.isConnected())
            otgCameraCapturer!!.lastFrame
        else
            customVideoCapturer!!.lastFrame
    }

    // Compress frame to JPEG and encode it as a Base64 string to send to the hub
    private fun encodeFrameToString(capturedFrame: CapturedFrame): String {
        // Encode YUV frame to JPG
        val image = YuvImage(capturedFrame.frame, ImageFormat.NV21, capturedFrame.frameWidth, capturedFrame.frameHeight, null)
        // The frame bytes are read as NV21 at the frame's own size, and the whole frame is
        // compressed at JPEG quality 80. Base64.DEFAULT inserts line breaks in the output.
        val outputStream = ByteArrayOutputStream()
        image.compressToJpeg(Rect(0, 0, capturedFrame.frameWidth, capturedFrame.frameHeight), 80, outputStream)
        val encodedImage = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)

        return encodedImage
    }

    // endregion


    // region Real Wear Thermal

    fun setThermalCameraProperties(thermalCameraProperties: ThermalCameraProperties) {
        // Does nothing if no thermal capturer has been created.
        thermalVideoCapturer?.setThermalCameraProperties(thermalCameraProperties)
    }

    // endregion


    // region EventBus

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(readQRBarcodeEvent: ReadQRBarcodeEvent) {
        // Send QR code image to backend
        val mlFrame = ImageUtils.prepareMLFrame(getLastFrame())
        // Runs on the main thread, so JPEG compression and Base64 encoding happen there too.
        val encodedImage = encodeFrameToString(mlFrame)
        hubManager.sendResponseQRImage(DeviceInformation.getUidParams(), encodedImage)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(readMeterEvent: ReadMeterEvent) {
        // Send meter code image to backend
        val mlFrame = ImageUtils.prepareMLFrame(getLastFrame())
        val encodedImage = encodeFrameToString(mlFrame)
        hubManager.sendResponseMeterImage(DeviceInformation.getUidParams(), encodedImage)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OnDestroy) {
        // Stops event delivery so that this instance no longer receives QR or meter events.
        EventBus.getDefault().unregister(this)
    }

    // endregion


    companion object {
        /**
         * Width and height pairs: LOW and MEDIUM are 4:3, while HD and FHD are 16:9.
         */
        const val CAPTURE_WIDTH_LOW = 320  //240p
        const val CAPTURE_HEIGHT_LOW = 240
        const val CAPTURE_WIDTH_MEDIUM = 640  //480p
        const val CAPTURE_HEIGHT_MEDIUM = 480
        const val CAPTURE_WIDTH_HD = 1280  //720p
        const val CAPTURE_HEIGHT_HD = 720
        const val CAPTURE_WIDTH_FHD = 1920  //1080p
        const val CAPTURE_HEIGHT_FHD = 1080
    }
}
