/*
 * Handles the Reject action by cancelling the notification whose id MyFirebaseMessagingService
 * last saved.
 */
package com.ixbevo.remoteeye.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationManagerCompat

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val notificationManager = NotificationManagerCompat.from(context!!)
        val sharedPreferences = context.getSharedPreferences("devicePreferences", 0)
        // If no id was ever saved, the default -1 is cancelled, which removes nothing unless a
        // notification happened to get -1.
        val notificationId = sharedPreferences.getInt("notificationId", -1)
        notificationManager.cancel(notificationId)
    }
}
