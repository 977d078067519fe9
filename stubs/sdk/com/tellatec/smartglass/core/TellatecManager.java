// Stand-in for the Tellatec smart-glass SDK's manager (a headset and its service are a device, not
// served). No headset service runs on this host, so binding finds none: no headset ever connects
// and the listener is never called.
package com.tellatec.smartglass.core;

import android.app.Activity;
import android.os.Handler;

public class TellatecManager {
    /** Told when a headset connects to or disconnects from the phone. */
    public interface HeadsetListener {
        void onHeadsetConnected(Headset headset);
        void onHeadsetDisconnected(Headset headset);
    }

    private static final TellatecManager instance = new TellatecManager();

    public static TellatecManager getInstance() {
        return instance;
    }

    public void bind(HeadsetListener listener, Activity activity, Handler handler) {
    }
}
