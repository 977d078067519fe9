/*
 * Puts an invite-guest-expert button on the main activity's screen and runs the dialogs and server
 * requests behind it. A tap opens an options dialog (email or short code), or goes straight to the
 * short-code confirmation when email invites are off. A positive answer sends a request tagged
 * with this class's name. Matching ServerResponseEvents are turned into message dialogs. The
 * dialog fields are shared with the EventBus handlers, which show or hide the button, close open
 * dialogs when the main screen goes away, and press dialog buttons for voice yes/no. The instance
 * registers on the EventBus when built and unregisters when the activity is destroyed.
 */
package com.ixbevo.remoteeye.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.ServerRequest
import com.ixbevo.remoteeye.Utils
import com.ixbevo.remoteeye.events.InvitationEvent
import com.ixbevo.remoteeye.events.ServerResponseEvent
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.events.UnlinkResponseEvent
import com.ixbevo.remoteeye.events.ValidationEvent
import com.ixbevo.remoteeye.events.VoiceNoEvent
import com.ixbevo.remoteeye.events.VoiceTemporaryExpertEvent
import com.ixbevo.remoteeye.events.VoiceYesEvent
import com.ixbevo.remoteeye.timers.InactivityTimer
import com.ixbevo.remoteeye.extensions.doOnDestroy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * ic_inviteGuest is the image resource set on btnAddExpert. mainActivity supplies the view lookup,
 * the layout inflater and the destroy hook.
 */
class BtnGuestExpert(private val btnAddExpert: ImageButton, ic_inviteGuest: Int, val context: Context, val mainActivity: MainActivity) {

    /**
     * Passed to ServerRequest.send as the request tag, and compared case-insensitively in the
     * ServerResponseEvent handler, so only responses to this class's own requests are handled.
     */
    private val className: String = javaClass.simpleName

    /**
     * Each dialog field keeps only the latest dialog of its kind, because every show overwrites
     * it. The voice and ShowMainScreenEvent handlers act on whatever these fields reference.
     */
    private var alertDialogCodePerMission: AlertDialog? = null
    private var alertDialogInvertedOptions: AlertDialog? = null
    private var alertDialogWithEmail: AlertDialog? = null
    private var lastOpenedAlertDialogWithMessage: AlertDialog? = null

    /**
     * Filled only after the typed address passes Utils.validateEmail. It is read later by
     * listenerSendEmail and the params getter, after the user confirms.
     */
    private var email: String = ""
    /**
     * These views are reassigned each time a dialog is inflated. They are read only inside the
     * show methods and their listeners, so they are never touched before they are assigned.
     */
    private lateinit var lytRequestEmail: LinearLayout
    private lateinit var lytRequestInvertedOptions: LinearLayout
    private lateinit var btnCloseInvertedOptions: ImageButton
    private lateinit var btnEmailOption: Button
    private lateinit var btnClose: ImageButton
    private lateinit var btnSendEmail: View
    private lateinit var etEmail: EditText
    private lateinit var btnShortCodeOption: Button

    /**
     * Looked up while the constructor runs, so the activity's layout must already contain
     * R.id.txtInverterLayout when this object is created.
     */
    private val txtAddExpert: TextView = mainActivity.findViewById(R.id.txtInverterLayout)
    /**
     * Starts true and follows ShowMainScreenEvent. It decides whether the email option is made
     * visible.
     */
    private var mainScreenIsActive: Boolean = true
    /**
     * Written straight into LayoutParams.bottomMargin, so it is a raw pixel count with no density
     * scaling.
     */
    private val bottomMarginText = 50

    companion object {

        /**
         * Shared by every instance through the companion object. This class only ever sets it to
         * false, on Qualerix or Dalvefen Shield devices, and then email invitations stay off.
         */
        var canInviteSendingEmail = true
    }

    init {

        btnAddExpert.setImageResource(ic_inviteGuest)
        btnAddExpert.visibility = View.VISIBLE
        if (DeviceInformation.showVoiceCommandsButtonsText()) {
            txtAddExpert.visibility = View.VISIBLE
        }
        btnAddExpert.setOnClickListener {
            InactivityTimer.userInteractionRegistered()
            showInvertedOptionsLayout()
        }
        // The flag lives in the companion and is never reset to true. Once one instance clears it,
        // email invites stay off for every later instance.
        if (DeviceInformation.isQualerix() || DeviceInformation.isDalvefenShield()) {
            canInviteSendingEmail = false
        }
        if (DeviceInformation.isQualerix()) {
            // The cast requires txtAddExpert's parent to be a RelativeLayout. Any other parent
            // makes this a ClassCastException.
            val lp = txtAddExpert.layoutParams as RelativeLayout.LayoutParams
            lp.bottomMargin = bottomMarginText
            txtAddExpert.layoutParams = lp
        }
        // The unregister on activity destroy pairs with this register, so the bus drops its
        // reference to this object with the activity.
        EventBus.getDefault().register(this)
        mainActivity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }

    private fun showInvertedOptionsLayout() {

        // With email invites off, the options dialog is skipped and the short-code confirmation is
        // shown directly.
        if (!canInviteSendingEmail) {
            alertDialogCodePerMission = Utils.showSimpleMessage(context, null, context.resources.getString(R.string.codeForACall), listenerSendShortCode, true, false)
            return
        }
        // A fresh layout is inflated on every tap, so the listeners below are bound to new views
        // each time.
        if (DeviceInformation.isDalvefenBlade2())
            lytRequestInvertedOptions = mainActivity.layoutInflater.inflate(R.layout.request_invertedoptions_vblade, null) as LinearLayout
        else
            lytRequestInvertedOptions = mainActivity.layoutInflater.inflate(R.layout.request_invertedoptions, null) as LinearLayout
        btnEmailOption = lytRequestInvertedOptions.findViewById(R.id.btnEmail) as Button
        btnShortCodeOption = lytRequestInvertedOptions.findViewById(R.id.btnShortCode) as Button
        btnCloseInvertedOptions = lytRequestInvertedOptions.findViewById(R.id.btnCloseInverted) as ImageButton
        btnCloseInvertedOptions.setOnClickListener {
            InactivityTimer.userInteractionRegistered()
            alertDialogInvertedOptions?.dismiss()
        }
        btnEmailOption.setOnClickListener {
            InactivityTimer.userInteractionRegistered()
            alertDialogInvertedOptions?.dismiss()
            showRequestEmailLayout()
        }
        btnShortCodeOption.setOnClickListener {
            InactivityTimer.userInteractionRegistered()
            alertDialogCodePerMission = Utils.showSimpleMessage(context, null, context.resources.getString(R.string.codeForACall), listenerSendShortCode, true, false)
        }
        // Giving the short-code button focus in touch mode makes it the default target for key or
        // D-pad input.
        btnShortCodeOption.isFocusableInTouchMode = true
        btnShortCodeOption.requestFocus()
        // Only ever set to VISIBLE here. When the main screen is inactive, the button keeps
        // whatever visibility the layout gives it.
        if (mainScreenIsActive) btnEmailOption.visibility = View.VISIBLE
        // Not cancelable and not closed by an outside touch. Only btnCloseInverted, the email
        // option or the ShowMainScreenEvent handler close it.
        val builder = AlertDialog.Builder(context).setView(lytRequestInvertedOptions).setIcon(R.drawable.logor).setCancelable(false)
        alertDialogInvertedOptions = builder.create()
        alertDialogInvertedOptions!!.setCanceledOnTouchOutside(false)
        alertDialogInvertedOptions!!.show()
    }

    private fun showRequestEmailLayout() {

        if (DeviceInformation.isDalvefenBlade2())
            lytRequestEmail = mainActivity.layoutInflater.inflate(R.layout.request_email_vblade, null) as LinearLayout
        else
            lytRequestEmail = mainActivity.layoutInflater.inflate(R.layout.request_email, null) as LinearLayout
        btnClose = lytRequestEmail.findViewById(R.id.btnClose) as ImageButton
        btnClose.setOnClickListener {
            InactivityTimer.userInteractionRegistered()
            alertDialogWithEmail?.dismiss()
        }
        etEmail = lytRequestEmail.findViewById(R.id.etEmail) as EditText
        etEmail.requestFocus()
        btnSendEmail = lytRequestEmail.findViewById(R.id.btnSendEmail)
        btnSendEmail.setOnClickListener {
            InactivityTimer.userInteractionRegistered()
            // An invalid address shows a message and leaves the email dialog open. Neither email
            // nor DeviceInformation.EMAIL changes.
            if (!Utils.validateEmail(etEmail.text.toString())) {
                lastOpenedAlertDialogWithMessage = Utils.showSimpleMessage(context, null, context.resources.getString(R.string.invalid_email), false)
                return@setOnClickListener
            }
            email = etEmail.text.toString()
            // This confirmation is stored as lastOpenedAlertDialogWithMessage, so a VoiceYesEvent
            // can press its positive button and fire listenerSendEmail.
            lastOpenedAlertDialogWithMessage = Utils.showSimpleMessage(context, null, context.resources.getString(R.string.do_you_want_to_invite) + " (" + etEmail.text + ")", listenerSendEmail, true, false)
        }
        etEmail.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            // The keyboard's Send, Done and Go actions all go through btnSendEmail, so they get
            // the same validation. Other actions return false and are left to the default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                btnSendEmail.performClick()
                handled = true
            }
            handled
        }
        val builder = AlertDialog.Builder(context).setView(lytRequestEmail).setIcon(R.drawable.logor).setCancelable(false)
        alertDialogWithEmail = builder.create()
        alertDialogWithEmail!!.setCanceledOnTouchOutside(false)
        alertDialogWithEmail!!.show()
    }

    /**
     * Initialized after the init block, since Kotlin runs property initializers in declaration
     * order. The options dialog is dismissed whichever button is pressed, but only BUTTON_POSITIVE
     * sends the short-code request.
     */
    private val listenerSendShortCode: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, which ->
        InactivityTimer.userInteractionRegistered()
        alertDialogInvertedOptions?.dismiss()
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ServerRequest.send(
                    context,
                    "https://api.portal.example/PartnerAccount/ConnectWithGuestCode",
                    context.resources.getString(R.string.please_wait),
                    null,
                    className,
                    paramsShortCode)
        }
    }

    /**
     * The email dialog is dismissed whichever button is pressed. Only BUTTON_POSITIVE records the
     * address in DeviceInformation.EMAIL and sends the invitation.
     */
    private val listenerSendEmail: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, which ->
        InactivityTimer.userInteractionRegistered()
        alertDialogWithEmail?.dismiss()
        if (which == DialogInterface.BUTTON_POSITIVE) {
            DeviceInformation.EMAIL = email
            ServerRequest.send(context,
                    "https://api.portal.example/PartnerAccount/InviteInverted",
                    context.resources.getString(R.string.please_wait),
                    null,
                    className,
                    params)
        }
    }

    /**
     * Each read builds a new JSONObject, so the request gets the current DeviceInformation.UID. A
     * JSONException is printed and the object built so far is returned.
     */
    private val paramsShortCode: JSONObject
        get() {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("uid", DeviceInformation.UID)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObject
        }

    /**
     * Read when the invitation is sent, so userName carries the address saved at the last valid
     * confirmation.
     */
    private val params: JSONObject
        get() {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("uidApi", DeviceInformation.uidParams)
                jsonObject.put("userName", email)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObject
        }

    private val paramsDevices: JSONObject
        get() {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("uidApi", DeviceInformation.uidParams)
                jsonObject.put("checkMode", true)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObject
        }

    /**
     * An invitation hides both the button and its label until a ValidationEvent or an active
     * ShowMainScreenEvent shows them again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(invitationEvent: InvitationEvent) {
        btnAddExpert.visibility = View.INVISIBLE
        txtAddExpert.visibility = View.INVISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(validationEvent: ValidationEvent) {
        // The label comes back only when DeviceInformation.showVoiceCommandsButtonsText() allows
        // it, the same rule applied in init.
        btnAddExpert.visibility = View.VISIBLE
        if (DeviceInformation.showVoiceCommandsButtonsText()) {
            txtAddExpert.visibility = View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(responseEvent: ServerResponseEvent) {
        // Any response whose className differs from this class's simple name, ignoring case, is
        // skipped.
        if (responseEvent.className.equals(className, ignoreCase = true)) {

            when {
                // The three fixed server messages each show their own dialog and return. Any other
                // non-null message falls through to the short-code check below.
                responseEvent.message != null -> when (responseEvent.message) {
                    "USER_EXISTS" -> {
                        lastOpenedAlertDialogWithMessage = Utils.showSimpleMessage(context, null, context.resources.getString(R.string.user_exist_other_device_inverter), false)
                        return
                    }
                    "SENDEMAILOK" -> {
                        lastOpenedAlertDialogWithMessage = Utils.showSimpleMessage(context, null, context.resources.getString(R.string.inverted_email_sent_ok), false)
                        return
                    }
                    "SENDEMAILKO" -> {
                        lastOpenedAlertDialogWithMessage = Utils.showSimpleMessage(context, null, context.resources.getString(R.string.email_failed_contact_administrator), false)
                        return
                    }
                }
            }

            // Short code response: URL and code separated by '|'
            if (responseEvent.message?.contains("|") == true) {

                // Trailing empty pieces are dropped. For example, "u|42" gives tokens ["u", "42"],
                // where tokens[0] is shown as the URL and tokens[1] as the code.
                val tokens = responseEvent.message!!.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                var textShortCode = (context.resources.getString(R.string.shortCodeUrlTextExpert) + "\n\n" + tokens[0]
                        + "\n\n"
                        + context.resources.getString(R.string.shortCodeButton) + ":\n " + tokens[1])

                // Qualerix uses single line breaks and an inline code label, giving a more compact
                // message than the default layout.
                if (DeviceInformation.isQualerix()) {

                    textShortCode = (context.resources.getString(R.string.shortCodeUrlTextExpert) + "\n" + tokens[0]
                            + "\n"
                            + context.resources.getString(R.string.shortCodeButton) + ": " + tokens[1])
                }
                lastOpenedAlertDialogWithMessage = Utils.showSimpleMessage(context, null, textShortCode, false)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showMainScreenEvent: ShowMainScreenEvent) {
        // Stored before the branch, so the next options dialog already knows whether to show the
        // email option.
        mainScreenIsActive = showMainScreenEvent.isActive
        if (showMainScreenEvent.isActive) {
            btnAddExpert.visibility = View.VISIBLE
            if (DeviceInformation.showVoiceCommandsButtonsText()) {
                txtAddExpert.visibility = View.VISIBLE
            }
        } else {
            btnAddExpert.visibility = View.INVISIBLE
            txtAddExpert.visibility = View.INVISIBLE

            // When the main screen goes inactive, all four tracked dialogs that are showing are
            // dismissed, so none stays on top of the next screen.
            if (alertDialogWithEmail != null && alertDialogWithEmail!!.isShowing) {
                alertDialogWithEmail!!.dismiss()
            }
            if (alertDialogInvertedOptions != null && alertDialogInvertedOptions!!.isShowing) {
                alertDialogInvertedOptions!!.dismiss()
            }
            if (lastOpenedAlertDialogWithMessage != null && lastOpenedAlertDialogWithMessage!!.isShowing) {
                lastOpenedAlertDialogWithMessage!!.dismiss()
            }
            if (alertDialogCodePerMission != null && alertDialogCodePerMission!!.isShowing) {
                alertDialogCodePerMission!!.dismiss()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(unlinkResponseEvent: UnlinkResponseEvent) {
        // Only a successful unlink hides the button. A failed unlink leaves it as it was.
        if (unlinkResponseEvent.success) {
            btnAddExpert.visibility = View.INVISIBLE
            txtAddExpert.visibility = View.INVISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(voiceTemporaryExpertEvent: VoiceTemporaryExpertEvent) {
        // Works only while the button is visible. The invitation, unlink and inactive-screen
        // states therefore also block the voice command.
        if (btnAddExpert.visibility == View.VISIBLE) {
            btnAddExpert.performClick()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(voiceYesEvent: VoiceYesEvent) {
        // Both dialogs are checked on their own. If both are showing, both positive buttons are
        // pressed. getButton may return null, hence the safe call.
        if (lastOpenedAlertDialogWithMessage != null && lastOpenedAlertDialogWithMessage!!.isShowing) {
            val positive = lastOpenedAlertDialogWithMessage!!.getButton(AlertDialog.BUTTON_POSITIVE)
            positive?.performClick()
        }

        if (alertDialogCodePerMission != null && alertDialogCodePerMission!!.isShowing) {
            val positive = alertDialogCodePerMission!!.getButton(AlertDialog.BUTTON_POSITIVE)
            positive?.performClick()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(voiceNoEvent: VoiceNoEvent) {
        // Mirrors the yes handler with BUTTON_NEGATIVE. The listeners still dismiss their parent
        // dialogs but send nothing.
        if (lastOpenedAlertDialogWithMessage != null && lastOpenedAlertDialogWithMessage!!.isShowing) {
            val negative = lastOpenedAlertDialogWithMessage!!.getButton(AlertDialog.BUTTON_NEGATIVE)
            negative?.performClick()
        }

        if (alertDialogCodePerMission != null && alertDialogCodePerMission!!.isShowing) {
            val negative = alertDialogCodePerMission!!.getButton(AlertDialog.BUTTON_NEGATIVE)
            negative?.performClick()
        }
    }
}
