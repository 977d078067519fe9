/*
 * Shows and drives the button that toggles face hiding, tracking the state in hideFacesActive and
 * announcing each toggle by posting FaceDetectionButtonEvent. When the main screen is shown, the
 * state is read back from faceDetectionManager rather than kept from the last tap. Screen sharing,
 * thermal calls, stopping multicall publishing and a face-detection startup crash hide the button.
 * A startup crash also removes the click listener and unregisters from the bus, so no later event
 * can bring the button back.
 */
package com.ixbevo.remoteeye.ui

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.events.FaceDetectionButtonEvent
import com.ixbevo.remoteeye.events.IStartPublishingInMulticall
import com.ixbevo.remoteeye.events.IStopPublishingInMulticall
import com.ixbevo.remoteeye.events.MediapipeCrashOnStartup
import com.ixbevo.remoteeye.events.ShareScreenOSFinishedEvent
import com.ixbevo.remoteeye.events.ShareScreenOSStartedEvent
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.events.VoiceHideFacesEvent
import com.ixbevo.remoteeye.events.call.CallEvent
import com.ixbevo.remoteeye.extensions.doOnDestroy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BtnHideFaces(mainActivity: MainActivity) {
    private val btnHideFaces: ImageView = mainActivity.findViewById(R.id.btnHideFaces)
    private val txtHideFaces: TextView = mainActivity.findViewById(R.id.txtHideFaces)
    private var hideFacesActive = false
    private val voiceCommandOn: String = mainActivity.getString(R.string.hidefaces_on)
    private val voiceCommandOff: String = mainActivity.getString(R.string.hidefaces_off)
    private val dorritixPrefix: String = mainActivity.getString(R.string.dorritix_prefix)
    private val faceDetectionManager = mainActivity.faceDetectionManager
    private var enabled = true

    private fun updateIcon(){
        if(hideFacesActive){
            btnHideFaces.drawable.setTint(Color.GREEN)
        }else{
            btnHideFaces.drawable.setTint(Color.WHITE)
        }
    }

    private fun updateVoiceCommand(){
        // The label names the next action. While masking is active it shows the off command.
        var voiceCommand = if(hideFacesActive) voiceCommandOff else voiceCommandOn
        btnHideFaces.contentDescription = if(DeviceInformation.isDorriTixOS()) dorritixPrefix + voiceCommand else voiceCommand
        txtHideFaces.text = voiceCommand
    }

    private fun hideFacesButtonClick() {
        // The event is built with no arguments, so it signals a toggle rather than a state. The
        // local flag is flipped to match after posting.
        EventBus.getDefault().post(FaceDetectionButtonEvent())
        hideFacesActive = !hideFacesActive
        updateIcon()
        updateVoiceCommand()
    }

    private fun hideHideFaceButton(){
        btnHideFaces.isFocusable = false
        btnHideFaces.isClickable = false
        btnHideFaces.isFocusableInTouchMode = false
        btnHideFaces.visibility = View.GONE
        txtHideFaces.visibility = View.GONE
    }

    private fun showHideFaceButton(){
        if(!enabled) {
            return
        }
        btnHideFaces.isFocusable = true
        btnHideFaces.isClickable = true
        if(DeviceInformation.isDalvefenMSeries()){
            btnHideFaces.isFocusableInTouchMode = true
        }
        btnHideFaces.visibility = View.VISIBLE

        txtHideFaces.visibility = if(DeviceInformation.showVoiceCommandsButtonsText()) View.VISIBLE else View.GONE
    }

    /**
     * Acts only when masking is off, so calling it while masking is active never toggles masking
     * off.
     */
    fun activeFaceMasking(){
        if(!hideFacesActive){
            hideFacesButtonClick()
        }
    }

    fun disable() {
        // Unregistering means no event, including ShowMainScreenEvent, can show the button again
        // until enable registers this object.
        hideHideFaceButton()
        EventBus.getDefault().unregister(this)
    }

    fun enable(){
        showHideFaceButton()
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showMainScreenEvent: ShowMainScreenEvent) {
        // A null manager counts as inactive, so the label falls back to the on command.
        hideFacesActive = faceDetectionManager?.isActiveFaceDetectionButton() ?: false
        updateIcon()
        updateVoiceCommand()
        // Outside an active main screen and a multicall invitation, the button is shown. Otherwise
        // active masking is turned off through the click path, which also posts the toggle, before
        // the button is hidden.
        if(!showMainScreenEvent.isActive() && !showMainScreenEvent.deviceIsInvitedInMulticall()){
            showHideFaceButton()
        }else{
            if(hideFacesActive){
                hideFacesButtonClick()
            }
            hideHideFaceButton()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(shareScreenOSStartedEvent: ShareScreenOSStartedEvent) {
        hideHideFaceButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(shareScreenOSFinishedEvent: ShareScreenOSFinishedEvent) {
        showHideFaceButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(voiceHideFacesEvent: VoiceHideFacesEvent) {
        // Voice commands reach hideFacesButtonClick only while the button is visible.
        if(btnHideFaces.visibility==View.VISIBLE){
            btnHideFaces.performClick()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(faceDetectionCrashOnStartup: MediapipeCrashOnStartup) {
        btnHideFaces.setOnClickListener(null)
        // Registration is checked first because disable may already have unregistered this object.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        hideHideFaceButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(callEvent: CallEvent) {
        val isThermal = callEvent.isThermal
        // A thermal call sets enabled to false, which blocks showHideFaceButton. A later
        // non-thermal CallEvent sets it back to true without showing the button.
        enabled = !isThermal

        if(isThermal) {
            hideHideFaceButton()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStartPublishingInMulticall: IStartPublishingInMulticall) {
        showHideFaceButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStopPublishingInMulticall: IStopPublishingInMulticall) {
        // This reads the manager rather than hideFacesActive, and turns masking off through the
        // click listener before hiding the button.
        if (faceDetectionManager?.isActiveFaceDetectionButton() == true) {
            btnHideFaces.performClick()
        }
        hideHideFaceButton()
    }

    init {
        btnHideFaces.setOnClickListener { hideFacesButtonClick() }
        EventBus.getDefault().register(this)
        mainActivity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }
}
