package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.opentok.android.Connection;
import com.opentok.android.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeeThroughTest extends AppTest {

    @Before
    public void onMoverioGlasses() {
        ShadowBuild.setManufacturer("EPSON");
        ShadowBuild.setModel("BT-40");
    }

    private MainActivity inCall() throws Exception {
        return new CallTest() {{ server = SeeThroughTest.this.server; }}.startAndCall();
    }

    @Test
    public void buttonTogglesTheSavedModeAndHidesTheVideoInACall() throws Exception {
        MainActivity main = inCall();
        View video = main.surfaceView.getChildAt(0);
        main.findViewById(R.id.btnSeeThroughModePreference).performClick();
        assertTrue(main.preferences.isSeeThroughModeTransparent());
        assertEquals(main.getString(R.string.see_through_mode_transparent), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, video.getVisibility());

        main.findViewById(R.id.btnSeeThroughModePreference).performClick();
        assertFalse(main.preferences.isSeeThroughModeTransparent());
        assertEquals(View.VISIBLE, video.getVisibility());
    }

    @Test
    public void anExpertsSharedScreenOrPointerLocksTheButton() throws Exception {
        MainActivity main = inCall();
        main.findViewById(R.id.btnSeeThroughModePreference).performClick();
        main.tokboxManager.getOtSession().streamReceived(new Stream("SHARESCREENSTREAMING", new Connection("c", "{}"), true, true));
        waitFor(() -> false, 200);
        assertEquals(View.VISIBLE, main.surfaceView.getChildAt(0).getVisibility());
        main.findViewById(R.id.btnSeeThroughModePreference).performClick();
        assertEquals(main.getString(R.string.button_locked_screenCamSharing), ShadowToast.getTextOfLatestToast());
        assertTrue(main.preferences.isSeeThroughModeTransparent());

        server.send("Pointer", 0.5f, 0.5f, 1);
        waitFor(() -> false, 300);
        main.findViewById(R.id.btnSeeThroughModePreference).performClick();
        assertEquals(main.getString(R.string.button_locked_reddot), ShadowToast.getTextOfLatestToast());
        assertTrue(main.preferences.isSeeThroughModeTransparent());
    }

    @Test
    public void alwaysTransparentGlassesStayTransparent() throws Exception {
        ShadowBuild.setManufacturer("ALMER");
        ShadowBuild.setModel("Arc 2");
        MainActivity main = startMain();
        assertTrue(main.preferences.isSeeThroughModeTransparent());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnSeeThroughModePreference).getVisibility());
    }
}
