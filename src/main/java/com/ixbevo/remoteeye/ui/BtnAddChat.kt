/*
 * Shows the chat button and, when it is tapped, a dialog with a text field; non-empty text is sent
 * through the hub along with a confirmation string. The instance subscribes to EventBus in its
 * constructor and unsubscribes when the activity is destroyed. Main-screen and multicall events
 * hide or show the button, and voice events can press it or open the keyboard for the field. Each
 * tap inflates a fresh dialog, and etChat and alertDialogWithChat are reassigned to point at the
 * newest one.
 */
package com.ixbevo.remoteeye.ui

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.IStartPublishingInMulticall
import com.ixbevo.remoteeye.events.IStopPublishingInMulticall
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.events.VoiceChatEvent
import com.ixbevo.remoteeye.events.VoiceOpenKeyboardEvent
import com.ixbevo.remoteeye.extensions.doOnDestroy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BtnAddChat(
    private val mainActivity: MainActivity,
    private val context: Context,
    private val hubManager: SignalRCore
) {
    private val btnAddChat: ImageButton
    private val txtChatLayout: TextView
    /**
     * Null until the first dialog opens; the voice keyboard handler checks for this before
     * touching it.
     */
    private var etChat: EditText? = null
    private var alertDialogWithChat: AlertDialog? = null

    init {
        btnAddChat = mainActivity.findViewById(R.id.btnChatLayout)
        txtChatLayout = mainActivity.findViewById(R.id.txtChatLayout)
        val currentContentDescription = mainActivity.resources.getString(R.string.main_screen_chat)


        if (DeviceInformation.isDorriTixOS()) {
            // On DorriTix the hf_ directives precede the label. Other devices get the label only.
            btnAddChat.contentDescription = "hf_yes_number|hf_use_description|$currentContentDescription"
        } else {
            btnAddChat.contentDescription = currentContentDescription

        }

        btnAddChat.setOnClickListener {
            showRequestChatLayout()
        }

        EventBus.getDefault().register(this)
        // Ties unregistration to the activity's lifetime, so events stop reaching this instance
        // once the activity is destroyed.
        mainActivity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }

    private fun showRequestChatLayout() {
        val layout = mainActivity.layoutInflater.inflate(R.layout.request_chat, null) as LinearLayout
        val btnCloseChat = layout.findViewById<ImageButton>(R.id.btnCloseChat)
        // The listener reads alertDialogWithChat at click time, so it reaches the dialog created
        // at the end of this method even though that field is assigned later.
        btnCloseChat.setOnClickListener(View.OnClickListener { alertDialogWithChat?.dismiss() })
        etChat = layout.findViewById<EditText>(R.id.etChat)

        // On Qualerix the hint prompts opening the keyboard instead of giving the length limit.
        val useVoiceChat = DeviceInformation.isQualerix()
        if (useVoiceChat) {
            etChat?.hint = mainActivity.getString(R.string.chat_open_keyboard)
        } else {
            etChat?.hint = mainActivity.getString(R.string.maxOneHundredChars)
        }

        etChat?.contentDescription = "Write Message"

        layout.findViewById<ImageButton>(R.id.btnSendChat).setOnClickListener(View.OnClickListener {
            // An empty field does nothing and leaves the dialog open.
            val isThereSomeText = etChat?.text?.isNotEmpty()!!

            if (isThereSomeText) {
                try {
                    // Dismissing comes before sending; an exception from either is caught here and
                    // does not propagate out of the click handler.
                    alertDialogWithChat?.dismiss()
                    sendText(etChat?.text.toString())
                } catch (ex: Exception) {
                    ex.toString()
                }
            }
        })

        alertDialogWithChat = AlertDialog.Builder(context).setView(layout).setIcon(R.drawable.logor)
            .setCancelable(true).create()
        alertDialogWithChat?.setCanceledOnTouchOutside(true)
        alertDialogWithChat?.show()
    }

    private fun sendText(message: String) {
        hubManager.sendText(
            message,
            context,
            context.resources.getString(R.string.messageSentOk)
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showMainScreenEvent: ShowMainScreenEvent) {
        // The button is hidden while the main screen is active or the device is invited to a
        // multicall, and an open chat dialog is closed with it; otherwise show decides.
        if (showMainScreenEvent.isActive || showMainScreenEvent.deviceIsInvitedInMulticall()) {
            btnAddChat.visibility = View.INVISIBLE
            txtChatLayout.visibility = View.INVISIBLE
            if (alertDialogWithChat?.isShowing == true) alertDialogWithChat?.dismiss()
        } else show()
    }

    private fun show() {
        // Only makes views visible; when chat is not allowed, the current visibility stays as it
        // is.
        if (DeviceInformation.canWriteChat()) {
            btnAddChat.visibility = View.VISIBLE
            if (DeviceInformation.showVoiceCommandsButtonsText()) {
                txtChatLayout.visibility = View.VISIBLE
            }
        }
    }

    private fun hide() {
        btnAddChat.visibility = View.INVISIBLE
        txtChatLayout.visibility = View.INVISIBLE
        if (alertDialogWithChat?.isShowing == true)
            alertDialogWithChat?.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(voiceChatEvent: VoiceChatEvent) {
        // Voice commands open the chat only while the button is visible, matching what a tap could
        // do.
        if (btnAddChat.visibility == View.VISIBLE) {
            btnAddChat.performClick()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(voiceOpenKeyboardEvent: VoiceOpenKeyboardEvent) {
        if (etChat != null) {
            // isShown holds only while the dialog containing the field is on screen, so the
            // keyboard is not requested for a closed dialog.
            if (etChat?.isShown == true) {
                etChat?.requestFocus()
                val imm =
                    mainActivity.launchGetSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.showSoftInput(etChat, 0)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStartPublishingInMulticall: IStartPublishingInMulticall) {
        show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStopPublishingInMulticall: IStopPublishingInMulticall) {
        // Stopping publication hides the button and closes an open chat dialog, the same as the
        // hide branch for main-screen events.
        hide()
    }
}
