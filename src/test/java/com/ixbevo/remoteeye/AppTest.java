package com.ixbevo.remoteeye;

import com.ixbevo.remoteeye.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Tests run the app against the stand-in server on loopback, which the server setting points at. */
public abstract class AppTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The event bus is a process-wide singleton that Robolectric does not reset: each test
        // starts the app on a fresh one, so no part of an earlier test's app still listens.
        ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        server = new StandInServer();
        System.setProperty(ServerAddress.PROPERTY, server.url());
        io.branch.referral.Branch.setAPIUrl(server.url() + "/branch/");
        DeviceStandIn.install(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(ServerAddress.PROPERTY);
        server.close();
        // The hub client retries 1.5 s after a close and reports to the main thread: that report
        // is run here, in this test, and not in the next one.
        Thread.sleep(1700);
        ShadowLooper.idleMainLooper();
        // So are the inactivity timer's countdown and limits.
        ReflectionHelpers.setStaticField(com.ixbevo.remoteeye.timers.InactivityTimer.class, "handler", null);
        ReflectionHelpers.setStaticField(com.ixbevo.remoteeye.timers.InactivityTimer.class, "MAX_INACIVITY_TIME", 30 * 60000L);
        ReflectionHelpers.setStaticField(com.ixbevo.remoteeye.timers.InactivityTimer.class, "FIRST_WARNING_TIME", 5 * 60000L);
        // The process lifecycle's owner and androidx.startup are process-wide too: the next test's
        // app starts them anew.
        ReflectionHelpers.setStaticField(androidx.startup.AppInitializer.class, "sInstance", null);
        androidx.lifecycle.LifecycleOwner process = androidx.lifecycle.ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "registry", new androidx.lifecycle.LifecycleRegistry(process));
        for (String counter : new String[]{"startedCounter", "resumedCounter"}) ReflectionHelpers.setField(process, counter, 0);
        for (String sent : new String[]{"pauseSent", "stopSent"}) ReflectionHelpers.setField(process, sent, true);
    }

    /** Runs the main looper until the condition holds or the time is up. */
    protected static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** What starts, recreates and destroys the main screen that startMain opens. */
    protected org.robolectric.android.controller.ActivityController<MainActivity> mainScreen;

    /** The app's main screen, registered with the hub. */
    protected MainActivity startMain() throws InterruptedException {
        mainScreen = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        waitFor(() -> server.hubCalls.stream().anyMatch(c -> c.method.equals("DeviceConnectedReferrerWithVersion")), 10000);
        return main;
    }

    /** Runs the app until the device has invoked that hub method; its first such call. */
    protected StandInServer.HubCall hubCall(String method) throws InterruptedException {
        waitFor(() -> server.hubCalls.stream().anyMatch(c -> c.method.equals(method)), 5000);
        return server.awaitHubCall(method, 0, 0);
    }

    /** The dialog showing last. */
    protected static android.app.Dialog dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }
}
