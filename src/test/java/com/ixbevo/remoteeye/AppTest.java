package com.ixbevo.remoteeye;

import com.ixbevo.remoteeye.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Tests run the app against the stand-in server on loopback, which the server setting points at. */
public abstract class AppTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The event bus is a process-wide singleton that Robolectric does not reset: each test
        // starts the app on a fresh one, so no part of an earlier test's app still listens.
        org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        server = new StandInServer();
        System.setProperty(ServerAddress.PROPERTY, server.url());
        io.branch.referral.Branch.setAPIUrl(server.url() + "/branch/");
        DeviceStandIn.addCameras(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(ServerAddress.PROPERTY);
        server.close();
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
}
