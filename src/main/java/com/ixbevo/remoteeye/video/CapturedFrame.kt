/*
 * Holds one camera frame either as raw bytes or as an Image, converting the Image with
 * CustomVideoCapturer2.YUV_420_888toNV21 only when frame is first read.
 */
package com.ixbevo.remoteeye.video

import android.media.Image

class CapturedFrame @JvmOverloads internal constructor(
        private var byteArrayFrame: ByteArray?,
        val frameWidth: Int,
        val frameHeight: Int,
        val rotation: Int,
        var imageFrame: Image? = null) {

    private var frameCaptured = false

    val frame: ByteArray
        get() {
            frameCaptured = true
            if (byteArrayFrame == null)
                byteArrayFrame = CustomVideoCapturer2.YUV_420_888toNV21(imageFrame)
            imageFrame?.close()
            return byteArrayFrame!!
        }

    fun release() {
        // Reading frame already closes the Image, so it is closed here only if frame was never
        // read.
        if (!frameCaptured)
            imageFrame?.close()

    }
}
