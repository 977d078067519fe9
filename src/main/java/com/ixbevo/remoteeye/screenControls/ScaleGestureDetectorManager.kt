/*
 * Turns pinch gestures into single-step zoom commands. TouchEventManager posts TouchEvents on
 * EventBus, and those events are fed into a ScaleGestureDetector. At the end of each gesture, the
 * ratio of final to initial finger span decides whether to send currentZoom ± 1 to the hub and
 * post a ZoomInEvent or ZoomOutEvent. The manager registers itself with the default EventBus on
 * construction and must get an OnDestroy event to unregister.
 */
package com.ixbevo.remoteeye.screenControls

import android.content.Context
import android.view.ScaleGestureDetector

import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.OnDestroy
import com.ixbevo.remoteeye.events.TouchEvent
import com.ixbevo.remoteeye.events.ZoomInEvent
import com.ixbevo.remoteeye.events.ZoomOutEvent
import com.ixbevo.remoteeye.video.Zoom

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScaleGestureDetectorManager(context: Context, hubManager: SignalRCore) {
    val scalesGestureDetector: ScaleGestureDetector

    init {
        scalesGestureDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private var initialSpan = 0f
            private var finalSpan = 0f
            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                initialSpan = detector.currentSpan
                // Returning true accepts the gesture; returning false would make the detector drop
                // it, and onScaleEnd would never run.
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                finalSpan = detector.currentSpan
                // For example, a span of 200 px growing to 220 gives 1.1 and zooms in one step,
                // while 200 to 195 gives 0.975, inside the 0.95–1.05 dead band, and changes
                // nothing. Each gesture moves at most one step however far the fingers travel.
                val ratio = finalSpan / initialSpan
                if (ratio > 1.05f && Zoom.canZoomIn()) {
                    hubManager.sendZoom((Zoom.currentZoom + 1).toInt())
                    EventBus.getDefault().post(ZoomInEvent())
                }
                if (ratio < .95f && Zoom.canZoomOut()) {
                    hubManager.sendZoom((Zoom.currentZoom - 1).toInt())
                    EventBus.getDefault().post(ZoomOutEvent())
                }
            }

            // Intermediate scale updates are ignored; only the start and end spans count.
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                return true
            }
        })
        // Registration comes after the detector is built, because TouchEvent delivery calls into
        // it at once.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(touchEvent: TouchEvent) {
        scalesGestureDetector.onTouchEvent(touchEvent.event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OnDestroy) {
        EventBus.getDefault().unregister(this)
    }
}
