package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Job 7: chat to the expert, unlink the device, invite a guest expert. */
@RunWith(RobolectricTestRunner.class)
public class ChatUnlinkGuestTest extends AppTest {

    private static String message() {
        return Shadows.shadowOf((AlertDialog) dialog()).getMessage().toString();
    }

    @Test
    public void chatSendsTheTextAndShowsTheNoticeOnceTheServerConfirms() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.btnChatLayout).performClick();
        dialog().findViewById(R.id.btnSendChat).performClick();
        waitFor(() -> false, 300);
        assertFalse(server.hubCalls.stream().anyMatch(c -> c.method.equals("SendTextMessage")));
        ((EditText) dialog().findViewById(R.id.etChat)).setText("Hello expert");
        dialog().findViewById(R.id.btnSendChat).performClick();
        assertEquals("Hello expert", hubCall("SendTextMessage").arguments.get(1).getAsString());
        waitFor(() -> main.getString(R.string.messageSentOk).equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals(main.getString(R.string.messageSentOk), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlinkAsksSendsAndReportsAFailure() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.btnUnlink).performClick();
        assertEquals(main.getString(R.string.unlink_dialog_confirmation_message), message());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(hubCall("Unlinkdevice"));
        server.send("DeviceUnlinkedNoOk");
        waitFor(() -> dialog() instanceof AlertDialog && main.getString(R.string.unlink_dialog_fail_title)
                .equals(Shadows.shadowOf((AlertDialog) dialog()).getTitle()), 3000);
        assertEquals(main.getString(R.string.unlink_dialog_fail_message, DeviceInformation.INSTANCE.getUidParams()), message());
    }

    @Test
    public void guestInvitationChecksTheEmailSendsItAndShowsTheReply() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.btnInverterLayout).performClick();
        dialog().findViewById(R.id.btnEmail).performClick();
        EditText email = dialog().findViewById(R.id.etEmail);
        email.setText("not-an-email");
        dialog().findViewById(R.id.btnSendEmail).performClick();
        assertEquals(main.getString(R.string.invalid_email), message());
        dialog().dismiss();

        email.setText("expert@example.com");
        ((android.view.View) email.getParent()).findViewById(R.id.btnSendEmail).performClick();
        server.answer("/PartnerAccount/InviteInverted", "{\"result\":\"SENDEMAILOK\"}");
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.restRequests.stream().anyMatch(r -> r.path.equals("/PartnerAccount/InviteInverted")), 5000);
        assertEquals("{\"uidApi\":\"" + DeviceInformation.INSTANCE.getUidParams() + "\",\"userName\":\"expert@example.com\"}",
                server.awaitRest("/PartnerAccount/InviteInverted", 0).body);
        waitFor(() -> main.getString(R.string.inverted_email_sent_ok).equals(
                dialog() instanceof AlertDialog && Shadows.shadowOf((AlertDialog) dialog()).getMessage() != null ? message() : ""), 5000);
        assertEquals(main.getString(R.string.inverted_email_sent_ok), message());

        // A reply that is not JSON still ends the wait.
        server.answer("/PartnerAccount/ConnectWithGuestCode", "Service Unavailable");
        main.findViewById(R.id.btnInverterLayout).performClick();
        dialog().findViewById(R.id.btnShortCode).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog() instanceof ProgressDialog && !dialog().isShowing(), 5000);
        assertNotNull(server.awaitRest("/PartnerAccount/ConnectWithGuestCode", 0));
        assertTrue(dialog() instanceof ProgressDialog);
        assertFalse(dialog().isShowing());
    }
}
