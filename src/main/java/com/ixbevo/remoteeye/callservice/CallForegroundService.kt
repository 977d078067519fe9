/*
 * Runs as a foreground service that keeps an ongoing call notification posted while it lives.
 * Callers use start and stop from the companion object. onStartCommand builds the notification,
 * creating its low-importance channel first, then promotes the service to the foreground,
 * declaring camera and microphone use on Android 10 and later. Tapping the notification brings
 * MainActivity forward.
 */
package com.ixbevo.remoteeye.callservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.ixbevo.remoteeye.Log
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R

class CallForegroundService : Service() {

    companion object {
        private const val TAG = "CallForegroundService"
        private const val NOTIFICATION_CHANNEL_ID = "com.ixbevo.remoteeye.callservice.CallForegroundService"
        private const val NOTIFICATION_ID = 4321
        private const val NOTIFICATION_CHANNEL_NAME = "Video call"

        /**
         * Goes through ContextCompat so that newer Android versions use startForegroundService,
         * which obliges onStartCommand to call startForeground shortly afterwards.
         */
        fun start(context: Context) {
            val intent = Intent(context, CallForegroundService::class.java)
            ContextCompat.startForegroundService(context, intent)
        }

        /**
         * Stopping the service also removes its foreground notification; calling this when the
         * service is not running has no effect.
         */
        fun stop(context: Context) {
            val intent = Intent(context, CallForegroundService::class.java)
            context.stopService(intent)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "Starting call foreground service")
        // The notification is rebuilt on every start command, so repeated start calls re-post
        // under the same NOTIFICATION_ID rather than adding a second notification.
        val notification = createNotification()

        // Foreground service types exist only from API 29; the camera and microphone types must
        // also be declared for this service in the manifest, or startForeground throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }

        // The system does not recreate the service after killing it, so it runs again only when
        // start is called.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        Log.i(TAG, "Stopping call foreground service")
        super.onDestroy()
    }

    private fun createNotification(): Notification {
        // Creating a channel whose ID already exists keeps the settings the user changed, so this
        // can run on every start.
        createNotificationChannel()
        return Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(applicationContext.resources.getString(R.string.app_name))
            .setContentText(applicationContext.resources.getString(R.string.callOnGoing))
            .setContentIntent(
                PendingIntent.getActivity(
                    this,
                    0,
                    Intent(this, MainActivity::class.java).apply {
                        // SINGLE_TOP reuses MainActivity when it is already on top instead of
                        // stacking a new copy.
                        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    },
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setOngoing(true)
            .build()
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            NOTIFICATION_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = applicationContext.resources.getString(R.string.incoming_call)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Binding is not supported, so the service is driven by start commands only.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
