/*
 * Keeps the flashlight button and its label in step with a local on/off flag, and reports that
 * flag to the server through the hub manager. A tap does not flip the flag directly. It posts
 * FlashlightEvent, whose main-thread handler toggles the flag, and only then is the status sent.
 * Screen, low-data, camera-switch and multicall events decide whether the button is shown, hidden
 * or disabled, and some of them force the flag off.
 */
package com.ixbevo.remoteeye.ui

import android.view.View
import android.widget.TextView
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.FlashlightEvent
import com.ixbevo.remoteeye.events.IStartPublishingInMulticall
import com.ixbevo.remoteeye.events.IStopPublishingInMulticall
import com.ixbevo.remoteeye.events.LowDataModeEvent
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.events.SwitchCameraEvent
import com.ixbevo.remoteeye.events.VoiceFlashEvent
import com.ixbevo.remoteeye.fontawesome.FontManager
import com.ixbevo.remoteeye.extensions.doOnDestroy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BtnFlashlight(mainActivity: MainActivity, private val hubManager: SignalRCore) {
    private val btnFlashlight: TextView = mainActivity.findViewById(R.id.ivFlash)
    private val txtFlashlight: TextView = mainActivity.findViewById(R.id.txtFlash)
    private var flashlightON = false
    private var voiceCommandOn: String = mainActivity.getString(R.string.flashlight_on)
    private var voiceCommandOff: String = mainActivity.getString(R.string.flashlight_off)
    private val dorritixPrefix: String = mainActivity.getString(R.string.dorritix_prefix)

    private val colorOff = mainActivity.resources.getColor(R.color.WHITE)
    private val colorOn = mainActivity.resources.getColor(R.color.YELLOW)
    private var enabled = true

    /**
     * The tap arrives on the main thread and the handler uses ThreadMode.MAIN, so EventBus calls
     * it inline. flashlightON is therefore already toggled when sendStatusToServer reads it: off
     * becomes on, and true is sent.
     */
    private fun flashlightClick() {
        EventBus.getDefault().post(FlashlightEvent())

        sendStatusToServer()
    }

    private fun sendStatusToServer() {
        hubManager.sendFlashlightStatus(flashlightON)
    }

    private fun updateVoiceCommand(){
        // The label names the next action. With the flashlight on it shows the off command, so a
        // voice user says what is shown to toggle it.
        var voiceCommand = if(flashlightON) voiceCommandOff else voiceCommandOn
        // On DorriTix the content description gets dorritixPrefix; the visible text never does.
        btnFlashlight.contentDescription = if(DeviceInformation.isDorriTixOS()) "$dorritixPrefix$voiceCommand" else voiceCommand
        txtFlashlight.text = voiceCommand
    }

    private fun updateIcon(){
        btnFlashlight.setTextColor(if(flashlightON) colorOn else colorOff)
    }

    private fun hideFlashLightButton(){
        btnFlashlight.isFocusable = false
        btnFlashlight.isClickable = false
        btnFlashlight.isFocusableInTouchMode = false
        btnFlashlight.visibility = View.GONE
        txtFlashlight.visibility = View.GONE
    }

    private fun showFlashLightButton(){
        // An OTG camera or a disabled state keeps the button hidden. Only enable sets enabled
        // back, and the IStartPublishingInMulticall handler is what calls it.
        if(DeviceInformation.isOtgCamera() || !enabled){
            return
        }

        btnFlashlight.apply {
            isFocusable = true
            isClickable = true
            if(DeviceInformation.isDalvefenMSeries()){
                isFocusableInTouchMode = true
            }
            visibility = View.VISIBLE
        }

        // The icon is shown either way, but the text label appears only where the device reports
        // that voice command text should be shown.
        txtFlashlight.visibility = if(DeviceInformation.showVoiceCommandsButtonsText()) View.VISIBLE else View.GONE
    }

    private fun isVisible(): Boolean{
        return btnFlashlight.visibility == View.VISIBLE
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showMainScreenEvent: ShowMainScreenEvent) {
        // The flag is reset before any visibility choice, and this handler sends no status to the
        // server.
        switchOffFlashlight()

        // An active main screen hides the button and returns early, so the focus request below is
        // skipped. A multicall invitation disables the button so that later show calls do nothing.
        if(showMainScreenEvent.isActive()){
            hideFlashLightButton()
            return
        }else if(showMainScreenEvent.deviceIsInvitedInMulticall()){
            disable()
        } else {
            showFlashLightButton()
        }

        if(DeviceInformation.isDalvefenMSeries()){
            // Posting defers requestFocus to a later pass of the main looper, after the visibility
            // change above.
            btnFlashlight.post {
                btnFlashlight.requestFocus()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(flashlightEvent: FlashlightEvent) {
        if(flashlightON){
            switchOffFlashlight()
        }else{
            switchOnFlashlight()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(lowDataModeEvent: LowDataModeEvent) {
        // Only a change from on to off is reported; when the flashlight is already off, nothing is
        // sent.
        if(flashlightON) {
            switchOffFlashlight()
            sendStatusToServer()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(switchCameraEvent: SwitchCameraEvent) {
        if(flashlightON) {
            switchOffFlashlight()
            sendStatusToServer()
        }
    }

    /**
     * Changes only local state and the view. Callers that must tell the server call
     * sendStatusToServer themselves, as the low-data and camera-switch handlers do.
     */
    fun switchOffFlashlight(){
        flashlightON = false
        updateVoiceCommand()
        updateIcon()
    }

    fun switchOnFlashlight(){
        flashlightON = true
        updateVoiceCommand()
        updateIcon()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(voiceFlashEvent: VoiceFlashEvent) {
        // performClick runs the click listener, so a voice command takes the same event-and-send
        // path as a tap, but only while the button is visible.
        if(isVisible()){
            btnFlashlight.performClick()
        }
    }

    fun disable() {
        enabled = false
        hideFlashLightButton()
    }

    fun enable(){
        enabled = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStartPublishingInMulticall: IStartPublishingInMulticall) {
        enable()
        showFlashLightButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStopPublishingInMulticall: IStopPublishingInMulticall) {
        disable()
    }

    init {
        btnFlashlight.typeface = FontManager.getTypeface(mainActivity, "FontAwesome/FontAwesome.ttf")
        btnFlashlight.setOnClickListener { flashlightClick() }
        // Dalvefen M series devices use alternative voice commands
        if(DeviceInformation.isDalvefenMSeries()) {
            voiceCommandOn = mainActivity.getString(R.string.flashlight_on_alt_dalvefen)
            voiceCommandOff = mainActivity.getString(R.string.flashlight_off_alt_dalvefen)
        }

        // Registered after the Dalvefen strings are chosen, so no handler can label the button with
        // the default commands.
        EventBus.getDefault().register(this)
        mainActivity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }
}
