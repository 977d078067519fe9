/*
 * Drives the record-video button during a call and keeps its label in step with a local recording
 * flag. The button starts invisible. ShowMainScreenEvent resets the flag and shows the button only
 * when the screen is neither active nor invited in a multicall, remote recording is allowed and
 * the call mode is FULL. The multicall publishing events show and hide it directly. Clicks send a
 * record command through SignalRCore and flip the flag; RemoteRecordingEvent and
 * IStartPublishingInMulticall then overwrite the flag with the reported state.
 */
package com.ixbevo.remoteeye.ui.videoRecording

import android.view.View
import android.widget.TextView
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.DevicePreferences
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.IStartPublishingInMulticall
import com.ixbevo.remoteeye.events.IStopPublishingInMulticall
import com.ixbevo.remoteeye.events.RemoteRecordingEvent
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.fontawesome.FontManager
import com.ixbevo.remoteeye.video.CallMode
import com.ixbevo.remoteeye.extensions.doOnDestroy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BtnVideoRecording(
    private val mainActivity: MainActivity,
    private val hubManager: SignalRCore,
    private val devicePreferences: DevicePreferences
) {

    private val btnRecordVideo: TextView = mainActivity.findViewById(R.id.btnRecordVideo)
    private val txtIcon: TextView = mainActivity.findViewById(R.id.txtRecordVideo)
    private val dorritixPrefix: String = mainActivity.getString(R.string.dorritix_prefix)
    private val txtStartRecording = mainActivity.getString(R.string.record_video)
    private val txtStopRecording = mainActivity.getString(R.string.stop_record_video)
    /**
     * Starts as BASIC, so the button stays hidden on the main screen until updateCallMode sets
     * FULL before a ShowMainScreenEvent arrives.
     */
    private var callMode = CallMode.BASIC
    private var recording = false

    init {
        btnRecordVideo.typeface = FontManager.getTypeface(mainActivity, "FontAwesome/FontAwesome.ttf")
        hideButton()
        btnRecordVideo.setOnClickListener { btnRecordVideoClick() }
        updateVoiceCommands()

        EventBus.getDefault().register(this)
        // Registration lasts until the activity's destroy callback runs.
        mainActivity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }

    private fun showButton() {
        btnRecordVideo.visibility = View.VISIBLE
        if (DeviceInformation.showVoiceCommandsButtonsText()) {
            txtIcon.visibility = View.VISIBLE
        }
    }

    private fun hideButton() {
        btnRecordVideo.visibility = View.INVISIBLE
        txtIcon.visibility = View.INVISIBLE
    }

    fun updateCallMode(callMode: CallMode) {
        this.callMode = callMode
    }

    private fun btnRecordVideoClick() {
        hubManager.sendRecordVideo()
        // The flag flips as soon as the command is sent; a later RemoteRecordingEvent sets it to
        // the reported value.
        recording = !recording
        updateButton()
    }

    private fun updateButton() {
        if (recording) {
            txtIcon.text  = txtStopRecording
        } else {
            txtIcon.text = txtStartRecording
        }

        // updateButton sets the visible text, and updateVoiceCommands sets contentDescription,
        // adding the DorriTix prefix only on that OS.
        updateVoiceCommands()
    }

    private fun reset() {
        this.txtIcon.text = this.txtStartRecording
        this.recording = false
    }

    private fun updateVoiceCommands() {
        val txtIcon = if (recording) {txtStopRecording} else {txtStartRecording}
        btnRecordVideo.contentDescription = if(DeviceInformation.isDorriTixOS()) {
            dorritixPrefix + txtIcon
        } else {
            txtIcon
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showMainScreenEvent: ShowMainScreenEvent) {
        reset()

        // This check is made before the preference and call-mode checks. Example: recording
        // allowed and mode FULL, but the event is active, so the button is hidden.
        if (showMainScreenEvent.isActive() || showMainScreenEvent.deviceIsInvitedInMulticall()) {
            hideButton()
            return
        }

        if (devicePreferences.isRemoteRecordingAllowed()
            && callMode == CallMode.FULL) {
            showButton()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStartPublishingInMulticall: IStartPublishingInMulticall) {
        // In a multicall the button is shown whatever the preference or call mode.
        this.recording = iStartPublishingInMulticall.isRecordingVideo
        updateButton()
        showButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStopPublishingInMulticall: IStopPublishingInMulticall) {
        hideButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RemoteRecordingEvent) {
        this.recording = event.isRecording
        updateButton()
    }
}
