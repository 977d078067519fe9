/*
 * Binds the main screen's remote-recording toggle to the remote-recording flag in
 * DevicePreferences. realInit either hides the controls on Qualerix or paints the button from the
 * stored flag, wires the click and focus links and registers for voice events. A click flips the
 * stored flag and repaints through enableRemoteRecording or disableRemoteRecording. The voice
 * handlers call the same two painters but leave the preference untouched. The public show and hide
 * methods change only visibility.
 */
package com.ixbevo.remoteeye.ui.videoRecording

import android.view.View
import android.widget.TextView
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.DevicePreferences
import com.ixbevo.remoteeye.Log
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.events.VoiceDisableRemoteRecording
import com.ixbevo.remoteeye.events.VoiceEnableRemoteRecording
import com.ixbevo.remoteeye.fontawesome.FontManager
import com.ixbevo.remoteeye.timers.InactivityTimer
import com.ixbevo.remoteeye.extensions.registerWhileAttached
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BtnRemoteRecording (
    private val mainActivity: MainActivity,
    private val devicePreferences: DevicePreferences
) {

    /**
     * Views and icon glyph strings are resolved once at construction, so the activity's layout
     * must already be set when this class is created.
     */
    private val btnPreference: TextView = mainActivity.findViewById(R.id.btnRemoteRecordingPreference)
    private val allowedRecordingIcon: String = mainActivity.getString(R.string.ic_camara)
    private val deactivatedRecordingIcon: String = mainActivity.getString(R.string.ic_camara_slash)
    private val txtRemoteRecording: TextView = mainActivity.findViewById(R.id.txtRemoteRecording)

    /**
     * realInit runs after all the property initializers above it, which it needs because it reads
     * btnPreference and txtRemoteRecording.
     */
    init {
        realInit()
    }

    private fun realInit() {
        // On Qualerix the controls are removed from layout and setup stops here: there is no click
        // listener and no EventBus registration, so voice events never reach this instance.
        if (DeviceInformation.isQualerix()) {
            hideMainScreenButton()
            return
        }

        // The initial icon and labels come from the stored preference.
        if (devicePreferences.isRemoteRecordingAllowed()) {
            enableRemoteRecording()
        } else {
            disableRemoteRecording()
        }

        btnPreference.setOnClickListener { changeRemoteRecordingPreference() }
        btnPreference
            .setTypeface(FontManager.getTypeface(mainActivity, "FontAwesome/FontAwesome.ttf"))

        if (DeviceInformation.showVoiceCommandsButtonsText()) {
            txtRemoteRecording.visibility = View.VISIBLE
        }

        // On Dalvefen M-series, except M400/M4000, focus is linked both ways with btnMakeCall so
        // directional navigation moves between the two buttons.
        if (DeviceInformation.isDalvefenMSeries() && !DeviceInformation.isDalvefenM400M4000()) {
            btnPreference.nextFocusLeftId = R.id.btnMakeCall
            btnPreference.nextFocusForwardId = R.id.btnMakeCall
            mainActivity.findViewById<TextView>(R.id.btnMakeCall)
                .nextFocusRightId = btnPreference.id
        }

        // Registration comes after the early Qualerix return, so the voice handlers below are
        // reached only on other devices.
        EventBus.getDefault().register(this)
        btnPreference.registerWhileAttached(this)
    }

    private fun changeRemoteRecordingPreference() {
        // Counts the toggle as user activity for the inactivity timer.
        InactivityTimer.userInteractionRegistered()

        // The stored flag is read and flipped: allowed becomes disabled and the disabled look is
        // painted, and the reverse.
        if (devicePreferences.isRemoteRecordingAllowed()) {
            devicePreferences.disableRemoteRecording()
            disableRemoteRecording()
        } else {
            devicePreferences.allowRemoteRecording()
            enableRemoteRecording()
        }
    }

    private fun enableRemoteRecording() {
        Log.i("#####", "Enabling remote recording...")
        // While recording is allowed, the label names the opposite action, disabling;
        // disableRemoteRecording mirrors this with the enable label.
        var desc = mainActivity.getString(R.string.main_screen_disable_recording)
        // On DorriTix OS the prefixed directives go only into contentDescription; the visible text
        // keeps the plain label.
        if (DeviceInformation.isDorriTixOS()) {
            desc = "hf_yes_number|hf_use_description|$desc"
        }
        btnPreference.contentDescription = desc
        btnPreference.text = allowedRecordingIcon
        txtRemoteRecording.text = mainActivity.getString(R.string.main_screen_disable_recording)
    }

    private fun disableRemoteRecording() {
        Log.i("#####", "Disabling remote recording...")
        var desc = mainActivity.getString(R.string.main_screen_enable_recording)
        if (DeviceInformation.isDorriTixOS()) {
            desc = "hf_yes_number|hf_use_description|$desc"
        }
        btnPreference.contentDescription = desc
        btnPreference.text = deactivatedRecordingIcon
        txtRemoteRecording.text = mainActivity.getString(R.string.main_screen_enable_recording)
    }

    fun showRemoteRecordingPreferenceButton() {
        // These are no-ops on Qualerix, so the GONE state set during init is kept.
        if (!DeviceInformation.isQualerix()) {
            btnPreference.visibility = View.VISIBLE
            // Showing the button also gives it focus.
            btnPreference.requestFocus()
            if (DeviceInformation.showVoiceCommandsButtonsText()) {
                txtRemoteRecording.visibility = View.VISIBLE
            }
        }
    }

    fun hideRemoteRecordingPreferenceButton() {
        if (!DeviceInformation.isQualerix()) {
            // INVISIBLE keeps the button's layout space, unlike the GONE used for Qualerix.
            btnPreference.visibility = View.INVISIBLE
            txtRemoteRecording.visibility = View.INVISIBLE
        }
    }

    private fun hideMainScreenButton() {
        btnPreference.visibility = View.GONE
        txtRemoteRecording.visibility = View.GONE
    }

    /**
     * Voice events only repaint the button and its text; neither handler writes devicePreferences.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(voiceDisableRemoteRecording: VoiceDisableRemoteRecording) {
        disableRemoteRecording()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(voiceEnableRemoteRecording: VoiceEnableRemoteRecording) {
        enableRemoteRecording()
    }
}
