package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 9 (remote recording) and job 15 (self-update). */
@RunWith(RobolectricTestRunner.class)
public class RecordingUpdateTest extends AppTest {

    @Test
    public void recordingPreferenceIsSentAndTheIndicatorFollowsTheHub() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.btnRemoteRecordingPreference).performClick();
        waitFor(() -> server.restRequests.stream().anyMatch(r -> r.path.equals("/ExternalApps/RemoteRecordingActivation")), 5000);
        assertTrue(server.awaitRest("/ExternalApps/RemoteRecordingActivation", 0).body.contains("\"active\":false"));
        server.send("RemoteRecording", true);
        waitFor(() -> main.findViewById(R.id.remoteRecordingBox).getVisibility() == View.VISIBLE, 3000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.remoteRecordingBox).getVisibility());
    }

    @Test
    public void aNewerVersionIsOfferedAndAnOlderOneIsNot() throws Exception {
        server.answer("/mobileversions/android/ixbevo/update.json", "{\"version\":1,\"file\":\"" + server.url() + "/app.apk\"}");
        startMain();
        waitFor(() -> server.restRequests.stream().anyMatch(r -> r.path.endsWith("update.json")), 5000);
        waitFor(() -> false, 500);
        assertFalse(dialog() instanceof AlertDialog && dialog().isShowing());

        server.answer("/mobileversions/android/ixbevo/update.json", "{\"version\":2,\"file\":\"" + server.url() + "/app.apk\"}");
        com.ixbevo.remoteeye.updsystem.UpdateSystem.ENABLED = true;
        MainActivity main = startMain();
        waitFor(() -> dialog() instanceof AlertDialog && dialog().isShowing(), 5000);
        assertEquals(main.getString(R.string.download_new_appversion), Shadows.shadowOf((AlertDialog) dialog()).getMessage().toString());

        server.answer("/app.apk", new byte[]{'P', 'K', 3, 4});
        ((AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        android.content.Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.ixbevo.remoteeye.provider/external_files/RemoteEye2.apk", install.getDataString());
    }
}
