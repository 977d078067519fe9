/*
 * Toggles a laser button between its on and off commands and posts LaserButtonEvent on every
 * toggle. The button is hidden, and the laser switched off, while the main screen is active. The
 * state lives only in laserActive and is never read back from elsewhere.
 */
package com.ixbevo.remoteeye.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.events.LaserButtonEvent
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.fontawesome.FontManager
import com.ixbevo.remoteeye.extensions.doOnDestroy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BtnLaser(activity: Activity) {
    private val btnLaser: TextView = activity.findViewById(R.id.btnLaser)
    private val txtLaser: TextView = activity.findViewById(R.id.txtLaser)
    private var laserActive = false
    private val voiceCommandOn: String = activity.getString(R.string.laseron)
    private val voiceCommandOff: String = activity.getString(R.string.laseroff)
    private val dorritixPrefix: String = activity.getString(R.string.dorritix_prefix)

    private fun updateVoiceCommand(){
        // The label offers the command for the next toggle: while the laser is active, it shows
        // the off command.
        var voiceCommand = if(laserActive) voiceCommandOff else voiceCommandOn
        btnLaser.contentDescription = if(DeviceInformation.isDorriTixOS()) "$dorritixPrefix$voiceCommand" else voiceCommand
        txtLaser.text = voiceCommand
    }

    /**
     * The event is built with no arguments, so receivers learn that a toggle happened, not the
     * resulting state.
     */
    private fun buttonClick() {
        laserActive = !laserActive
        updateVoiceCommand()
        EventBus.getDefault().post(LaserButtonEvent())
    }

    fun swithOffLaser(){
        // Goes through buttonClick so that switching off is posted just like a tap. It does
        // nothing when the laser is already off.
        if(laserActive){
            buttonClick()
        }
    }

    private fun hideButton(){
        btnLaser.isFocusable = false
        btnLaser.isClickable = false
        btnLaser.isFocusableInTouchMode = false
        btnLaser.visibility = View.GONE
        txtLaser.visibility = View.GONE
    }

    private fun showButton(){
        btnLaser.isFocusable = true
        btnLaser.isClickable = true
        btnLaser.visibility = View.VISIBLE
        // The text label is shown whatever the device's voice-text setting is.
        txtLaser.visibility = View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showMainScreenEvent: ShowMainScreenEvent) {
        // The label is refreshed first, and swithOffLaser refreshes it again if it does toggle.
        updateVoiceCommand()
        if(showMainScreenEvent.isActive()){
            swithOffLaser()
            hideButton()
        }else{
            showButton()
        }
    }

    init {
        btnLaser.typeface = FontManager.getTypeface(activity, "FontAwesome/FontAwesome.ttf")
        btnLaser.setOnClickListener { buttonClick() }
        EventBus.getDefault().register(this)
        activity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }
}
