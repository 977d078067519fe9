/*
 * Draws a blue dot where the user lifts a finger and reports that spot to the hub as fractions of
 * the current view's size. Input arrives as EventBus TouchEvents. A Handler countdown hides the
 * dot after about three seconds and tells the hub. Taps made while the dot is visible move it and
 * restart the countdown. Screen-sharing events switch the feature off and on, and a
 * HideBluePointerEvent hides the dot locally.
 */
package com.ixbevo.remoteeye

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.HideBluePointerEvent
import com.ixbevo.remoteeye.events.ShareScreenOSFinishedEvent
import com.ixbevo.remoteeye.events.ShareScreenOSStartedEvent
import com.ixbevo.remoteeye.events.TouchEvent
import com.ixbevo.remoteeye.extensions.doOnDestroy

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BluePointer(mainActivity: MainActivity, private val hubManager: SignalRCore) {
    private val bluePointer: ImageView = mainActivity.findViewById(R.id.blueDot)
    /**
     * False between ShareScreenOSStartedEvent and ShareScreenOSFinishedEvent; touches are ignored
     * in that span.
     */
    private var enabled: Boolean = true
    /**
     * Must be set through setCurrentView before the first touch-up, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentView: View
    /**
     * Remaining milliseconds before hiding. Starting at 3000 and dropping by 100 per tick, the dot
     * hides after 30 ticks.
     */
    private var blueDotCountDown: Long = 0
    private val countDownDuration: Long = 3000
    private val countDownTick: Long = 100

    // countdown timer to hide the blue point
    private val countDownHandler: Handler = Handler()
    /**
     * The chain checks visibility first. A dot already hidden by HideBluePointerEvent therefore
     * stops the chain without sending a hide back to the hub.
     */
    private val countDownRunnable: Runnable = object : Runnable {
        override fun run() {
            // if hidden..do not process
            if (bluePointer.visibility == View.INVISIBLE) {
                return
            }
            if (blueDotCountDown > 0) {
                blueDotCountDown -= countDownTick
                // if more delay

                countDownHandler.postDelayed(this, countDownTick)
            } else {
                // else hide the pointer
                bluePointer.visibility = View.INVISIBLE
                hubManager.sendHideBluePointer()
            }
        }
    }

    /**
     * Unregistering is tied to the activity's destroy, matching the register done here.
     */
    init {
        bluePointer.visibility = View.INVISIBLE
        EventBus.getDefault().register(this)
        mainActivity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }

    private fun screenTouch(event: MotionEvent) {
        if (!enabled)
            return

        // if ACTION is up..
        if (event.action == MotionEvent.ACTION_UP) {
            // Centers the dot on the touch. A touch at x=200 with a 40 px wide dot puts its left
            // edge at 180.
            bluePointer.x = event.x - bluePointer.width / 2
            bluePointer.y = event.y - bluePointer.height / 2

            // Only one runnable chain is ever posted. Resetting the count just lengthens the chain
            // that is already running.
            if (bluePointer.visibility == View.VISIBLE) {
                // already drawn.. postpone action
                blueDotCountDown = countDownDuration
            } else {
                // show blue pointer
                bluePointer.visibility = View.VISIBLE

                // start countdown timer
                blueDotCountDown = countDownDuration
                countDownHandler.post(countDownRunnable)
            }

            // Example: x=540 on a 1080 px wide view gives 0.5.
            val percentX = event.x / currentView.width
            val percentY = event.y / currentView.height

            Log.i(
                "#####",
                "Touch at " + event.x + " (" + percentX + " %)," + event.y + " (" + percentY + " %)"
            )

            // send the pointer position to the hub
            hubManager.showBluePointer(percentX, percentY)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: HideBluePointerEvent) {
        // hide blue pointer
        bluePointer.visibility = View.INVISIBLE
    }

    fun setCurrentView(view: View) {
        this.currentView = view
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(shareScreenOSStartedEvent: ShareScreenOSStartedEvent) {
        enabled = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(shareScreenOSFinishedEvent: ShareScreenOSFinishedEvent) {
        enabled = true
    }

    /**
     * Every TouchEvent is forwarded, but screenTouch acts only on ACTION_UP.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TouchEvent) {
        screenTouch(event.event)
    }
}
