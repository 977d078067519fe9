/*
 * Remembers the last rotation value, starting at -1, and flips the first camera stream only when
 * rotation moves between 0 and 2. For example, a first frame at 2 toggles, a later 0 toggles back,
 * and a repeated 0 does nothing. checkRotation never toggles until setRotationFirstFrame has
 * recorded 0 or 2.
 */
package com.ixbevo.remoteeye.integrations.thermalCameraDorritix

import com.zentetor.thermalsdk.live.Camera
import com.zentetor.thermalsdk.live.streaming.Stream

object ImageRotationUtils {

    private var rotateVal: Int = -1

    fun setRotationFirstFrame(rotation: Int, camera: Camera?) {
        if (rotation == 2) {
            toggleRotation(camera)
        }
        rotateVal = rotation
    }

    /**
     * Does nothing unless the camera is connected and streaming, yet callers still update
     * rotateVal.
     */
    private fun toggleRotation(camera: Camera?) {
        if (camera != null && camera.isConnected) {
            (camera.streams[0] as Stream).apply {
                if (isStreaming)
                    toggleRotation()
            }
        }
    }

    fun checkRotation(rotation: Int, camera: Camera?) {
        if (rotation == 2 && rotateVal == 0) {
            toggleRotation(camera)
            rotateVal = 2
        } else if (rotation == 0 && rotateVal == 2) {
            toggleRotation(camera)
            rotateVal = 0
        }
    }
}
