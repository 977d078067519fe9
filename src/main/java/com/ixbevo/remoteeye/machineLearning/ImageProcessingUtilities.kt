/*
 * Turns camera preview bytes into a Bitmap by compressing them to JPEG through YuvImage and
 * decoding the result, and flattens a Bitmap into one packed color int per pixel.
 */
package com.ixbevo.remoteeye.machineLearning

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.YuvImage

import java.io.ByteArrayOutputStream

class ImageProcessingUtilities {

    fun byteArray2Bitmap(
        data: ByteArray,
        previewFormat: Int,
        width: Int,
        height: Int,
        compressionQuality: Int = 100
    ): Bitmap? {
        val yuv = YuvImage(data, previewFormat, width, height, null)
        val out = ByteArrayOutputStream()
        val rect = Rect(0, 0, width, height)
        // The rectangle covers the whole frame, so width and height must match the layout of data;
        // quality defaults to 100.
        yuv.compressToJpeg(rect, compressionQuality, out)
        val bytes = out.toByteArray()
        // Returns null if the JPEG bytes cannot be decoded.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    fun bitmap2IntArray(bitmap: Bitmap): IntArray {
        // Pixels are stored row by row with a stride equal to the width, so the pixel at (x, y) is
        // at index y * width + x.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(
            pixels,
            0,
            bitmap.width,
            0,
            0,
            bitmap.width,
            bitmap.height
        )
        return pixels
    }
}
