package com.ixbevo.remoteeye.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixbevo.remoteeye.AppTest;
import com.ixbevo.remoteeye.MainActivity;
import com.ixbevo.remoteeye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The occhioremoto partner build (-Dcompany.res=src/partner/occhioremoto/res): no self-update. */
@RunWith(RobolectricTestRunner.class)
public class OcchioRemotoTest extends AppTest {

    @Test
    public void theAppNeverChecksForUpdates() throws Exception {
        MainActivity main = startMain();
        assertEquals("occhioremoto", main.getString(R.string.company_name));
        waitFor(() -> false, 1000);
        assertTrue(server.restRequests.stream().noneMatch(request -> request.path.contains("update.json")));
    }
}
