package com.ixbevo.remoteeye.image

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.net.Uri
import android.util.Base64

import com.ixbevo.remoteeye.Log
import com.ixbevo.remoteeye.Utils
import com.ixbevo.remoteeye.video.CapturedFrame

import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Utility class for handling image frames
 */
object ImageUtils {
    /**
     * Only a 180 rotation is handled. The NV21 frame goes through a quality-100 JPEG and a bitmap,
     * is rotated, then re-encoded, so the pixels pass through lossy compression. Other rotations
     * keep the same bytes.
     */
    fun prepareMLFrame(capturedFrame: CapturedFrame): CapturedFrame {
        var nv21ByteArray = capturedFrame.frame

        Log.w("RE_prepare_ML_Frame", "PREPARING ML FRAME!!")

        if (capturedFrame.rotation == 180) {
            Log.w("RE_prepare_ML_Frame", "\tBitmap is rotated!!")
            val yuvImage = YuvImage(
                capturedFrame.frame,
                ImageFormat.NV21,
                capturedFrame.frameWidth,
                capturedFrame.frameHeight,
                null
            )
            val out = ByteArrayOutputStream()
            yuvImage.compressToJpeg(
                Rect(
                    0,
                    0,
                    capturedFrame.frameWidth,
                    capturedFrame.frameHeight
                ),
                100,
                out
            )
            val imageBytes = out.toByteArray()
            val frameBitmap = BitmapFactory.decodeByteArray(
                imageBytes,
                0,
                imageBytes.size
            )

            // The !! throws if the JPEG cannot be decoded.
            val rb = rotate(
                frameBitmap!!, 180
            )
            nv21ByteArray = getNV21ByteArray(
                capturedFrame.frameWidth,
                capturedFrame.frameHeight,
                rb
            )
        } else {
            Log.w("RE_prepare_ML_Frame", "\tBitmap is OK!!")
        }
        return CapturedFrame(
            nv21ByteArray,
            capturedFrame.frameWidth,
            capturedFrame.frameHeight,
            capturedFrame.rotation
        )
    }

    /**
     * The bitmap must be at least inputWidth x inputHeight. It is recycled here, so the caller
     * must not use it afterwards.
     */
    fun getNV21ByteArray(inputWidth: Int, inputHeight: Int, bitmap: Bitmap): ByteArray {
        val argb = IntArray(inputWidth * inputHeight)
        bitmap.getPixels(
            argb,
            0,
            inputWidth,
            0,
            0,
            inputWidth,
            inputHeight
        )
        // Y takes width*height bytes and the interleaved VU pairs take half as many again. For
        // 640x480 that is 307200 + 153600 = 460800 bytes.
        val yuv = ByteArray(inputWidth * inputHeight * 3 / 2)
        encodeYUV420SP(yuv, argb, inputWidth, inputHeight)
        bitmap.recycle()
        return yuv
    }

    private fun encodeYUV420SP(
        yuv420sp: ByteArray,
        argb: IntArray,
        width: Int,
        height: Int
    ) {
        val frameSize = width * height
        var yIndex = 0
        var uvIndex = frameSize
        var R: Int
        var G: Int
        var B: Int
        var Y: Int
        var U: Int
        var V: Int
        var index = 0
        for (j in 0 until height) {
            for (i in 0 until width) {
                // Alpha is ignored.
                R = argb[index] and 0xff0000 shr 16
                G = argb[index] and 0xff00 shr 8
                B = argb[index] and 0xff shr 0

                // These are integer BT.601 limited-range coefficients scaled by 256, and the +128
                // rounds before the shift. White gives (220*255+128)>>8 = 219, plus 16 = 235.
                Y = (66 * R + 129 * G + 25 * B + 128 shr 8) + 16
                U = (-38 * R - 74 * G + 112 * B + 128 shr 8) + 128
                V = (112 * R - 94 * G - 18 * B + 128 shr 8) + 128

                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.
                yuv420sp[yIndex++] = (if (Y < 0) 0 else if (Y > 255) 255 else Y).toByte()
                // On even rows index and i share parity, so one V then U pair, in NV21 order, is
                // taken from the top-left pixel of each 2x2 block.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv420sp[uvIndex++] = (if (V < 0) 0 else if (V > 255) 255 else V).toByte()
                    yuv420sp[uvIndex++] = (if (U < 0) 0 else if (U > 255) 255 else U).toByte()
                }
                index++
            }
        }
    }

    fun rotate(bitmap: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.setRotate(degree.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun getBase64Image(bmp: Bitmap, imgQuality: Int): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, imgQuality, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        // DEFAULT inserts line breaks into the output.
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }

    fun getMimeTypeForRecordedFiles(
        file: File,
        uri: Uri,
        activity: Activity
    ): String {
        // The type is looked up from the file path, then the content resolver, then the resolved
        // file path. Each step runs only if the type so far contains neither "image" nor "video".
        // If the last step fails, an empty string is returned.
        var mimeType = Utils.getMimeType(file.path) ?: ""
        if (!mimeType.contains("image") && !mimeType.contains("video")) { // ask the content resolver for the uri's type
            mimeType = activity.contentResolver.getType(uri) ?: ""
        }

        if (!mimeType.contains("image") && !mimeType.contains("video")) {
            try { // fall back to the real file path behind the uri
                val fileName: String = Utils().getFilePath(activity.applicationContext, uri)

                mimeType = Utils.getMimeType(fileName)
            } catch (e: Exception) {
                e.printStackTrace()
                mimeType = ""
            }
        }
        return mimeType
    }
}
