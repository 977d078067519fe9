package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixbevo.remoteeye.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    private static DialogFragment termsDialog(SplashActivity splash) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) return (DialogFragment) f;
        }
        return null;
    }

    @Test
    public void termsAcceptedOpenMainScreenAndAreNotAskedAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment dialog = termsDialog(splash);
        assertNotNull(dialog);
        dialog.requireView().findViewById(R.id.btnAccept).performClick();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("v1.0", ((TextView) main.findViewById(R.id.versionInfo)).getText().toString());

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(termsDialog(second));
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectingTheTermsClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        termsDialog(splash).requireView().findViewById(R.id.btnReject).performClick();
        assertTrue(splash.isFinishing());
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theMainScreenLeavesTheEventBusWhenItIsDestroyed() throws Exception {
        startMain();
        mainScreen.pause().stop().destroy();
        java.util.Map<Object, ?> subscribers = org.robolectric.util.ReflectionHelpers.getField(org.greenrobot.eventbus.EventBus.getDefault(), "typesBySubscriber");
        // Only the process-wide inactivity timer stays; it takes the next main screen.
        assertEquals(java.util.Collections.singleton(com.ixbevo.remoteeye.timers.InactivityTimer.INSTANCE), subscribers.keySet());
    }

    @Test
    public void theTermsStillAnswerAfterTheScreenIsRecreated() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            f.requireView().findViewById(R.id.btnReject).performClick();
        }
        assertTrue(splash.isFinishing());
    }
}
