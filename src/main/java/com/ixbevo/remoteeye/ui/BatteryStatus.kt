/*
 * Shows the battery level as a percentage and as a FontAwesome icon, driven by a receiver for
 * battery-changed broadcasts that the constructor registers. Each broadcast records the level in
 * the shared lastBatteryValue. It reports the level to the hub only when the icon moves to another
 * band, not on every percent change.
 */
package com.ixbevo.remoteeye.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.fontawesome.FontManager

class BatteryStatus(
    mainActivity: MainActivity,
    private val hubManager: SignalRCore
) {
    private val batteryStatusIcon: TextView
    private val intentBattery: IntentFilter
    private val batteryPercentage: TextView
    private val batteryLevelBroadcastReceiver: BroadcastReceiver

    companion object {
        /**
         * Companion field, so it holds the latest level seen by any instance and can be read
         * without one; it stays 0 until a broadcast arrives.
         */
        public var lastBatteryValue = 0
    }

    init {
        batteryStatusIcon =
            mainActivity.findViewById<View>(R.id.img_batteryStatus) as TextView
        intentBattery = IntentFilter()
        batteryPercentage =
            mainActivity.findViewById<View>(R.id.txt_batteryPercentage) as TextView

        batteryStatusIcon.typeface = FontManager.getTypeface(
            mainActivity,
            "FontAwesome/FontAwesome.ttf"
        )
        batteryPercentage.typeface = FontManager.getTypeface(
            mainActivity,
            "FontAwesome/FontAwesome.ttf"
        )

        intentBattery.addAction(Intent.ACTION_BATTERY_CHANGED)
        batteryLevelBroadcastReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(
                    context: Context?,
                    intent: Intent
                ) {
                    // Reset to white on every broadcast, so the red set for low bands clears once
                    // the level rises again.
                    batteryStatusIcon.setTextColor(Color.WHITE)
                    // The level extra is treated as a percent; a missing extra reads as 0 and
                    // falls into the empty band.
                    val percent = intent.getIntExtra("level", 0)
                    batteryPercentage.text = "$percent%"

                    val oldText = batteryStatusIcon.text

                    if (intent.getIntExtra("level", 0) in 85..100) {
                        batteryStatusIcon.text = mainActivity.getString(R.string.ic_battery_full)
                    } else if (intent.getIntExtra("level", 0) in 60..84) {
                        batteryStatusIcon.text = mainActivity.getString(R.string.ic_battery_three_quarter)
                    } else if (intent.getIntExtra("level", 0) in 20..59) {
                        batteryStatusIcon.text = mainActivity.getString(R.string.ic_battery_half)
                    } else if (intent.getIntExtra("level", 0) in 15..19) {
                        batteryStatusIcon.text = mainActivity.getString(R.string.ic_battery_quarter)
                        batteryStatusIcon.setTextColor(Color.RED)
                    } else {
                        batteryStatusIcon.text = mainActivity.getString(R.string.ic_battery_empty)
                        batteryStatusIcon.setTextColor(Color.RED)
                    }

                    lastBatteryValue = percent

                    // Compares the icon text before and after, so the hub hears only of band
                    // crossings: a drop from 62 to 59 sends 59, while 59 to 58 sends nothing.
                    if (oldText != batteryStatusIcon.text) {
                        hubManager.sendBatteryStatus(percent)
                    }
                }
            }

        mainActivity.registerReceiver(
            batteryLevelBroadcastReceiver,
            intentBattery,
            2
        )
    }
}
