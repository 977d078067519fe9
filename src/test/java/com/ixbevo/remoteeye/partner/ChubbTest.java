package com.ixbevo.remoteeye.partner;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ixbevo.remoteeye.AppTest;
import com.ixbevo.remoteeye.MainActivity;
import com.ixbevo.remoteeye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chubb partner build (company_name "chubb", built with -Dcompany.res=src/partner/chubb/res):
 * connected experts are called one after another.
 */
@RunWith(RobolectricTestRunner.class)
public class ChubbTest extends AppTest {

    @Test
    public void aRejectedCallGoesOnToTheNextConnectedExpert() throws Exception {
        MainActivity main = startMain();
        assertEquals("chubb", main.getString(R.string.company_name));
        server.answer("/ExternalApps/GetLinkedExperts",
                "{\"result\":\"[\\\"Ana:true:11:false:false:Field\\\",\\\"Eve:true:15:false:false:Plant\\\"]\"}");
        main.findViewById(R.id.btnMakeCall).performClick();
        ListView list = main.findViewById(R.id.linked_experts_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000);
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(11, hubCall("AskForCallFromExpert").arguments.get(1).getAsInt());
        server.send("RejectDeviceCall", "rejected", 11);
        waitFor(() -> server.hubCalls.stream().filter(c -> c.method.equals("AskForCallFromExpert")).count() == 2, 5000);
        assertEquals(15, server.awaitHubCall("AskForCallFromExpert", 1, 0).arguments.get(1).getAsInt());
    }
}
