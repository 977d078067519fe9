/*
 * Routes a ShareScreenOSEvent to either stop or start OS screen sharing. A stop request that
 * arrives while the app is in the background does not resume video. Instead, the user gets a
 * notification and an error message, and the server is told through SignalRCore. In the
 * foreground, a stop resumes the call video and posts ShareScreenOSFinishedEvent. A start request
 * resumes an existing screen-sharing session and posts ShareScreenOSStartedEvent. If no session
 * exists, it asks MainActivity to launch the system screen-capture consent screen.
 */
package com.ixbevo.remoteeye.screensharing

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import androidx.core.app.NotificationCompat
import com.ixbevo.remoteeye.BaseApplication
import com.ixbevo.remoteeye.ErrorMessages
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.TokboxManager
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.ShareScreenOSEvent
import com.ixbevo.remoteeye.events.ShareScreenOSFinishedEvent
import com.ixbevo.remoteeye.events.ShareScreenOSStartedEvent
import org.greenrobot.eventbus.EventBus

class ShareOSScreenEventManager {

    fun mssgReceived(shareScreenOSEvent: ShareScreenOSEvent, mainActivity: MainActivity,
                     hubManager: SignalRCore, tokBoxManager: TokboxManager) {

        if (shareScreenOSEvent.stopOSScreensharing()) {
            // The app state is checked when the event arrives, and only this check decides between
            // the two stop paths.
            if (BaseApplication.getInstance().appIsOnBackground()) {
                sendNotification(mainActivity)
                showToast(mainActivity)
                sendMessageToServer(hubManager)
            } else {
                tokBoxManager.resumeVideoAfterScreensharingOS()
                EventBus.getDefault().post(ShareScreenOSFinishedEvent())
            }

        } else {
            // Reusing an existing session skips launching the consent intent again.
            if (tokBoxManager.isScreenSharingCreated) {
                tokBoxManager.resumeScreenSharingOS()
                EventBus.getDefault().post(ShareScreenOSStartedEvent())
            }
            else {
                val projectionManager =
                    mainActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                val screenCaptureIntent : Intent = projectionManager.createScreenCaptureIntent()
                // The result comes back to MainActivity's activity-result callback with request
                // code 127, so that handler must check for the same code.
                mainActivity.startActivityForResult(screenCaptureIntent, 127)

            }
        }
    }

    private fun showToast(mainActivity: MainActivity) {
        ErrorMessages.appIsInBackground(mainActivity)
    }

    private fun sendMessageToServer(hubManager: SignalRCore) {
        hubManager.sendScreenshareOSIsOnBackground();
    }

    private fun sendNotification(mainActivity: MainActivity) {
        val context: Context = mainActivity
        // Tapping the notification brings MainActivity forward and clears any activities above it.
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with request code 0.
        // FLAG_IMMUTABLE stops receivers from altering the intent.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(context, "CHANNEL_ID")
                .setSmallIcon(mainActivity.applicationInfo.icon)
                .setContentTitle(mainActivity.getString(R.string.errosPushNotifTitle))
                .setContentText(mainActivity.getString(R.string.errorAppBackground))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
        // The channel is created on every call. Android ignores a repeat creation with the same
        // id, and the channel must exist before notify for the notification to appear.
        val channel = NotificationChannel("CHANNEL_ID", "CHANNEL_NAME",
                NotificationManager.IMPORTANCE_HIGH).apply {
            description = "CHANNEL_DESCRIPTION"
        }
        val notificationManager = mainActivity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        // The fixed id 1 makes a later notification replace this one instead of stacking.
        notificationManager.notify(1, builder.build())

    }

}
