/*
 * Entry screen that loads device preferences and starts a Branch session with the launching
 * intent's data. It then either shows the terms dialog or moves straight to MainActivity. The
 * dialog listener maps accept to saving the acceptance and navigating, read to opening the terms
 * URL, and reject to closing the app. When Branch reports back, the callback stores referrer and
 * volatile values in preferences and posts a DeepLinkEvent. devicePreferences must be assigned
 * before initBranch runs, because both the callback and the listener write through it.
 */
package com.ixbevo.remoteeye.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.SharedPreferencesManager
import com.ixbevo.remoteeye.events.DeepLinkEvent
import com.ixbevo.remoteeye.ui.dialog.TermsConditionDialog
import com.ixbevo.remoteeye.ui.dialog.TermsConditionDialogListener
import io.branch.referral.Branch
import org.greenrobot.eventbus.EventBus

class SplashActivity : FragmentActivity() {

    private val dialogListener = object : TermsConditionDialogListener {

        override fun onReadClick() {
            launchUrlConditions()
        }

        override fun onAcceptClick() {
            // Storing acceptance before navigating means later launches skip the dialog.
            devicePreferences.setTermConditionAcceptation(true)
            navigateToMainActivity()
        }

        override fun onRejectClick() {
            closeApp()
        }
    }

    private lateinit var devicePreferences: SharedPreferencesManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        devicePreferences = SharedPreferencesManager(this)

        initBranch()
        checkTermsConditionsAccepted()
    }

    private fun checkTermsConditionsAccepted() {
        // Example: acceptance not stored, company_name "ixbevo" and not a Dalvefen gives the
        // dialog; any other combination navigates directly.
        if (!devicePreferences.checkTermConditionAcceptation() && termsconditionsEnabled()) {
            showTermsConditionDialog()
        } else {
            navigateToMainActivity()
        }
    }

    private fun termsconditionsEnabled(): Boolean {
        // Terms apply only when the company_name resource equals "ixbevo" and the device is not a
        // Dalvefen.
        return getString(R.string.company_name) == "ixbevo" && !DeviceInformation.isDalvefen()
    }

    private fun initBranch() {
        // The intent's data URI, which may be null, lets Branch read the link that opened the app.
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).withData(this.intent?.data).init()
    }

    private fun showTermsConditionDialog() {
        TermsConditionDialog.newInstance(dialogListener).show(supportFragmentManager,
            TermsConditionDialogListener::class.simpleName)
    }

    private fun launchUrlConditions() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.termConditionsURL))))
    }

    private fun closeApp() {
        // Closes this activity and those below it in the same task.
        finishAffinity()
    }

    private fun navigateToMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }

    private
    val branchReferralInitListener =
        Branch.BranchReferralInitListener { referringParams, error ->
            if (error != null) {
                com.ixbevo.remoteeye.Log.e("#####", "ERROR INITIALIZING BRANCH --> " + error.message)
                // On error nothing is saved and no DeepLinkEvent is posted.
                return@BranchReferralInitListener
            }

            try {
                // getString throws when a key is absent, so a missing referrer saves nothing and
                // posts no event, while a missing volatile leaves the referrer saved but posts no
                // event.
                val referrer = referringParams!!.getString("referrer")
                devicePreferences.saveDeepLinkReferrer(referrer)

                val volatile = referringParams.getString("volatile")
                devicePreferences.saveDeepLinkVolatile(volatile)

                EventBus.getDefault().post(DeepLinkEvent())

            } catch (exception: Exception) {
                com.ixbevo.remoteeye.Log.e("#####", "EXCEPTION GETTING REFERRER INFO: " + exception.message)
            }
        }
}
