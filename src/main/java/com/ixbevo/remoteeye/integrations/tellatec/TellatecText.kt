package com.ixbevo.remoteeye.integrations.tellatec

import android.app.Activity
import android.widget.Toast
import com.ixbevo.remoteeye.R

/**
 * The notices shown on the phone when the Tellatec headset comes or goes.
 */
class TellatecText(private val activity: Activity) {

    fun headsetConnected() = show(R.string.tellatec_headset_connected)

    fun headsetDisconnected() = show(R.string.tellatec_headset_disconnected)

    private fun show(text: Int) {
        activity.runOnUiThread { Toast.makeText(activity, text, Toast.LENGTH_SHORT).show() }
    }
}
