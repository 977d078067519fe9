/*
 * Manages the take-photo button: a click shows a toast and posts a TakeHDPictureEvent, and
 * event-bus messages toggle the button and its label. It starts hidden and stays registered with
 * the event bus until the main activity is destroyed.
 */
package com.ixbevo.remoteeye.ui

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.DevicePreferences
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.events.IStartPublishingInMulticall
import com.ixbevo.remoteeye.events.IStopPublishingInMulticall
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.events.TakeHDPictureEvent
import com.ixbevo.remoteeye.fontawesome.FontManager
import com.ixbevo.remoteeye.extensions.doOnDestroy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BtnTakePhoto(
    private val mainActivity: MainActivity,
    private val devicePreferences: DevicePreferences
){
    private val btnTakePhoto: TextView = mainActivity.findViewById(R.id.btnTakePhoto)
    private val txtIcon: TextView = mainActivity.findViewById(R.id.txtTakePhoto)

    private val dorritixPrefix: String = mainActivity.getString(R.string.dorritix_prefix)

    init {
        // The listener and description are set first, then the button is hidden. It stays
        // invisible until a main-screen or start-publishing event shows it.
        updateButton()
        hideButton()
        EventBus.getDefault().register(this)
        mainActivity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }

    private fun updateButton() {
        btnTakePhoto.typeface = FontManager.getTypeface(mainActivity, "FontAwesome/FontAwesome.ttf")

        // On DorriTix the description carries the prefix in front of the take-photo text.
        val btnText = if(DeviceInformation.isDorriTixOS()) "$dorritixPrefix${mainActivity.getString(R.string.take_photo)}"
        else mainActivity.getString(R.string.take_photo)

        // On DorriTix devices the description is the prefix followed by the take-photo text,
        // otherwise the plain text.
        btnTakePhoto.contentDescription = btnText

        btnTakePhoto.setOnClickListener {
            // The toast appears on every click, before the event is posted; nothing here waits for
            // the picture.
            Toast.makeText(mainActivity, R.string.sending_image, Toast.LENGTH_LONG).show()
            EventBus.getDefault().post(TakeHDPictureEvent())
        }
    }

    private fun hideButton() {
        // INVISIBLE keeps the layout space, unlike the switch-camera button, which uses GONE.
        btnTakePhoto.visibility = View.INVISIBLE
        txtIcon.visibility = View.INVISIBLE
    }

    private fun showButton() {
        btnTakePhoto.visibility = View.VISIBLE
        // The label is shown only when voice-command button text is enabled, while the button
        // itself is always shown.
        if(DeviceInformation.showVoiceCommandsButtonsText()){
            txtIcon.visibility = View.VISIBLE
        }
    }

    // #####################################
    // Events
    // #####################################

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showMainScreenEvent: ShowMainScreenEvent) {
        // Same rule as the switch-camera button: hidden while the main screen is active or the
        // device is invited into a multicall.
        if(showMainScreenEvent.isActive || showMainScreenEvent.deviceIsInvitedInMulticall()){
            hideButton()
        }
        else {
            showButton()
        }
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
