package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import com.ixbevo.remoteeye.timers.KeepAliveHub;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InactivityTest extends AppTest {

    /** The hub answers each keep-alive. */
    @Before
    public void answerKeepAlive() {
        server.replyTo("Holados", "KeepAliveFromServer", "Caracola");
    }

    /** Time passes on the device; the hub answers each keep-alive meanwhile, as it does in real time. */
    private void idleMinutes(MainActivity main, int minutes) throws InterruptedException {
        KeepAliveHub keepAlive = ReflectionHelpers.getField(main.hubManager, "keepAliveHub");
        for (int step = 0; step < minutes * 6; step++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            waitFor(() -> keepAlive.keepAliveResponseReceived, 2000);
        }
    }

    private static String title(android.app.Dialog dialog) {
        return String.valueOf(Shadows.shadowOf((AlertDialog) dialog).getTitle());
    }

    @Test
    public void warningsComeBeforeTheAppClosesAndKeepOpenStartsAgain() throws Exception {
        MainActivity main = startMain();
        idleMinutes(main, 25);
        assertEquals(main.getString(R.string.inactivityFirstWarning_Title), title(dialog()));
        assertEquals(main.getString(R.string.inactivityFirstWarning_Message, 5), String.valueOf(Shadows.shadowOf((AlertDialog) dialog()).getMessage()));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        idleMinutes(main, 29);
        assertEquals(main.getString(R.string.inactivityLastWarning_Title), title(dialog()));
        assertFalse(main.isFinishing());
        idleMinutes(main, 1);
        assertTrue(main.isFinishing());
    }

    @Test
    public void configuredLimitsApplyFromTheNextInteraction() throws Exception {
        MainActivity main = startMain();
        server.sendJson("ConfigurationParameters", "[{\"inactivityMaxMinutes\":3,\"inactivityFirstWarningMinutes\":2}]");
        waitFor(() -> false, 500);
        main.findViewById(R.id.versionInfo).performClick();
        idleMinutes(main, 1);
        assertEquals(main.getString(R.string.inactivityFirstWarning_Message, 2), String.valueOf(Shadows.shadowOf((AlertDialog) dialog()).getMessage()));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theEasterEggSpeaksOnItsHundredTwentiethTapAndEachTapKeepsTheAppOpen() throws Exception {
        MainActivity main = startMain();
        idleMinutes(main, 20);
        for (int tap = 1; tap < 120; tap++) main.findViewById(R.id.versionInfo).performClick();
        assertFalse(ShadowToast.showedToast("That was a great, great day!"));
        main.findViewById(R.id.versionInfo).performClick();
        assertEquals("That was a great, great day!", ShadowToast.getTextOfLatestToast());
        idleMinutes(main, 20);
        assertEquals(null, dialog());
    }
}
