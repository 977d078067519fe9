package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.ixbevo.remoteeye.events.CanvasObjectEvent;
import com.ixbevo.remoteeye.standin.StandInServer;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Job 6: what the expert shows on the device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentTest extends AppTest {
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAEAAAAAgCAIAAAAt/+nTAAAA90lEQVR4nO3P4UaDAQCG0Y+iKIrGolgUi8aiKIpFUWz0UCyKRVEURVE0isWiKDY2NopiUTSKoigWi2KxURRFURRFURTrGvr/njs4hkE2h988vgv4LOK9hFczz2U8Wriv5NbKdQ0ZO5d1XDRw1sSpg5NWjto5cLLXSbyLbTebvWx4WBsgOkR4hOAYKxMsTbEww/wscz68fqYXmVxmPMBoiOEIg6v0r9MXo2eL7h3YxbVPxyFtx7QkaE7SeE59ito0tiuqb6i6o+KB8idKXzC9UfxB4Rf5P+QaCiiggAIKKKCAAgoooIACCiiggAIKKKCAAgoooMB/A3/W8niXR0U8EgAAAABJRU5ErkJggg==";

    @Test
    public void messageShowsAndClosingItTellsTheHub() throws Exception {
        MainActivity main = startMain();
        server.send("ShowMessage", "<b>Check</b> the valve");
        waitFor(() -> main.findViewById(com.google.android.material.R.id.snackbar_text) != null, 3000);
        TextView text = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Check the valve", text.getText().toString());
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertNotNull(hubCall("HideMessageFromDevice"));
    }

    @Test
    public void imagesAreShownOrReportedWhenTheyCantBeDecoded() throws Exception {
        startMain();
        server.send("ShowImage", "not an image");
        assertNotNull(hubCall("ErrorDownloadingImage"));
        server.send("ShowImage", PNG);
        assertTrue(hubCall("DeviceLoadsDocument").arguments.get(1).getAsBoolean());

        // The expert draws on an image, then closes it: nothing draws on that canvas any more.
        server.send("ShowImageRealtimeEdit", PNG);
        waitFor(() -> EventBus.getDefault().hasSubscriberForEvent(CanvasObjectEvent.class), 5000);
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(CanvasObjectEvent.class));
        server.send("HideImage");
        waitFor(() -> !EventBus.getDefault().hasSubscriberForEvent(CanvasObjectEvent.class), 3000);
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(CanvasObjectEvent.class));
        // Nor once the screen is gone with the image still open.
        server.send("ShowImageRealtimeEdit", PNG);
        waitFor(() -> EventBus.getDefault().hasSubscriberForEvent(CanvasObjectEvent.class), 5000);
        mainScreen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(CanvasObjectEvent.class));
    }

    @Test
    public void documentIsDownloadedAndOpened() throws Exception {
        MainActivity main = startMain();
        server.answer("//docs/manual.pdf", "%PDF-1.4 manual");
        server.send("ShowDocument", "manual.pdf", "docs/manual.pdf");
        assertNotNull(hubCall("DeviceLoadsDocument"));
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 3000);
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.ixbevo.remoteeye.provider/external_files/documents/manual.pdf", open.getDataString());
    }

    @Test
    public void locationIsRejectedWithoutPermissionAndSentWithIt() throws Exception {
        startMain();
        server.send("GpsLocation", 1);
        assertNotNull(hubCall("LocationPermissionRejected"));

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.4);
        here.setLongitude(2.17);
        Shadows.shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        server.send("GpsLocation", 1);
        StandInServer.HubCall info = hubCall("LocationInfo");
        assertEquals(41.4, info.arguments.get(1).getAsDouble(), 0.0001);
        assertFalse(server.hubCalls.stream().anyMatch(c -> c.method.equals("LocationNotActive")));
    }
}
