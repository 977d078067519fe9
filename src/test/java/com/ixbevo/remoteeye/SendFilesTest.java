package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.ixbevo.remoteeye.ui.SendFilesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Job 11: the upload screen sends a picked picture to the chosen expert. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendFilesTest extends AppTest {

    /** The upload screen, opened from the main screen, with the first expert chosen. */
    private SendFilesActivity uploadScreen() throws InterruptedException {
        startMain();
        SendFilesActivity screen = Robolectric.buildActivity(SendFilesActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.linked_experts_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000);
        list.getAdapter().getView(0, null, list).performClick();
        return screen;
    }

    @Test
    public void aPickedImageIsUploadedForTheChosenExpert() throws Exception {
        server.answer("/ExternalApps/GetLinkedExperts", LinkedExpertsTest.EXPERTS);
        server.answer("/ExternalApps/SendFileToServer", "{\"result\":\"OK\"}");
        SendFilesActivity screen = uploadScreen();
        Intent picker = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(picker.getAction() != null);

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> server.restRequests.stream().anyMatch(r -> r.path.equals("/ExternalApps/SendFileToServer")), 5000);
        String body = server.awaitRest("/ExternalApps/SendFileToServer", 0).body;
        assertTrue(body.contains("\"userId\":11"));
        byte[] sent = android.util.Base64.decode(new org.json.JSONObject(body).getString("file"), android.util.Base64.DEFAULT);
        assertEquals(32, android.graphics.BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
    }

    @Test
    public void aVideoOverTheLimitIsRefused() throws Exception {
        server.answer("/ExternalApps/GetLinkedExperts", LinkedExpertsTest.EXPERTS);
        SendFilesActivity screen = uploadScreen();
        Intent picker = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (java.io.RandomAccessFile sparse = new java.io.RandomAccessFile(video, "rw")) {
            sparse.setLength(251L * 1024 * 1024);
        }
        Shadows.shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        waitFor(() -> screen.getString(R.string.video_too_large).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals(screen.getString(R.string.video_too_large), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        video.delete();
    }

    @Test
    public void aPickedVideoIsUploadedAsAFile() throws Exception {
        server.answer("/ExternalApps/GetLinkedExperts", LinkedExpertsTest.EXPERTS);
        server.answer("/ExternalApps/SendVideoFileToServer", "{\"result\":\"OK\"}");
        SendFilesActivity screen = uploadScreen();
        Intent picker = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        java.nio.file.Files.write(video.toPath(), "video-bytes".getBytes());
        Shadows.shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        waitFor(() -> server.restRequests.stream().anyMatch(r -> r.path.equals("/ExternalApps/SendVideoFileToServer")), 5000);
        String body = server.awaitRest("/ExternalApps/SendVideoFileToServer", 0).body;
        assertTrue(body.contains("filename=\"clip.mp4\""));
        assertTrue(body.contains("video-bytes"));
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
                && org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.video_was_send_ok)), 3000);
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.video_was_send_ok)));
    }
}
