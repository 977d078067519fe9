/*
 * Wires the switch-camera button: a click posts a SwitchCameraEvent, and event-bus messages decide
 * whether the button is shown or hidden. It registers at construction and unregisters when the
 * main activity is destroyed. It can also leave earlier through disable, which also removes the
 * click listener and hides the button.
 */
package com.ixbevo.remoteeye.ui

import android.view.View
import android.widget.TextView
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.events.IStartPublishingInMulticall
import com.ixbevo.remoteeye.events.IStopPublishingInMulticall
import com.ixbevo.remoteeye.events.ShareScreenOSFinishedEvent
import com.ixbevo.remoteeye.events.ShareScreenOSStartedEvent
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.events.SwitchCameraEvent
import com.ixbevo.remoteeye.extensions.doOnDestroy
import com.ixbevo.remoteeye.fontawesome.FontManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BtnSwitchCamera(mainActivity: MainActivity){
    private val btnSwitchCamera: TextView = mainActivity.findViewById(R.id.btnSwitchCamera)
    private val txtSwitchCamera: TextView = mainActivity.findViewById(R.id.txtSwitchCamera)
    /**
     * Built once at construction from the prefix and switch-camera strings; used only as the
     * content description on Moziware devices.
     */
    private val btnText: String = "${mainActivity.getString(R.string.dorritix_prefix)}${mainActivity.getString(R.string.switchCamera)}"

    init {
        btnSwitchCamera.typeface = FontManager.getTypeface(mainActivity, "FontAwesome/FontAwesome.ttf")
        btnSwitchCamera.setOnClickListener {switchCamera()}
        EventBus.getDefault().register(this)
        mainActivity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }

    private fun switchCamera() {
        EventBus.getDefault().post(SwitchCameraEvent())
    }

    private fun showButton() {
        // Nothing is shown for an OTG camera. The label and description are applied only on
        // Moziware, so elsewhere the button appears without its label.
        if(!DeviceInformation.isOtgCamera()){
            btnSwitchCamera.visibility = View.VISIBLE
            if(DeviceInformation.isMoziware()) {
                txtSwitchCamera.visibility = View.VISIBLE
                btnSwitchCamera.contentDescription = btnText
            }
        }
    }

    private fun hideButton() {
        // GONE rather than INVISIBLE, so the button and label give up their layout space.
        btnSwitchCamera.visibility = View.GONE
        txtSwitchCamera.visibility = View.GONE
    }

    fun disable() {
        EventBus.getDefault().unregister(this)
        btnSwitchCamera.setOnClickListener(null)
        hideButton()
    }

    // #####################################
    // Events
    // #####################################

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showMainScreenEvent: ShowMainScreenEvent) {
        // Hidden while the main screen is active or while this device is invited into a multicall,
        // shown otherwise, still subject to the OTG check in showButton.
        if(showMainScreenEvent.isActive || showMainScreenEvent.deviceIsInvitedInMulticall()){
            hideButton()
        }
        else {
            showButton()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(shareScreenOSStartedEvent: ShareScreenOSStartedEvent) {
        hideButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(shareScreenOSFinishedEvent: ShareScreenOSFinishedEvent) {
        // Shows the button after screen sharing ends, whatever the last main-screen event was.
        showButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStartPublishingInMulticall: IStartPublishingInMulticall) {
        showButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStopPublishingInMulticall: IStopPublishingInMulticall) {
        hideButton()
    }
}
