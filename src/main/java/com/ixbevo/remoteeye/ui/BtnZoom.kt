/*
 * Manages the zoom-in and zoom-out buttons and their icon. A tap checks Zoom for room to move one
 * step, sends the new level through the hub, then posts a ZoomInEvent or ZoomOutEvent. Event bus
 * messages decide visibility: the controls are hidden while the main screen is active or the
 * device is invited into a multicall, and are shown or hidden when publishing in a multicall
 * starts or stops. Registration with the bus is undone through the activity's doOnDestroy
 * callback.
 */
package com.ixbevo.remoteeye.ui

import android.view.View
import android.widget.TextView

import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.IStartPublishingInMulticall
import com.ixbevo.remoteeye.events.IStopPublishingInMulticall
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.events.ZoomInEvent
import com.ixbevo.remoteeye.events.ZoomOutEvent
import com.ixbevo.remoteeye.fontawesome.FontManager
import com.ixbevo.remoteeye.video.Zoom
import com.ixbevo.remoteeye.extensions.doOnDestroy

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BtnZoom(mainActivity: MainActivity, val hubManager: SignalRCore) {

    private val btnZoomPlus: TextView
    private val btnZoomMinus: TextView
    private val txtIcon: TextView
    private val dorritixPrefix: String

    init {
        btnZoomPlus = mainActivity.findViewById(R.id.btnZoomPlus) as TextView
        btnZoomMinus = mainActivity.findViewById(R.id.btnZoomMinus) as TextView
        txtIcon = mainActivity.findViewById(R.id.txtZoom) as TextView
        // Unlike BtnUnlink, the prefix comes from a string resource.
        dorritixPrefix = mainActivity.getString(R.string.dorritix_prefix)

        btnZoomPlus.typeface = FontManager.getTypeface(mainActivity, "FontAwesome/FontAwesome.ttf")
        btnZoomMinus.typeface = FontManager.getTypeface(mainActivity, "FontAwesome/FontAwesome.ttf")

        btnZoomPlus.setOnClickListener { btnZoomPlusClick() }
        btnZoomMinus.setOnClickListener { btnZoomMinusVideoClick() }
        // The prefix is always added here, even on devices that are not DorriTix.
        btnZoomPlus.contentDescription = dorritixPrefix + mainActivity.getString(R.string.vc_zoom_in)
        btnZoomMinus.contentDescription = dorritixPrefix + mainActivity.getString(R.string.vc_zoom_out)

        EventBus.getDefault().register(this)
        // Unregistration is tied to the activity's destroy callback, not to the views' attachment.
        mainActivity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }

    private fun show() {
        btnZoomMinus.visibility = View.VISIBLE
        btnZoomPlus.visibility = View.VISIBLE
        txtIcon.visibility = View.VISIBLE
    }

    private fun hide() {
        btnZoomMinus.visibility = View.GONE
        btnZoomPlus.visibility = View.GONE
        txtIcon.visibility = View.GONE
    }

    private fun btnZoomPlusClick() {
        // If Zoom reports no room, nothing is sent and no event is posted.
        if (!Zoom.canZoomIn()) {
            return
        }

        // The level sent is one step above the current one, for example 2 gives 3. If currentZoom
        // is a floating value, toInt drops the fraction, so 2.5 gives 3. Zoom's own state is not
        // changed in this method.
        hubManager.sendZoom((Zoom.currentZoom + 1).toInt())
        EventBus.getDefault().post(ZoomInEvent())
    }

    private fun btnZoomMinusVideoClick() {
        if (!Zoom.canZoomOut()) {
            return
        }
        // One step down, for example 3 gives 2.
        hubManager.sendZoom((Zoom.currentZoom - 1).toInt())
        EventBus.getDefault().post(ZoomOutEvent())
    }

    /**
     * Only hides the controls; a later ShowMainScreenEvent or IStartPublishingInMulticall can show
     * them again.
     */
    fun disable() {
        hide()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showMainScreenEvent: ShowMainScreenEvent) {
        // For example, a non-active screen with a multicall invitation still hides the controls;
        // only an inactive screen without an invitation shows them.
        if (showMainScreenEvent.isActive || showMainScreenEvent.deviceIsInvitedInMulticall()) {
            hide()
        } else {
            show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStartPublishingInMulticall: IStartPublishingInMulticall) {
        show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStopPublishingInMulticall: IStopPublishingInMulticall) {
        hide()
    }
}
