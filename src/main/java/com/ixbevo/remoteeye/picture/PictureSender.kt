/*
 * Sends a captured picture, given either as encoded image bytes or as a Bitmap, to the hub as a
 * Base64 JPEG. It first notifies the hub that processing has started, then corrects the
 * upside-down cases. Finally it compresses and sends the picture and hides the HD-picture icon on
 * the activity.
 */
package com.ixbevo.remoteeye.picture

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.image.ImageUtils

import java.io.ByteArrayOutputStream

object PictureSender {
    fun send(data: ByteArray, hubManager: SignalRCore, mainActivity: MainActivity) {
        hubManager.sendPictureResponseProcessing()
        // decodeByteArray returns null for data it cannot decode, so the !! below throws after the
        // hub was already told processing started.
        val bmp = BitmapFactory.decodeByteArray(data, 0, data.size)
        process(bmp!!, hubManager, mainActivity)
    }

    fun send(bitmap: Bitmap, hubManager: SignalRCore, mainActivity: MainActivity) {
        hubManager.sendPictureResponseProcessing()
        process(bitmap, hubManager, mainActivity)
    }

    private fun process(bitmapPre: Bitmap, hubManager: SignalRCore, mainActivity: MainActivity) {
        val orientation = DeviceInformation.getRealOrientation(mainActivity.windowManager.defaultDisplay.rotation)
        var bitmap = bitmapPre
        // The two checks flip the image only when orientation and camera disagree. On a normal
        // camera, 180 flips and 0 does not; on an upside-down camera, 0 flips and 180 does not. 90
        // and 270 are never rotated.
        if (orientation == 180 && !DeviceInformation.cameraMakesPicturesUpsideDown()) {
            bitmap = ImageUtils.rotate(bitmap, 180)
        }
        if (orientation == 0 && DeviceInformation.cameraMakesPicturesUpsideDown()) {
            bitmap = ImageUtils.rotate(bitmap, 180)
        }
        val outStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, DeviceInformation.getCameraPictureQuality(), outStream)
        val bA = outStream.toByteArray()
        // Base64.DEFAULT inserts line breaks every 76 characters, so the receiving side must
        // accept MIME-style wrapped Base64.
        val encoded = Base64.encodeToString(bA, Base64.DEFAULT)
        hubManager.sendPictureResponse(encoded)
        mainActivity.hideTakingHDPictureIcon()
    }
}
