/*
 * Moves the main screen's controls inward: the call button goes from the bottom to the top-left,
 * the recording preference button goes to the vertical centre, and the other controls get fixed
 * bottom, top or right margins. Each change edits the view's existing layout parameters in place,
 * and the margin values are in pixels.
 */
package com.ixbevo.remoteeye.integrations.almer

import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R

class Almer {

    companion object {
        /**
         * Must run after MainActivity has inflated its layout, because every lookup expects the
         * view to exist. Each cast expects the view's parent to be a RelativeLayout and throws
         * ClassCastException otherwise.
         */
        fun addMargin(mainActivity: MainActivity) {
            mainActivity.findViewById<TextView>(R.id.btnMakeCall).layoutParams.apply {
                this as RelativeLayout.LayoutParams
                // The bottom rule is removed before the top rule is added so that the view is
                // anchored only to the top edge and not held between both edges.
                removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                topMargin = 200

                leftMargin = 200
            }

            mainActivity.findViewById<TextView>(R.id.btnRemoteRecordingPreference).layoutParams.apply {
                this as RelativeLayout.LayoutParams
                removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.CENTER_VERTICAL)

                leftMargin = 200
            }

            mainActivity.findViewById<ImageButton>(R.id.btnInverterLayout).layoutParams.apply {
                this as RelativeLayout.LayoutParams
                bottomMargin = 200
                leftMargin = 175
            }

            mainActivity.findViewById<TextView>(R.id.expert_will_contact_you).layoutParams.apply {
                this as RelativeLayout.LayoutParams
                bottomMargin = 200
            }

            mainActivity.findViewById<TextView>(R.id.versionInfo).layoutParams.apply {
                this as RelativeLayout.LayoutParams
                topMargin = 100
                // This adds to the right margin the layout already set instead of replacing it. A
                // second call therefore shifts these views again, for example 16 becomes 216 and
                // then 416.
                rightMargin += 200
            }

            val img_batteryStatus = mainActivity.findViewById<TextView>(R.id.img_batteryStatus)
            val txt_batteryPercentage = mainActivity.findViewById<TextView>(R.id.txt_batteryPercentage)

            img_batteryStatus.layoutParams.apply {
                this as RelativeLayout.LayoutParams
                // The icon's top margin is 95, five pixels less than the percentage text's 100, so
                // the icon sits a little higher than its label.
                topMargin = 100 - 5
                rightMargin += 200
            }

            txt_batteryPercentage.layoutParams.apply {
                this as RelativeLayout.LayoutParams
                topMargin = 100
                rightMargin += 200
            }

            mainActivity.findViewById<TextView>(R.id.ivFlash).layoutParams.apply {
                this as RelativeLayout.LayoutParams
                bottomMargin = 200
            }

            mainActivity.findViewById<TextView>(R.id.btnMuteMicrophone).layoutParams.apply {
                this as RelativeLayout.LayoutParams
                bottomMargin = 200
            }
        }
    }

}
