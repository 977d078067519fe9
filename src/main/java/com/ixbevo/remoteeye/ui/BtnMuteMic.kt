/*
 * Drives one text-view toggle for the microphone mute state, drawn with an icon font, and keeps a
 * companion label in step. Clicks call muteMic or unMuteMic, which post a MuteButtonClickedEvent
 * and then redraw. Each redraw also swaps the click listener, so the listener always holds the
 * next action. EventBus events on the main thread can set the state without posting, show or hide
 * the views, or replay a click for voice input.
 */
package com.ixbevo.remoteeye.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.Log
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.events.MuteButtonClickedEvent
import com.ixbevo.remoteeye.events.MuteMicrophoneEvent
import com.ixbevo.remoteeye.events.OnDestroy
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.events.VoiceMuteMicroEvent
import com.ixbevo.remoteeye.fontawesome.FontManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BtnMuteMic(private val muteMicTextView: TextView, context: Context) {
    private val font = FontManager.getTypeface(
        context,
        "FontAwesome/FontAwesome.ttf"
    )
    /**
     * Margins are stored in pixels: on a screen with density 2.0 the muted start margin is 50 px
     * and the normal one 70 px.
     */
    private val marginStartMuted: Int = (25 * context.resources.displayMetrics.density).toInt()
    private val marginStartNormal: Int = (35 * context.resources.displayMetrics.density).toInt()
    private val micIconActive: String = context.getString(R.string.ic_unMuteMicrophone)
    private val micIconMuted: String = context.getString(R.string.ic_muteMicrophone)
    /**
     * The cast means the context must be a MainActivity whose layout already holds
     * txtMuteMicrophone, or construction throws.
     */
    private val txtMuteMicrophone = (context as MainActivity).findViewById<View>(R.id.txtMuteMicrophone) as TextView
    // Prefix added to the content description on DorriTix devices
    private val dorriTixVoiceCommandPrefix: String = "hf_yes_number|hf_use_description|"
    private val voiceCommandMute: String = context.getResources().getString(R.string.main_screen_microphone_mute)
    private val voiceCommandUnmute: String = context.getResources().getString(R.string.main_screen_microphone_unmute)


    /**
     * Registering here pairs with the unregister in the OnDestroy handler; until that event
     * arrives, the bus keeps a reference to this object.
     */
    init {
        EventBus.getDefault().register(this)
    }

    private fun muteMic() {
        EventBus.getDefault().post(MuteButtonClickedEvent(true))
        setMicIconMuted()
    }

    private fun unMuteMic() {
        EventBus.getDefault().post(MuteButtonClickedEvent(false))
        setMicIconActive()
    }

    private fun setMicIconActive() {
        Log.w("#####", "Restoring Audio!")
        val mlp = muteMicTextView.layoutParams as ViewGroup.MarginLayoutParams
        mlp.marginStart = marginStartNormal
        muteMicTextView.layoutParams = mlp
        muteMicTextView.text = micIconActive;
        muteMicTextView.typeface = font
        // Replacing the listener on each redraw makes the next click mute.
        muteMicTextView.setOnClickListener { muteMic() }
        setMicText(voiceCommandMute)
    }

    private fun setMicIconMuted() {
        Log.w("#####", "Device Muted!")
        val mlp = muteMicTextView.layoutParams as ViewGroup.MarginLayoutParams
        mlp.marginStart = marginStartMuted
        muteMicTextView.layoutParams = mlp
        muteMicTextView.text = micIconMuted;
        muteMicTextView.typeface = font
        muteMicTextView.setOnClickListener { unMuteMic() }
        setMicText(voiceCommandUnmute)
    }

    private fun setMicText(voiceCommand:String) {
        if (DeviceInformation.isDorriTixOS){
            // On DorriTix devices the content description carries the prefix before the voice
            // command, while the label always shows the bare command.
            muteMicTextView.contentDescription = dorriTixVoiceCommandPrefix + voiceCommand
        } else {
            muteMicTextView.contentDescription = voiceCommand
        }
        txtMuteMicrophone.text = voiceCommand;
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MuteMicrophoneEvent) {
        // Comparing with true treats both false and null as unmuted; this handler only redraws and
        // posts no MuteButtonClickedEvent.
        if (event.getMuteMicrophone() == true) {
            setMicIconMuted()
        }else{
            setMicIconActive()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ShowMainScreenEvent) {
        if (event.isActive) {
            muteMicTextView.visibility = View.GONE
            txtMuteMicrophone.visibility = View.GONE
        }
        else {
            // Returning to the main screen resets to the unmuted look, and the label reappears
            // only when the device allows command text.
            setMicIconActive()
            muteMicTextView.visibility = View.VISIBLE
            if (DeviceInformation.showVoiceCommandsButtonsText()) {
                txtMuteMicrophone.visibility = View.VISIBLE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: VoiceMuteMicroEvent) {
        // Replaying a click runs whichever listener is set now, so a voice command toggles the
        // state; while the view is hidden it is ignored.
        if (muteMicTextView.visibility == View.VISIBLE){
            muteMicTextView.performClick()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OnDestroy) {
        EventBus.getDefault().unregister(this)
    }
}
