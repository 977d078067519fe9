/*
 * Shows chat messages from the hub as plain text. Smart glasses get a reused fullscreen dialog,
 * other devices get an indefinite snackbar, and each shown message plays the notification tone.
 * When the user closes the message (cancel or the close action), the hub is told through
 * sendHideMessage. A HideMessageEvent from the hub dismisses the message and reapplies immersive
 * mode. Transcription and subtitle events only show a long toast.
 */
package com.ixbevo.remoteeye

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.RingtoneManager
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.AudioSubtitleEvent
import com.ixbevo.remoteeye.events.AudioTranscriptionEvent
import com.ixbevo.remoteeye.events.HideMessageEvent
import com.ixbevo.remoteeye.events.MessageEvent
import com.ixbevo.remoteeye.extensions.doOnDestroy

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatManager(
    private val mainActivity: MainActivity,
    private val hubManager: SignalRCore,
    private val context: Context
) {
    /**
     * The dialog is built once and reused. A new snackbar is built only when the previous one is
     * not on screen.
     */
    private var chatDialog: Dialog? = null
    private var chatDialogSnackbar: Snackbar? = null

    init {
        EventBus.getDefault().register(this)
        mainActivity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }

    /**
     * Each is dismissed only if it is visible.
     */
    fun dismissChatDialogs() {
        chatDialog?.let {
            if (it.isShowing) it.dismiss()
        }
        chatDialogSnackbar?.let {
            if (it.isShown) it.dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MessageEvent) {
        Log.w("onEventMainThread", "Message Event Received")

        // Markup is dropped, so "<b>Hi</b>" becomes "Hi".
        val cleanMessage = Html.fromHtml(event.message, Html.FROM_HTML_MODE_LEGACY).toString()
        if (DeviceInformation.isSmartglass) {
            createMessageSmartGlasses(cleanMessage)
        } else {
            createMessageMobile(cleanMessage)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AudioTranscriptionEvent) {
        Log.w("onEventMainThread", "AudioTranscription Event Received")

        val cleanMessage = Html.fromHtml(event.message, Html.FROM_HTML_MODE_LEGACY).toString()
        Toast.makeText(context, cleanMessage, Toast.LENGTH_LONG).show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AudioSubtitleEvent) {
        Log.w("onEventMainThread", "AudioSubtitle Event Received")

        val cleanMessage = Html.fromHtml(event.message, Html.FROM_HTML_MODE_LEGACY).toString()
        Toast.makeText(context, cleanMessage, Toast.LENGTH_LONG).show()
    }

    private fun createMessageSmartGlasses(message: String) {
        // The elvis builds the dialog only on the first message; later messages just replace its
        // text. Cancelling, for example with back, tells the hub. An alpha of 192 out of 255 gives
        // about 75% opaque black.
        chatDialog = chatDialog ?: Dialog(mainActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setOnCancelListener { hubManager.sendHideMessage() }
            setContentView(R.layout.mensaje)
            val bg = ColorDrawable(Color.BLACK).apply { alpha = 192 }
            window?.setBackgroundDrawable(bg)
        }

        // Uses a larger 24 sp text only on that device model.
        chatDialog?.findViewById<TextView>(R.id.tvmsg)?.apply {
            if (DeviceInformation.isDalvefenBlade2)
                textSize = 24f
            text = message
        }

        // The tone plays for every message, even when the dialog is already showing.
        playRingTone()
        chatDialog?.show()
    }

    private fun createMessageMobile(message: String) {
        // While a snackbar is visible, new text replaces the old one without a new snackbar or a
        // tone.
        if (chatDialogSnackbar?.isShown == true) {
            chatDialogSnackbar?.setText(message)
            return
        }

        // LENGTH_INDEFINITE keeps it on screen until the close action or a HideMessageEvent.
        chatDialogSnackbar = Snackbar.make(mainActivity.findViewById(R.id.rootView), message, Snackbar.LENGTH_INDEFINITE).apply {
            setAction(R.string.closeCaps) {
                dismiss()
                hubManager.sendHideMessage()
            }
            setActionTextColor(mainActivity.resources.getColor(R.color.DODGERBLUE))

            // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to
            // avoid scaling it twice.
            val textSize = mainActivity.resources.getDimension(R.dimen.snackbar_text_size)
            // Gives the close button a spoken label from the same string resource as its caption.
            val snackBarView = view as Snackbar.SnackbarLayout
            (snackBarView.findViewById<View>(com.google.android.material.R.id.snackbar_action) as TextView).contentDescription =
                mainActivity.resources.getString(R.string.closeCaps)
            snackBarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, textSize
            )
        }

        playRingTone()
        chatDialogSnackbar?.show()
    }

    private fun playRingTone() {
        val defaultRingToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val ringTone = RingtoneManager.getRingtone(mainActivity, defaultRingToneUri)
        ringTone.play()
    }

    /**
     * Neither a programmatic Dialog dismiss nor a Snackbar dismiss runs the cancel listener or the
     * action, so the hub is not notified back. If the dialog or snackbar was never created, the
     * early return skips setImmersiveMode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: HideMessageEvent) {
        if (DeviceInformation.isSmartglass) {
            chatDialog?.dismiss() ?: return
        } else {
            chatDialogSnackbar?.dismiss() ?: return
        }
        mainActivity.setImmersiveMode()
    }
}
