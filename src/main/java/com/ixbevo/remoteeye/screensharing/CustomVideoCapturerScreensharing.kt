/*
 * Feeds screen frames from the EventBus into an OpenTok video capturer. init registers this
 * instance and destroy unregisters it, so frames arrive only between those calls. Each
 * ScreenOSSendFrameEvent is handed to provideBufferFrame on the main thread, using the frame's own
 * width and height. startCapture and stopCapture only log.
 */
package com.ixbevo.remoteeye.screensharing

import com.opentok.android.BaseVideoCapturer
import com.ixbevo.remoteeye.Log
import com.ixbevo.remoteeye.events.ScreenOSSendFrameEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CustomVideoCapturerScreensharing : BaseVideoCapturer() {

    private var isCapturing : Boolean = false

    /**
     * These sizes are reported only through getCaptureSettings, and incoming frames keep their own
     * dimensions.
     */
    private var width = 1280
    private var height = 720

    override fun init() {
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        Log.d(TAG, "On Resume")
    }

    override fun onPause() {
        Log.d(TAG, "On Pause")

    }

    override fun getCaptureSettings(): CaptureSettings {
        return CaptureSettings().let{
            it.width = width
            it.height = height
            it.fps = 15
            it.expectedDelay = 0
            it
        }
    }

    override fun startCapture(): Int {
        Log.d(TAG, "Start Capture")

        return 0
    }

    override fun stopCapture(): Int {
        Log.d(TAG, "Stop Capture")
        return 0
    }

    override fun isCaptureStarted(): Boolean {
        return isCapturing
    }

    override fun destroy() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(osFrameEvent: ScreenOSSendFrameEvent) {
        // Every frame is passed with rotation 0 and no mirroring.
        provideBufferFrame(osFrameEvent.imageBuffer, pixelFormat , osFrameEvent.width, osFrameEvent.height,
                0 ,false)
    }

    companion object {
        const val TAG = "CustomVideoCapturer"
        const val pixelFormat = 10
    }

}
