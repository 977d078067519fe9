package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixbevo.remoteeye.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class HubConnectionTest extends AppTest {

    @Test
    public void registersThenKeepsAlive() throws Exception {
        server.replyTo("Holados", "KeepAliveFromServer", "Caracola");
        SharedPreferencesManager saved = new SharedPreferencesManager(org.robolectric.RuntimeEnvironment.getApplication());
        saved.saveDeepLinkReferrer("ref-1");
        saved.saveDeepLinkVolatile("true");
        MainActivity main = startMain();
        StandInServer.HubCall registration = server.awaitHubCall("DeviceConnectedReferrerWithVersion", 0);
        assertNotNull(registration);
        assertEquals(6, registration.arguments.size());
        assertEquals(DeviceInformation.INSTANCE.getUidParams(), registration.arguments.get(0).getAsString());
        assertEquals("ref-1", registration.arguments.get(3).getAsString());
        assertEquals("true", registration.arguments.get(4).getAsString());
        waitFor(() -> "False".equals(saved.retrieveDeeplinkVolatile()), 5000);
        assertEquals("", saved.retrieveDeeplinkReferrer());
        TextView status = main.findViewById(R.id.statusText);
        waitFor(() -> main.getString(R.string.connected).contentEquals(status.getText()), 5000);
        assertEquals(main.getString(R.string.connected), status.getText().toString());

        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(server.awaitHubCall("Holados", 5000));
    }

    private long registrations() {
        return server.hubCalls.stream().filter(c -> c.method.equals("DeviceConnectedReferrerWithVersion")).count();
    }

    @Test
    public void hubClosedShowsDisconnectedThenReconnects() throws Exception {
        MainActivity main = startMain();
        long registered = registrations();
        TextView status = main.findViewById(R.id.statusText);
        java.util.List<String> shown = new java.util.concurrent.CopyOnWriteArrayList<>();
        status.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(android.text.Editable s) { shown.add(s.toString()); }
        });
        server.closeHubConnections();
        waitFor(() -> registrations() > registered, 10000);
        assertTrue(registrations() > registered);
        waitFor(() -> main.getString(R.string.connected).contentEquals(status.getText()), 5000);
        assertTrue(shown.contains(main.getString(R.string.disconnected)));
        assertEquals(main.getString(R.string.connected), status.getText().toString());
    }

    @Test
    public void unansweredKeepAliveShowsDisconnectedAndReconnects() throws Exception {
        MainActivity main = startMain();
        TextView status = main.findViewById(R.id.statusText);
        waitFor(() -> main.getString(R.string.connected).contentEquals(status.getText()), 5000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(server.awaitHubCall("Holados", 5000));
        long registered = registrations();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.noConnectedToServer), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNotNull(server.awaitHubCall("DeviceConnectedReferrerWithVersion", (int) registered, 10000));
    }

    @Test
    public void batteryLevelIsReportedWhenItsBucketChanges() throws Exception {
        MainActivity main = startMain();
        for (int level : new int[]{90, 88, 50}) {
            main.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
            waitFor(() -> false, 200);
        }
        waitFor(() -> server.hubCalls.stream().filter(c -> c.method.equals("BatteryStatus")).count() == 2, 3000);
        assertEquals(90, server.awaitHubCall("BatteryStatus", 0, 0).arguments.get(1).getAsInt());
        assertEquals(50, server.awaitHubCall("BatteryStatus", 1, 0).arguments.get(1).getAsInt());
    }
}
