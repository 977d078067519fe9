/*
 * Shows or hides a recording badge and a blinking dot in response to recording events.
 * RemoteRecordingEvent follows isRecording, IStartPublishingInMulticall can only show,
 * IStopPublishingInMulticall always hides, and ShowMainScreenEvent hides only when active. An
 * OnDestroy event calls dispose, which hides the views and unregisters from EventBus.
 */
package com.ixbevo.remoteeye.ui.videoRecording

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.ixbevo.remoteeye.events.IStartPublishingInMulticall
import com.ixbevo.remoteeye.events.IStopPublishingInMulticall
import com.ixbevo.remoteeye.events.OnDestroy
import com.ixbevo.remoteeye.events.RemoteRecordingEvent
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IconVideoRecording(
    private val remoteRecordingBox: TextView,
    private val remoteRecordingBlinkingDot: ImageView
) {

    init {
        hide()

        EventBus.getDefault().register(this)
    }

    fun hide() {
        remoteRecordingBox.visibility = View.INVISIBLE
        // Clearing the animation stops the blink so the dot does not keep animating while
        // invisible.
        remoteRecordingBlinkingDot.clearAnimation()
        remoteRecordingBlinkingDot.visibility = View.INVISIBLE
    }

    fun show() {
        remoteRecordingBox.visibility = View.VISIBLE
        // bringToFront draws the badge and dot above their sibling views.
        remoteRecordingBox.bringToFront()
        remoteRecordingBlinkingDot.visibility = View.VISIBLE
        remoteRecordingBlinkingDot.bringToFront()
        // Alpha goes from 1 to 0 over 1000 ms, then REVERSE runs it back, so one blink lasts 2000
        // ms and repeats until hide() clears it. Calling show() again starts a new animation in
        // place of the running one.
        val fadeInOut = AlphaAnimation(1f, 0f)
        fadeInOut.duration = 1000
        fadeInOut.interpolator = LinearInterpolator()
        fadeInOut.repeatCount = Animation.INFINITE
        fadeInOut.repeatMode = Animation.REVERSE
        remoteRecordingBlinkingDot.startAnimation(fadeInOut)
    }

    fun dispose() {
        hide()

        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OnDestroy) {
        dispose()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RemoteRecordingEvent) {
        if (event.isRecording) {
            show()
        } else {
            hide()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStartPublishingInMulticall: IStartPublishingInMulticall) {
        if (iStartPublishingInMulticall.isRecordingVideo) {
            show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStopPublishingInMulticall: IStopPublishingInMulticall) {
        hide()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ShowMainScreenEvent) {
        // An inactive main screen leaves the badge as it is.
        if (event.isActive()) {
            hide()
        }
    }
}
