package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Each test runs on the glasses its name begins with; the app starts on them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DevicesTest extends AppTest {
    @Rule
    public final TestName test = new TestName();

    @Before
    @Override
    public void startServer() throws Exception {
        String device = test.getMethodName().split("(?=[A-Z])")[0].toUpperCase();
        ShadowBuild.setManufacturer(device);
        ShadowBuild.setModel(device.equals("ALMER") ? "Arc 2" : "M400");
        DeviceStandIn.laserEvents.clear();
        super.startServer();
    }

    private MainActivity inCall() throws Exception {
        return new CallTest() {{ server = DevicesTest.this.server; }}.startAndCall();
    }

    @Test
    public void moziwareLaserAsksForItsPermissionThenSwitchesTheLamp() throws Exception {
        MainActivity main = inCall();
        main.findViewById(R.id.btnLaser).performClick();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(main).getLastRequestedPermission();
        assertEquals(130, request.requestCode);
        assertTrue(DeviceStandIn.laserEvents.isEmpty());

        Shadows.shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(130, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> false, 500);
        main.findViewById(R.id.btnLaser).performClick();
        waitFor(() -> !DeviceStandIn.laserEvents.isEmpty(), 2000);
        assertEquals("laserLamp.open", DeviceStandIn.laserEvents.get(0));
    }

    @Test
    public void dalvefenVoiceCommandsBecomeTheAppsVoiceEvents() throws Exception {
        MainActivity main = inCall();
        assertFalse(ShadowToast.showedToast(main.getString(R.string.only_on_dalvefen)));
        assertTrue(HostDalvefenSpeech.say(main, main.getString(R.string.hidefaces_on)));
        waitFor(() -> main.faceDetectionManager.isActiveFaceDetectionButton(), 2000);
        assertTrue(main.faceDetectionManager.isActiveFaceDetectionButton());
        assertTrue(HostDalvefenSpeech.say(main, main.getString(R.string.hidefaces_off)));
        waitFor(() -> !main.faceDetectionManager.isActiveFaceDetectionButton(), 2000);
        assertFalse(main.faceDetectionManager.isActiveFaceDetectionButton());
    }

    @Test
    public void qualerixVoiceInstructionsBecomeTheAppsVoiceEvents() throws Exception {
        MainActivity main = inCall();
        main.sendBroadcast(new Intent("com.ixbevo.remoteeye.integrations.qualerix.Qualerix.Instruction")
                .putExtra("offline_order", main.getString(R.string.hidefaces_on)));
        waitFor(() -> main.faceDetectionManager.isActiveFaceDetectionButton(), 2000);
        assertTrue(main.faceDetectionManager.isActiveFaceDetectionButton());
    }

    @Test
    public void almerGlassesMoveTheCallButtonToTheTop() throws Exception {
        MainActivity main = startMain();
        RelativeLayout.LayoutParams call = (RelativeLayout.LayoutParams) main.findViewById(R.id.btnMakeCall).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, call.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(0, call.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(200, call.topMargin);
    }
}
