/*
 * Switches the torch of the first camera that reports a flash unit, found once at construction.
 * When the capturing camera is that camera, the torch is set by restarting its repeating capture
 * request with a new FLASH_MODE; for any other camera it goes through CameraManager.setTorchMode.
 * isFlashOn records the last state this class set and gates each switch, and turnFlashOn and
 * turnFlashOff do nothing unless the camera state is CAPTURE.
 */
package com.ixbevo.remoteeye.video

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Handler

import com.ixbevo.remoteeye.DeviceInformation

class Flashlight(private val cameraManager: CameraManager) {
    /**
     * Changed only after the camera call returns without throwing, so a failed request leaves the
     * previous value.
     */
    var isFlashOn = false
        private set

    /**
     * Empty when no camera reports a flash or the lookup threw; flashlightEventDispatched then
     * ignores every event.
     */
    private var flashlightCameraId = ""

    init {
        flashlightCameraId = getFlashlightCameraId()
    }

    /**
     * Toggles from the recorded state: after a successful turn-on, the next call turns the torch
     * off.
     */
    fun flashlightEventDispatched(cameraState: CustomVideoCapturer2.CameraState,
                                  cameraId: String,
                                  captureSession: CameraCaptureSession,
                                  captureRequestBuilder: CaptureRequest.Builder,
                                  captureNotification: CameraCaptureSession.CaptureCallback,
                                  backgroundHandler: Handler) {

        if (flashlightCameraId.isEmpty() || cameraState != CustomVideoCapturer2.CameraState.CAPTURE)
            return

        if (isFlashOn)
            turnFlashOff(cameraState, cameraId, captureSession, captureRequestBuilder, captureNotification, backgroundHandler)
        else
            turnFlashOn(cameraState, cameraId, captureSession, captureRequestBuilder, captureNotification, backgroundHandler)
    }

    fun turnFlashOn(cameraState: CustomVideoCapturer2.CameraState,
                    cameraId: String,
                    captureSession: CameraCaptureSession,
                    captureRequestBuilder: CaptureRequest.Builder,
                    captureNotification: CameraCaptureSession.CaptureCallback,
                    backgroundHandler: Handler) {
        //do not support flash light
        if (!DeviceInformation.hasFlashLight() || cameraState != CustomVideoCapturer2.CameraState.CAPTURE || isFlashOn)
            return

        // The flash camera is the one capturing here, so the torch is driven through its own
        // capture request rather than the torch API.
        if (cameraId == flashlightCameraId) {
            try {
                // Stopping the current repeating request first lets the rebuilt request with
                // FLASH_MODE_TORCH take its place.
                captureSession.stopRepeating()
                // The builder is changed in place, so any request built from it later keeps the
                // torch on as well.
                setupCapturerequestFlashlightON(captureRequestBuilder)
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureNotification, backgroundHandler)
                isFlashOn = true
            } catch (e: CameraAccessException) {
                e.printStackTrace()
            }

        } else {
            // Another camera is capturing, so the torch of the flash camera is set directly
            // through CameraManager.
            try {
                cameraManager.setTorchMode(flashlightCameraId, true)
                isFlashOn = true
            } catch (e: CameraAccessException) {
                throw RuntimeException(e)
            }

        }
    }

    fun turnFlashOff(cameraState: CustomVideoCapturer2.CameraState,
                     cameraId: String,
                     captureSession: CameraCaptureSession,
                     captureRequestBuilder: CaptureRequest.Builder,
                     captureNotification: CameraCaptureSession.CaptureCallback,
                     backgroundHandler: Handler) {
        if (cameraState != CustomVideoCapturer2.CameraState.CAPTURE || !isFlashOn)
            return

        if (cameraId == flashlightCameraId) {
            try {
                captureSession.stopRepeating()
                setupCapturerequestFlashlightOFF(captureRequestBuilder)
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureNotification, backgroundHandler)
                isFlashOn = false
            } catch (e: CameraAccessException) {
                e.printStackTrace()
            }

        } else
            turnFlassOffSecondCamera()
    }

    /**
     * Checks no camera state and needs no capture session, only the recorded flash state and the
     * stored flash camera id.
     */
    fun turnFlassOffSecondCamera() {
        if (!isFlashOn) return

        try {
            cameraManager.setTorchMode(flashlightCameraId, false)
            isFlashOn = false
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }

    }

    /**
     * Returns the first id in cameraIdList order whose FLASH_INFO_AVAILABLE is true; a null value
     * counts as no flash, and any exception ends the search with an empty id.
     */
    private fun getFlashlightCameraId(): String {
        try {
            for (cameraId in cameraManager.cameraIdList) {
                val cCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
                val item = cCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)

                if (item != null && item) return cameraId
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Only edits the builder; the change takes effect once a request is built from it and
     * submitted to the session.
     */
    fun setupCapturerequestFlashlightON(captureRequestBuilder: CaptureRequest.Builder) {
        captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
    }

    private fun setupCapturerequestFlashlightOFF(captureRequestBuilder: CaptureRequest.Builder) {
        captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
    }
}
