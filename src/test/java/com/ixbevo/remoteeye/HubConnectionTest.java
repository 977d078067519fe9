package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixbevo.remoteeye.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HubConnectionTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        System.setProperty(ServerAddress.PROPERTY, server.url());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(ServerAddress.PROPERTY);
        server.close();
    }

    static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void registersThenKeepsAlive() throws Exception {
        server.replyTo("Holados", "KeepAliveFromServer", "Caracola");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInServer.HubCall registration = server.awaitHubCall("DeviceConnectedReferrerWithVersion", 10000);
        assertNotNull(registration);
        assertEquals(6, registration.arguments.size());
        assertEquals(DeviceInformation.INSTANCE.getUidParams(), registration.arguments.get(0).getAsString());
        TextView status = main.findViewById(R.id.statusText);
        waitFor(() -> main.getString(R.string.connected).contentEquals(status.getText()), 5000);
        assertEquals(main.getString(R.string.connected), status.getText().toString());

        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(server.awaitHubCall("Holados", 5000));
    }
}
