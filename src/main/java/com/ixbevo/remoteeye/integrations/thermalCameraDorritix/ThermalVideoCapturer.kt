/*
 * Streams an integrated thermal camera's frames into an OpenTok video capturer. startCapture scans
 * on an IO coroutine, stops at the first camera found and calls connectToCamera, which picks the
 * thermal stream and hands it to startThermalStream to register a per-frame callback. Each frame,
 * refreshThermalFrame updates the streamer, applies imaging parameters once per capture, samples
 * the spot temperature every few frames and passes the pixel buffer on. destroy stops and clears
 * the shared camera, stream and streamer and calls restoreCameraSettings, pairing with the query
 * in init.
 */
package com.ixbevo.remoteeye.integrations.thermalCameraDorritix

import android.content.Context
import android.os.Build
import android.util.Log

import com.zentetor.thermalsdk.ErrorCode
import com.zentetor.thermalsdk.image.ThermalImage
import com.zentetor.thermalsdk.image.fusion.FusionMode
import com.zentetor.thermalsdk.live.Camera
import com.zentetor.thermalsdk.live.CommunicationInterface
import com.zentetor.thermalsdk.live.ConnectParameters
import com.zentetor.thermalsdk.live.Identity
import com.zentetor.thermalsdk.live.discovery.DiscoveryEventListener
import com.zentetor.thermalsdk.live.discovery.DiscoveryFactory
import com.zentetor.thermalsdk.live.streaming.Stream
import com.zentetor.thermalsdk.live.streaming.ThermalStreamer
import com.opentok.android.BaseVideoCapturer
import com.dorritix.acs.thermal.util.thermal.CameraSettingsUtils
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.events.OnThermalCameraTemperatureChange
import com.ixbevo.remoteeye.events.ThermalCameraNotFoundError

import java.io.File
import java.nio.file.NoSuchFileException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class ThermalVideoCapturer(private val context: Context) : BaseVideoCapturer() {

    val TAG: String = "ErrorThermalVideoCapturer"
    private var thermalStreamer: ThermalStreamer? = null
    private var thermalStream: Stream? = null
    private var camera: Camera? = null
    /**
     * True until the first frame after startCapture applies transmission, emissivity and blending;
     * startCapture sets it again so each new capture reapplies them.
     */
    private var setThermalProperties: Boolean = true
    /**
     * Both counters rise once per frame in updateSpot and drop to 0 when their limit is acted on.
     */
    private var spotMeterPerformanceController: Int = 0
    private var messagePerformanceController: Int = 0
    // Frames between spot meter reads and between temperature events
    private val spotMeterPerformanceLimit = 3
    /**
     * Also the requested frame rate and reported fps, so at 9 fps an event goes out about once a
     * second.
     */
    private val messagePerformanceLimit = 9

    private var thermalCameraProperties = ThermalCameraProperties(
        3,
        TemperatureUnitType.CELSIUS,
        ThermalPaletteType.IRONBOW
    )

    override fun init() {
        CameraSettingsUtils.queryCameraSettings(context)
    }

    override fun isCaptureStarted(): Boolean {
        return true
    }

    /**
     * Returns 0 at once; connection runs later, so failures only reach logs or a
     * ThermalCameraNotFoundError event.
     */
    override fun startCapture(): Int {
        setThermalProperties = true
        CoroutineScope(Dispatchers.IO).launch {
            DiscoveryFactory.getInstance()
                .scan(
                    object : DiscoveryEventListener {
                        override fun onCameraFound(identity: Identity?) {
                            // Scanning stops on the first report, so only one camera is connected;
                            // a null identity stops the scan without connecting.
                            DiscoveryFactory.getInstance().stop()
                            identity?.let { connectToCamera(it) }
                        }

                        override fun onDiscoveryError(iface: CommunicationInterface?, err: ErrorCode?) {
                            Log.e(TAG, "onDiscoveryError")
                        }
                    },
                    CommunicationInterface.INTEGRATED
                )
        }
        return 0
    }

    /**
     * Leaves the stream and streamer in place; connectToCamera stops and closes them before
     * building new ones.
     */
    override fun stopCapture(): Int {
        camera?.disconnect()
        camera = null
        return 0
    }

    override fun destroy() {
        // The stream is stopped before its streamer closes; nulling every field turns later
        // null-safe calls in the frame path into no-ops.
        thermalStream?.stop()
        thermalStreamer?.close()
        camera?.disconnect()
        camera = null
        thermalStream = null
        thermalStreamer = null
        CameraSettingsUtils.restoreCameraSettings(context)
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun getCaptureSettings(): CaptureSettings {
        return CaptureSettings().apply {
            fps = messagePerformanceLimit
            format = 10
            expectedDelay = 0
        }
    }

    internal fun connectToCamera(identity: Identity) {
        camera = Camera()
        // Pre-create the calibration file on DorriTix devices
        if (DeviceInformation.isDorriTix()) {
            if (Build.VERSION.SDK_INT >= 35) {
                writeCalibrationFile()
            }
        }
        try {
            // A NoSuchFileException in the cause chain lets the code go on to look for streams;
            // any other failure destroys, posts the not-found event and returns.
            camera!!.connect(identity,
                { t -> Log.v(TAG, "Camera connect status: ${t?.message}")},
                ConnectParameters())
        } catch (e: Exception) {
            Log.e(TAG, "Camera connect failed", e)
            // A missing file anywhere in the cause chain is tolerated
            if (generateSequence<Throwable>(e) { it.cause }.none { it is NoSuchFileException }) {
                destroy()
                EventBus.getDefault().post(ThermalCameraNotFoundError())
                return
            }
        }

        camera?.let { camera ->
            Log.v(TAG, "Connected to camera: ${camera.identity}")
            // Any earlier stream is stopped and its streamer closed so a reconnect does not leave
            // two running.
            thermalStream?.stop()
            thermalStreamer?.close()
            thermalStreamer = null
            // The first stream flagged thermal is used; if there is none, nothing streams and no
            // error is posted.
            thermalStream = camera.streams?.find { it.isThermal }
            thermalStream?.let {
                Log.v(TAG, "Found non null thermal stream")
                startThermalStream(thermalStream)
            }
        }
    }

    private fun startThermalStream(thermalStream: Stream?) {
        var guard = true
        thermalStreamer = ThermalStreamer(thermalStream)
        setThermalCameraProperties(thermalCameraProperties)
        thermalStream?.setFrameRate(messagePerformanceLimit.toDouble())
        thermalStream?.start(
            {
                if (guard) {
                    if (Build.VERSION.SDK_INT >= 30)
                    {
                        ImageRotationUtils.setRotationFirstFrame(
                            context.display.rotation,
                            camera)
                    }

                    // Set the fusion distance once, on the first frame
                    camera?.remoteControl?.fusionController?.distance()?.setSync(3.0)
                    guard = false
                }

                refreshThermalFrame()
            },
           { Log.e(TAG, "Thermal streaming error") })
    }

    private fun refreshThermalFrame() {
        if (Build.VERSION.SDK_INT >= 30) ImageRotationUtils.checkRotation(context.display.rotation, camera)
        // The streamer is updated before its image is read, so the buffer sent belongs to the
        // refreshed frame.
        thermalStreamer?.update()
        thermalStreamer?.image?.let { imgBuffer ->
            thermalStreamer?.withThermalImage {
                checkThermalProperties(it)
                updateSpot(it, thermalStreamer)

                provideByteArrayFrame(imgBuffer.pixelBuffer, 10, imgBuffer.width, imgBuffer.height, 0, false)
            }
        }
    }

    private fun checkThermalProperties(thermalImageFrame: ThermalImage) {
        // Runs on the first frame after each startCapture; blending is set only when another
        // fusion mode is active.
        if(setThermalProperties){
            thermalImageFrame.imageParameters?.externalOpticsTransmission = 0.85
            thermalImageFrame.imageParameters?.emissivity = 0.95
            if (thermalImageFrame.fusion?.currentFusionMode != FusionMode.BLENDING) {
                thermalImageFrame.fusion?.setFusionMode(FusionMode.BLENDING)
            }
            setThermalProperties = false
        }
    }

    /**
     * With limits 3 and 9, the spot is read on frames 3, 6 and 9 and the event goes out on frame
     * 9. A null reading resets only the spot counter, so the event waits for the next non-null
     * read.
     */
    fun updateSpot(thermalImageFrame: ThermalImage, thermalStreamer: ThermalStreamer?) {
        spotMeterPerformanceController++
        messagePerformanceController++

        if (spotMeterPerformanceController >= spotMeterPerformanceLimit) {
            thermalStreamer?.let { streamer ->
                val spotTemperature = TemperatureCalculationUtils.getSpotMeterTemp(thermalImageFrame, streamer)
                spotTemperature?.let {
                    if (messagePerformanceController >= messagePerformanceLimit) {
                        EventBus.getDefault().post(OnThermalCameraTemperatureChange(it))
                        messagePerformanceController = 0
                    }
                }
                spotMeterPerformanceController = 0
            }
        }
    }

    fun setThermalCameraProperties(thermalCameraProperties: ThermalCameraProperties) {
        this.thermalCameraProperties = thermalCameraProperties
        // With no streamer yet, the properties are only stored and applied when the next stream
        // starts.
        thermalStreamer?.let {
            it.withThermalImage {
                ThermalCameraUtils.setThermalCameraProperties(it, thermalCameraProperties)
            }
        }
    }
    /**
     * createNewFile leaves an existing cf.zip alone, and any exception is only logged as a warning
     * so connecting goes on.
     */
    private fun writeCalibrationFile() {
        try {
            val externalFilesDir = context.getExternalFilesDir(null)
            val calibrationFile = File(externalFilesDir, "cf.zip")
            calibrationFile.createNewFile()
        } catch (e: Exception) {
            Log.w(TAG, "No se pudo pre-crear cf.zip", e)
        }
    }
}
