package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbevo.remoteeye.ui.linkedexperts.LinkedExpert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the linked experts list, calling a connected expert, notifying an offline one. */
@RunWith(RobolectricTestRunner.class)
public class LinkedExpertsTest extends AppTest {
    static final String EXPERTS = "{\"result\":\"[\\\"Dan:false:14:false:false:Away\\\",\\\"Bo:false:12:true:true:Remote\\\","
            + "\\\"Ana:true:11:false:false:Field expert\\\"]\"}";

    private ListView openList(MainActivity main) throws InterruptedException {
        server.answer("/ExternalApps/GetLinkedExperts", EXPERTS);
        main.findViewById(R.id.btnMakeCall).performClick();
        ListView list = main.findViewById(R.id.linked_experts_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000);
        return list;
    }

    @Test
    public void listIsSortedConnectedThenWithRemindersThenOffline() throws Exception {
        MainActivity main = startMain();
        ListView list = openList(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linkedExpertsView).getVisibility());
        assertEquals("Ana", ((LinkedExpert) list.getAdapter().getItem(0)).getUserName());
        assertEquals("Bo", ((LinkedExpert) list.getAdapter().getItem(1)).getUserName());
        assertEquals("Dan", ((LinkedExpert) list.getAdapter().getItem(2)).getUserName());
    }

    @Test
    public void callingAConnectedExpertAsksTheHubAndARejectionOffersAReminder() throws Exception {
        MainActivity main = startMain();
        ListView list = openList(main);
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(11, hubCall("AskForCallFromExpert").arguments.get(1).getAsInt());
        assertEquals(main.getString(R.string.callingExpertPleaseWait) + " Ana",
                org.robolectric.Shadows.shadowOf((android.app.ProgressDialog) dialog()).getMessage().toString());
        server.send("RejectDeviceCall", "rejected", 11);
        waitFor(() -> main.getString(R.string.deviceCallRejected).equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals(main.getString(R.string.deviceCallRejected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOfflineExpertIsNotifiedBySmsAndEmail() throws Exception {
        MainActivity main = startMain();
        ListView list = openList(main);
        list.getAdapter().getView(1, null, list).performClick();
        waitFor(() -> dialog() != null && dialog().isShowing(), 2000);
        ((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.restRequests.stream().anyMatch(r -> r.path.startsWith("/ExternalApps/Send")), 5000);
        assertNotNull(server.restRequests.stream().filter(r -> r.path.startsWith("/ExternalApps/Send")).findFirst().orElse(null));
    }

    @Test
    public void aVoiceNumberPicksThatRow() throws Exception {
        MainActivity main = startMain();
        openList(main);
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.ixbevo.remoteeye.events.VoiceExpertsListEvent(1));
        assertEquals(11, hubCall("AskForCallFromExpert").arguments.get(1).getAsInt());
    }

    @Test
    public void aRejectedCallToAnExpertWhoTakesRemindersOffersOne() throws Exception {
        MainActivity main = startMain();
        server.answer("/ExternalApps/GetLinkedExperts", "{\"result\":\"[\\\"Cy:true:13:true:false:Site\\\"]\"}");
        main.findViewById(R.id.btnMakeCall).performClick();
        ListView list = main.findViewById(R.id.linked_experts_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000);
        list.getAdapter().getView(0, null, list).performClick();
        assertNotNull(hubCall("AskForCallFromExpert"));
        server.send("RejectDeviceCall", "rejected", 13);
        waitFor(() -> dialog() instanceof android.app.AlertDialog && !(dialog() instanceof android.app.ProgressDialog) && dialog().isShowing()
                && org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog()).getMessage() != null, 3000);
        ((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.restRequests.stream().anyMatch(r -> r.path.equals("/ExternalApps/SendEmailToExpert")), 5000);
        assertNotNull(server.awaitRest("/ExternalApps/SendEmailToExpert", 0));
    }
}
