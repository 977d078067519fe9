package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ixbevo.remoteeye.notifications.MyFirebaseMessagingService;
import com.ixbevo.remoteeye.notifications.NotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 13: push notifications, as the push service hands them to the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    @Test
    public void messageBecomesACallNotificationThatOpensTheMainScreenAndTheReceiverCancelsIt() {
        Context app = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("device").addData("title", "Call")
                .addData("expert", "Ana").addData("ExpertId", "11").build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(manager).getAllNotifications().size());
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ana", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(11, new DevicePreferences(app, null).getExpertId());

        new NotificationReceiver().onReceive(app, new Intent());
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenIsSentToTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()).setTaskExecutor(java.util.concurrent.Executors.newSingleThreadExecutor())
                .setDefaultProcessName(app.getPackageName()).build());
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        waitFor(() -> server.restRequests.stream().anyMatch(r -> r.path.equals("/ExternalApps/UpdateFireBaseToken")), 5000);
        assertNotNull(server.awaitRest("/ExternalApps/UpdateFireBaseToken", 0));
        assertTrue(server.awaitRest("/ExternalApps/UpdateFireBaseToken", 0).body.contains("\"token\":\"token-1\""));
    }
}
