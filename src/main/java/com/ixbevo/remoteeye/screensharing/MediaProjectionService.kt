package com.ixbevo.remoteeye.screensharing

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.ixbevo.remoteeye.R
import java.nio.ByteBuffer

/**
 * The OS screen share's capture: started with the consent MainActivity got (request code 127), it
 * mirrors the screen into an image reader and hands each frame (RGBA bytes, rows packed) to the
 * handler that ScreenOSServiceConnection sets on its MediaProjectionBinder.
 */
class MediaProjectionService : Service() {

    companion object {
        const val EXTRA_RESULT_CODE = "resultCode"
        const val EXTRA_RESULT_DATA = "resultData"
        private const val NOTIFICATION_ID = 4322
        // The call's channel, which CallForegroundService creates when the call starts.
        private const val NOTIFICATION_CHANNEL_ID = "com.ixbevo.remoteeye.callservice.CallForegroundService"

        fun intent(context: Context, resultCode: Int, data: Intent): Intent =
            Intent(context, MediaProjectionService::class.java)
                .putExtra(EXTRA_RESULT_CODE, resultCode)
                .putExtra(EXTRA_RESULT_DATA, data)
    }

    private val binder = MediaProjectionBinder()
    private val handler = Handler(Looper.getMainLooper())
    private var projection: MediaProjection? = null
    private var imageReader: ImageReader? = null
    private var virtualDisplay: VirtualDisplay? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The projection may only be had inside a foreground service of this type.
        val notification = Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.callOnGoing))
            .build()
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        @Suppress("DEPRECATION")
        val data = intent?.getParcelableExtra<Intent>(EXTRA_RESULT_DATA)
        if (projection == null && data != null) {
            val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            projection = manager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0), data)
            projection?.let { capture(it) }
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder = binder

    private fun capture(projection: MediaProjection) {
        val metrics = resources.displayMetrics
        val reader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2)
        reader.setOnImageAvailableListener({ it.acquireLatestImage()?.let { image -> send(image); image.close() } }, handler)
        projection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() = stopSelf()
        }, handler)
        virtualDisplay = projection.createVirtualDisplay("ScreenSharingOS", metrics.widthPixels, metrics.heightPixels,
            metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, handler)
        imageReader = reader
    }

    private fun send(image: Image) {
        val plane = image.planes[0]
        val rowBytes = image.width * plane.pixelStride
        val pixels = plane.buffer
        val frame = ByteBuffer.allocateDirect(rowBytes * image.height)
        for (row in 0 until image.height) {
            pixels.limit(row * plane.rowStride + rowBytes).position(row * plane.rowStride)
            frame.put(pixels)
        }
        frame.rewind()
        binder.mediaProjectionHandler?.sendFrame(frame, image.width, image.height)
    }

    override fun onDestroy() {
        virtualDisplay?.release()
        imageReader?.close()
        projection?.stop()
        super.onDestroy()
    }
}
