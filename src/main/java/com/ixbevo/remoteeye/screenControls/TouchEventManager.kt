/*
 * Posts every touch on the current view to EventBus as a TouchEvent, but only on devices where
 * DeviceInformation reports Moverio BT-40 or mobile; on other devices no listener is ever
 * attached.
 */
package com.ixbevo.remoteeye.screenControls

import android.view.MotionEvent
import android.view.View

import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.events.TouchEvent

import org.greenrobot.eventbus.EventBus

class TouchEventManager(val v: View) {
    private var currentView: View? = null
    private val touchListener = View.OnTouchListener { v1, event ->
        screenTouch(event!!)
        // Returning true consumes the touch, so the view's own touch and click handling never sees
        // it.
        true
    }

    init {
        setCurrentView(v)
    }

    /**
     * Moving to a new view detaches the listener from the old one, so only one view posts touches
     * at a time.
     */
    fun setCurrentView(v: View) {
        if (DeviceInformation.isMoverioBt40() || DeviceInformation.isMobile()) {
            if (currentView != null) {
                currentView!!.setOnTouchListener(null)
            }
            currentView = v
            if (v != null) {
                currentView!!.setOnTouchListener(touchListener)
            }
        }
    }

    private fun screenTouch(event: MotionEvent) {
        EventBus.getDefault().post(TouchEvent(event))
    }
}
