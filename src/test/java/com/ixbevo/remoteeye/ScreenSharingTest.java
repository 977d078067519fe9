package com.ixbevo.remoteeye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixbevo.remoteeye.screensharing.MediaProjectionService;
import com.opentok.android.PublisherKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreenSharingTest extends AppTest {

    private static PublisherKit publisher(MainActivity main, String name) {
        return main.tokboxManager.getOtSession().publishers.stream().filter(p -> p.getName().startsWith(name)).findFirst().orElse(null);
    }

    @Test
    public void screenIsSharedWithConsentAndTheCameraResumesWhenStopped() throws Exception {
        MainActivity main = new CallTest() {{ server = ScreenSharingTest.this.server; }}.startAndCall();
        server.send("ShareScreenOS", "start");
        waitFor(() -> false, 300);
        ShadowActivity.IntentForResult consent = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(127, consent.requestCode);

        MediaProjectionService capture = DeviceStandIn.grantScreenCapture(main, consent);
        waitFor(() -> false, 200);
        PublisherKit screen = publisher(main, "SCREENSHARING_OS_STREAMING");
        assertTrue(screen.getPublishVideo());
        assertFalse(publisher(main, "ANDROIDSTREAMING").getPublishVideo());
        DeviceStandIn.deliverScreen(capture, 0x336699ff);
        waitFor(() -> screen.getCapturer().getFramesProvided() > 0, 2000);
        int[] frame = screen.getCapturer().getLastFrameInfo();
        assertArrayEquals(new int[]{10, capture.getResources().getDisplayMetrics().widthPixels,
                capture.getResources().getDisplayMetrics().heightPixels}, frame);

        server.send("ShareScreenOS", "stop");
        waitFor(() -> publisher(main, "ANDROIDSTREAMING").getPublishVideo(), 3000);
        assertFalse(screen.getPublishVideo());
        assertFalse(screen.getPublishVideo());

        server.send("ShareScreenOS", "start");
        waitFor(screen::getPublishVideo, 3000);
        assertNull(Shadows.shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void stoppingInTheBackgroundWarnsTheUserAndTellsTheExpert() throws Exception {
        MainActivity main = new CallTest() {{ server = ScreenSharingTest.this.server; }}.startAndCall();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(main);
        // the process counts as in the background 700 ms after its last screen stops
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        server.send("ShareScreenOS", "stop");
        assertNotNull(hubCall("ScreenshareOSIsOnBackground"));
        assertEquals(main.getString(R.string.errorAppBackground), ShadowToast.getTextOfLatestToast());
    }
}
