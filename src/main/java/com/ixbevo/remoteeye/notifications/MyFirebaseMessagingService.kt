/*
 * Turns each incoming Firebase push message into a high-priority incoming-call notification with a
 * Reject action, and hands each refreshed token to UpdateFirebaseTokenWorker for upload; both
 * paths do nothing when ArianespaceIntegration.isArianespace() is true. Each message gets a random
 * notification id, which is saved along with the expert id in the "devicePreferences" shared
 * preferences. NotificationReceiver reads that saved id back when Reject is tapped. Each message
 * overwrites the saved id, so Reject cancels only the most recent notification.
 */
package com.ixbevo.remoteeye.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color

import androidx.core.app.NotificationCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixbevo.remoteeye.Log
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.integrations.arianespace.ArianespaceIntegration

import java.util.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private var notificationId = 0

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val r = Random()
        // A fresh random id per message keeps a new notification from replacing an earlier one in
        // the manager; the id can be any Int, including a negative one.
        notificationId = r.nextInt()
        if (!ArianespaceIntegration.isArianespace()) {
            sendNotification(message)
        }
    }

    private fun sendNotification(remoteMessage: RemoteMessage) {
        val preferences = applicationContext.getSharedPreferences("devicePreferences", 0)
        // The id is saved here because the reject broadcast carries no extras;
        // NotificationReceiver has no other way to find it.
        preferences.edit().putInt("notificationId", notificationId).apply()
        val data = remoteMessage.data
        Log.d("Firebase", remoteMessage.data.toString())
        // The keys "title", "expert" and "ExpertId" must all be present; a missing key throws
        // NullPointerException, and a non-numeric ExpertId throws NumberFormatException before
        // anything is shown.
        val caller = data["title"]!!
        val expertName = data["expert"]!!
        val expertId = data["ExpertId"]!!.toInt()
        preferences.edit().putInt("expertId", expertId).apply()
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creating the channel on every message is allowed, but Android keeps an existing
        // channel's importance, lights and vibration, so changing them here has no effect on
        // installs that already have the channel.
        val notificationChannel = NotificationChannel("RemoteEyeNotifications", getString(R.string.remote_eye_incoming_call), NotificationManager.IMPORTANCE_HIGH)
        notificationChannel.description = "Remote eye notifications"
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = Color.RED
        notificationChannel.vibrationPattern = longArrayOf(750, 250, 500, 500)
        notificationChannel.enableVibration(true)
        manager.createNotificationChannel(notificationChannel)
        val intent = Intent(applicationContext, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val rejectIntent = Intent(applicationContext, NotificationReceiver::class.java)
        // Request code 0 and an extra-free intent mean every message reuses the same broadcast
        // PendingIntent.
        val rejectCall = PendingIntent.getBroadcast(applicationContext, 0, rejectIntent, PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(this, "RemoteEyeNotifications")
        // The value -0x1 is -1, which equals Notification.DEFAULT_ALL and turns on default sound,
        // vibration and lights; PRIORITY_MAX only matters below Android 8, where channels are
        // ignored.
        @Suppress("DEPRECATION") builder.setAutoCancel(false)
            .setPriority(Notification.PRIORITY_MAX)
            .setDefaults(-0x1)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.incoming_call)
            .setTicker(getString(R.string.notification_title))
            .setContentTitle(getString(R.string.notification_title))
            .setContentText(expertName)
            .setContentIntent(pendingIntent)
            .addAction(0, "Reject", rejectCall)
        val notification = builder.build()
        // Assigning the flags replaces every flag the builder set with FLAG_NO_CLEAR alone, so
        // "clear all" cannot dismiss the call; with auto-cancel off, tapping it does not dismiss
        // it either.
        notification.flags = Notification.FLAG_NO_CLEAR
        manager.notify(notificationId, notification)
    }

    override fun onNewToken(token: String) {
        Log.d("TOKEN", token)
        super.onNewToken(token)
        if (!ArianespaceIntegration.isArianespace()) {
            // The token travels to the worker as input data under "token", the key
            // UpdateFirebaseTokenWorker reads.
            val data = Data.Builder()
            data.put("token", token)
            val request: WorkRequest = OneTimeWorkRequest.Builder(UpdateFirebaseTokenWorker::class.java)
                .setInputData(data.build())
                .build()
            val instance = WorkManager.getInstance(applicationContext)
            instance.enqueue(request)
        }
    }
}
