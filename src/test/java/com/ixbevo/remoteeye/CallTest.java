package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.opentok.android.PublisherKit;
import com.opentok.android.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallTest extends AppTest {
    static final String CALL = "[{\"deviceId\":7,\"expertId\":3,\"apiKey\":\"key\",\"sessionId\":\"session-1\",\"token\":\"token\","
            + "\"callResolution\":2,\"callMode\":0,\"isThermal\":false,\"isTurbo\":false,\"publishVideo\":true,\"isFaceMaskingActive\":false}]";

    MainActivity startAndCall() throws Exception {
        MainActivity main = startMain();
        server.sendJson("GetCallOT", CALL);
        waitFor(() -> main.getCallEvent() != null && main.tokboxManager.getOtSession() != null
                && !main.tokboxManager.getOtSession().publishers.isEmpty(), 15000);
        return main;
    }

    @Test
    public void callComesInShowsTheCallScreenAndEndsWhenCancelled() throws Exception {
        MainActivity main = startAndCall();
        Session session = main.tokboxManager.getOtSession();
        PublisherKit publisher = session.publishers.get(0);
        assertEquals("ANDROIDSTREAMING_7", publisher.getName());
        assertTrue(publisher.getCapturer() instanceof com.ixbevo.remoteeye.video.CustomVideoCapturer2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnMuteMicrophone).getVisibility());
        assertTrue(main.isStreaming());

        server.send("CallCancelled", "session-1");
        waitFor(() -> !main.isStreaming(), 5000);
        assertFalse(main.isStreaming());
        assertEquals(main.getString(R.string.error_call_cancelled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondCallDuringACallIsRejected() throws Exception {
        MainActivity main = startAndCall();
        server.sendJson("InviteDeviceToCall", CALL.replace("session-1", "session-2").replace("\"expertId\":3", "\"expertId\":4"));
        waitFor(() -> server.hubCalls.stream().anyMatch(call -> call.method.equals("CallRejected")), 5000);
        assertNotNull(server.awaitHubCall("CallRejected", 0, 0));
        assertEquals(main.getString(R.string.error_two_calls), ShadowToast.getTextOfLatestToast());
        assertEquals("session-1", main.tokboxManager.getSessionId());
    }

    @Test
    public void lowDataModeRebuildsThePublisherAsAScreenStream() throws Exception {
        MainActivity main = startAndCall();
        Session session = main.tokboxManager.getOtSession();
        server.send("ChangePublisherVideoType", true);
        waitFor(() -> session.publishers.size() == 1 && session.publishers.get(0).getPublisherVideoType()
                == PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen, 5000);
        assertEquals(PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen, session.publishers.get(0).getPublisherVideoType());
        assertEquals("ANDROIDSTREAMING_7", session.publishers.get(0).getName());
    }

    @Test
    public void anInvitedDevicePublishesVideoOnlyWhenSwitchedTo() throws Exception {
        MainActivity main = startMain();
        server.sendJson("InviteDeviceToCall", CALL.replace("\"publishVideo\":true", "\"publishVideo\":false"));
        waitFor(() -> main.tokboxManager.getOtSession() != null && !main.tokboxManager.getOtSession().publishers.isEmpty(), 15000);
        PublisherKit publisher = main.tokboxManager.getOtSession().publishers.get(0);
        assertFalse(publisher.getPublishVideo());
        server.send("SwitchPublisher", 8, false);
        waitFor(() -> false, 300);
        assertFalse(publisher.getPublishVideo());
        server.send("SwitchPublisher", 7, false);
        waitFor(publisher::getPublishVideo, 3000);
        assertTrue(publisher.getPublishVideo());
    }
}
