/*
 * Sets the text size of the expert-contact message from the UI language and device flags as soon
 * as it is constructed, so the activity's layout must already be set. It also offers a helper that
 * reveals the linked-experts label and tip when voice-command button text is enabled.
 */
package com.ixbevo.remoteeye.ui

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.R

class TextViewsUI(private val mainActivity: Activity) {

    init {
        val locale = mainActivity.resources.configuration.locale
        fixTextExpertContact(locale.language)
    }

    private fun fixTextExpertContact(language: String) {
        // Default 19 sp with per-language overrides; device flags below replace the language
        // choice, e.g. a German UI on a flagged device gets 24 sp or 20 sp, not 16 sp.
        var fontSize = 19.0f
        when (language) {
            "ja" -> fontSize = 18.0f
            "it" -> fontSize = 20.0f
            "de" -> fontSize = 16.0f
            "zh" -> fontSize = 20.0f
        }
        var fontSizeBlade = 16.0f
        if (DeviceInformation.isMoverio || DeviceInformation.isMoverioBt40) {
            fontSize = 24.0f
        }

        // Checked after Moverio, so DorriTix wins if both flags are set.
        if (DeviceInformation.isDorriTixOS) {
            fontSize = 20.0f
        }

        val expertContactedTextView = mainActivity.findViewById<TextView>(R.id.expert_will_contact_you)
        // On Dalvefen the language and device sizes are ignored: 16 sp, or 14 sp on Blade 2.
        if (DeviceInformation.isDalvefen) {
            expertContactedTextView.setText(R.string.activate_voice_commands_dalvefen)
            if (DeviceInformation.isDalvefenBlade2) {
                fontSizeBlade = 14.0f
            }
        } else {
            fontSizeBlade = fontSize // keep the current size
        }
        expertContactedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeBlade)

        expertContactedTextView.visibility = View.VISIBLE
    }

    /**
     * showTip matters only when voice-command button text is enabled; the tip view is looked up in
     * the activity's own layout.
     */
    fun configureTextShowLinkedExperts(showTip: Boolean, showLinkedExpert: TextView) {
        if(DeviceInformation.showVoiceCommandsButtonsText()) {
            showLinkedExpert.visibility = View.VISIBLE

            if(showTip) {
                val text = mainActivity.findViewById<TextView>(R.id.tipExpertsList)

                text.visibility = View.VISIBLE
            }
        }
    }

}
