/*
 * Tracks digital zoom for one camera2 camera as a crop rectangle centred on the sensor's active
 * array. restart must run with the camera's characteristics first: it resets zoom to 1x and loads
 * the sensor size and zoom limit. After that, setZoom clamps the zoom and recomputes cropRegion
 * for callers to read.
 */
package com.ixbevo.remoteeye.video

import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics

import androidx.core.math.MathUtils

object Zoom {
    const val MAX_ZOOM_FACTOR = 6f
    const val DEFAULT_ZOOM_FACTOR = 1.0f
    var currentZoom = DEFAULT_ZOOM_FACTOR
        private set
    var cropRegion = Rect()
        private set
    private var mSensorSize: Rect? = null
    private var hasSupport = false
    private var maxZoom = MAX_ZOOM_FACTOR
    fun restart(characteristics: CameraCharacteristics) {
        maxZoom = MAX_ZOOM_FACTOR
        hasSupport = false
        cropRegion = Rect()
        mSensorSize = null
        currentZoom = DEFAULT_ZOOM_FACTOR

        mSensorSize = characteristics[CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE]

        if (mSensorSize == null) {
            hasSupport = false
            return
        }

        val max = characteristics[CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM]

        // The limit is capped at 6: a reported 10 gives 6, 4 stays 4, and a missing value gives 6.
        maxZoom = when {
            max == null -> MAX_ZOOM_FACTOR
            MAX_ZOOM_FACTOR < max -> MAX_ZOOM_FACTOR
            else -> max
        }

        // A limit of 1 or less means zoom requests are ignored.
        hasSupport = maxZoom > DEFAULT_ZOOM_FACTOR
    }


    fun setZoom(zoom: Float) {
        if (!hasSupport || mSensorSize == null) {
            return
        }

        currentZoom = MathUtils.clamp(zoom, DEFAULT_ZOOM_FACTOR, maxZoom)

        mSensorSize!!.also {
            val centerX = it.width() / 2
            val centerY = it.height() / 2
            // Example: a 4000x3000 array at 2x gives centre 2000,1500 and deltas 1000,750, so the
            // crop is 1000,750 to 3000,2250. The crop is measured from 0,0, not from the array's
            // left and top.
            val deltaX = (0.5f * it.width() / currentZoom).toInt()
            val deltaY = (0.5f * it.height() / currentZoom).toInt()
            // The same Rect is changed in place, so references read earlier also change; restart
            // replaces it with a new object.
            cropRegion.set(
                centerX - deltaX,
                centerY - deltaY,
                centerX + deltaX,
                centerY + deltaY
            )
        }
    }

    fun canZoomIn() = currentZoom < maxZoom


    fun canZoomOut() = currentZoom > DEFAULT_ZOOM_FACTOR
}
