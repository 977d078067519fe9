/*
 * Drives the unlink button on the main screen and the dialogs behind it. A tap, or a voice unlink
 * event while the button is visible, opens a confirmation dialog. Confirming it sends the unlink
 * request through the hub and shows a progress dialog. The result comes back later as an
 * UnlinkResponseEvent, which closes the progress dialog and shows a failure message if the unlink
 * did not succeed. Screen, validation and invitation events show or hide the button, and voice
 * yes/no events press the buttons of whichever dialog is showing.
 */
package com.ixbevo.remoteeye.ui

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.Utils
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.InvitationEvent
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.events.UnlinkResponseEvent
import com.ixbevo.remoteeye.events.ValidationEvent
import com.ixbevo.remoteeye.events.VoiceNoEvent
import com.ixbevo.remoteeye.events.VoiceUnlinkEvent
import com.ixbevo.remoteeye.events.VoiceYesEvent
import com.ixbevo.remoteeye.fontawesome.FontManager
import com.ixbevo.remoteeye.timers.InactivityTimer
import com.ixbevo.remoteeye.extensions.registerWhileAttached

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BtnUnlink(private val btnUnlink: TextView, private val context: Context, private val hubManager: SignalRCore) {

    private val font: Typeface
    private val txtUnlink: TextView
    /**
     * Used only when building the DorriTix content description below.
     */
    private val dorriTixVoiceCommandPrefix = "hf_yes_number|hf_use_description|"
    private val voiceCommand: String
    /**
     * Created once and reused for every request; it is shown after confirmation and dismissed only
     * by the UnlinkResponseEvent handler.
     */
    private val progressDialog: ProgressDialog
    /**
     * Rebuilt on each tap and kept so the voice yes/no handlers can press its buttons.
     */
    private var unlinkDialog: AlertDialog? = null
    /**
     * Holds the failure message so a voice yes can confirm it.
     */
    private var unlinkOKDialog: AlertDialog? = null

    init {
        font = FontManager.getTypeface(context, "FontAwesome/FontAwesome.ttf")
        // The context must be a MainActivity, or this cast throws ClassCastException.
        txtUnlink = (context as MainActivity).findViewById(R.id.txtUnlink) as TextView
        voiceCommand = context.resources.getString(R.string.unlink_glass_button)
        progressDialog = ProgressDialog(context)

        btnUnlink.typeface = font
        // Only on DorriTix OS is the prefix added in front of the spoken command; other devices
        // get the plain text.
        btnUnlink.contentDescription = if (DeviceInformation.isDorriTixOS) dorriTixVoiceCommandPrefix + voiceCommand else voiceCommand
        btnUnlink.setOnClickListener { unlinkDevice() }
        btnUnlink.visibility = View.VISIBLE

        if (DeviceInformation.showVoiceCommandsButtonsText()) {
            txtUnlink.visibility = View.VISIBLE
        }

        // The cast needs the button's parent to give RelativeLayout params; the margins are in
        // pixels, not dp.
        if (DeviceInformation.isAlmer) {
            val layoutParams = btnUnlink.layoutParams as RelativeLayout.LayoutParams
            layoutParams.rightMargin = 200
            layoutParams.bottomMargin = 200
            btnUnlink.layoutParams = layoutParams
        }

        EventBus.getDefault().register(this)
        // Events are received only while the button is attached to a window.
        btnUnlink.registerWhileAttached(this)
    }

    // region Button Actions

    private fun unlinkDevice() {
        InactivityTimer.userInteractionRegistered()

        unlinkDialog = Utils.createSimpleMessage(
            context,
            context.getString(R.string.unlink_dialog_confirmation_title),
            context.getString(R.string.unlink_dialog_confirmation_message),
            unlinkButtonListener,
            true,
            true)

        // Focus goes to the negative button when the dialog opens, so the focused default is to
        // cancel rather than unlink.
        unlinkDialog?.setOnShowListener {
            unlinkDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.requestFocus()
        }
        unlinkDialog?.show()
    }

    /**
     * Only the positive button acts; any other button only reports the interaction to
     * InactivityTimer.
     */
    private val unlinkButtonListener = DialogInterface.OnClickListener { di, i ->
        InactivityTimer.userInteractionRegistered()

        when (i) {
            DialogInterface.BUTTON_POSITIVE -> {
                // The request is sent before the dialogs change; its answer arrives asynchronously
                // as an UnlinkResponseEvent.
                hubManager.sendUnlink(DeviceInformation.uidParams, DeviceInformation.SERIAL_NUMBER)
                di.dismiss()
                createWaitingDialog()
            }
        }
    }

    private fun createWaitingDialog() {
        progressDialog.setMessage(context.getString(R.string.please_wait))
        // The dialog cannot be cancelled by the user, so it stays up until a response event
        // arrives.
        progressDialog.setCancelable(false)
        progressDialog.show()
    }

    // endregion

    private fun showUnlinkButton() {
        btnUnlink.visibility = View.VISIBLE
        if (DeviceInformation.showVoiceCommandsButtonsText()) {
            txtUnlink.visibility = View.VISIBLE
        }
    }

    private fun hideUnlinkButton() {
        // INVISIBLE keeps the layout space, so neighbouring views do not shift.
        btnUnlink.visibility = View.INVISIBLE
        txtUnlink.visibility = View.INVISIBLE
    }

    // region Event Receivers
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(unlinkResponseEvent: UnlinkResponseEvent) {
        // Dismissed on both outcomes; on success nothing else is shown here.
        progressDialog.dismiss()
        if (!unlinkResponseEvent.success) {
            // The failure message is filled with DeviceInformation.uidParams.
            unlinkOKDialog = Utils.showSimpleMessage(
                context,
                context.getString(R.string.unlink_dialog_fail_title),
                context.getString(R.string.unlink_dialog_fail_message, DeviceInformation.uidParams),
                false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showMainScreenEvent: ShowMainScreenEvent) {
        if (showMainScreenEvent.isActive) {
            showUnlinkButton()
        } else {
            hideUnlinkButton()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(validationEvent: ValidationEvent) {
        showUnlinkButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(invitationEvent: InvitationEvent) {
        // Przy zaproszeniu przycisk jest ukrywany
        hideUnlinkButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(voiceUnlinkEvent: VoiceUnlinkEvent) {
        // performClick runs the same listener as a tap, so the voice path goes through
        // unlinkDevice as well.
        if (btnUnlink.visibility == View.VISIBLE) {
            btnUnlink.performClick()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(voiceYesEvent: VoiceYesEvent?) {
        // Pressing the positive button here runs unlinkButtonListener and sends the unlink. Both
        // dialogs are checked independently, so one voice yes answers whichever is showing.
        if (unlinkDialog != null && unlinkDialog?.isShowing!!) {
            unlinkDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        }
        if (unlinkOKDialog != null && unlinkOKDialog?.isShowing!!) {
            unlinkOKDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(voiceNoEvent: VoiceNoEvent?) {
        // Voice no applies only to the confirmation dialog, not to the failure message.
        if (unlinkDialog != null && unlinkDialog?.isShowing!!) {
            unlinkDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.performClick()
        }
    }
    // endregion
}
