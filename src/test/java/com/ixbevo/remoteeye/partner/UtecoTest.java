package com.ixbevo.remoteeye.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;

import com.ixbevo.remoteeye.AppTest;
import com.ixbevo.remoteeye.MainActivity;
import com.ixbevo.remoteeye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The uteco partner build (-Dcompany.res=src/partner/uteco/res): no button to call a linked expert. */
@RunWith(RobolectricTestRunner.class)
public class UtecoTest extends AppTest {

    @Test
    public void theMainScreenHasNoLinkedExpertButton() throws Exception {
        MainActivity main = startMain();
        assertEquals("uteco", main.getString(R.string.company_name));
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.btnMakeCall).getVisibility());
    }
}
