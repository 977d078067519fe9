/*
 * Runs a keep-alive loop that reschedules itself on a Handler and decides each tick whether the
 * hub answered since the previous tick. Replies arrive as KeepAliveEvent on the main thread and
 * set a flag. Each run updates the main activity's connection logo, sends a greeting when the hub
 * is connected, clears the flag and posts itself again. Run does nothing until setHub supplies a
 * hub, and destroy stops the loop.
 */
package com.ixbevo.remoteeye.timers;

import android.os.Handler;

import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionState;
import com.ixbevo.remoteeye.DeviceInformation;
import com.ixbevo.remoteeye.ErrorMessages;
import com.ixbevo.remoteeye.Log;
import com.ixbevo.remoteeye.MainActivity;
import com.ixbevo.remoteeye.events.KeepAliveEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeepAliveHub implements Runnable {

    private HubConnection hub;
    public boolean keepAliveResponseReceived;
    private final Handler handler;
    private boolean firstIteration = true;
    /**
     * The restart check comes before the increment, so a restart happens on the seventh failed
     * tick in a row, with the counter at 6.
     */
    private final int   RECONNECTIONS_BEFORE_RESTART = 6;
    private int         currentReconnections         = 0;

    private MainActivity mainActivity;


    public KeepAliveHub(Handler handler) {
        this.handler  = handler;
        EventBus.getDefault().register(this);
    }

    public void setHub(HubConnection hub, MainActivity mainActivity) {
        this.hub  = hub;
        this.mainActivity = mainActivity;

        // Removing any pending run first keeps a single loop alive when setHub is called again;
        // the first tick comes 10 seconds later.
        this.handler.removeCallbacks(this);
        this.handler.postDelayed(this, 10000);
    }

    @Override
    public void run() {
        if (hub == null){
            return;
        }

        // No greeting has been sent before the first tick, so the flag is seeded from the current
        // connection state instead.
        if (firstIteration){
            firstIteration = false;
            keepAliveResponseReceived = hub.getConnectionState().equals(HubConnectionState.CONNECTED);
        }

        int timeout;

        Log.INSTANCE.i("KeepAlive", "connection state: "+ hub.getConnectionState());

        if (keepAliveResponseReceived) {
            Log.INSTANCE.i("KeepAlive","temporizador, está conectado");
            this.mainActivity.connectionStateLogo.setConnected();
            timeout = 10000;
            this.currentReconnections = 0;
        } else {
            Log.INSTANCE.i("KeepAlive","temporizador, desconectado");
            this.mainActivity.connectionStateLogo.setDisconnected();
            ErrorMessages.noConnectedToServer(mainActivity);
            timeout = 5000;

            if (this.currentReconnections >= RECONNECTIONS_BEFORE_RESTART) {
                Log.INSTANCE.i("Keepalive", "restart activity");
                this.currentReconnections = 0;
                // While streaming, the activity is not recreated; the counter restarts from 0 and
                // rises to 1 below.
                if (!this.mainActivity.isStreaming()) {
                    destroy();
                    mainActivity.recreate();
                    mainActivity = null;
                    return;
                }
            }

            this.currentReconnections++;
            mainActivity.initWebSocketConnection();
        }

        if (hub.getConnectionState() == HubConnectionState.CONNECTED) {
            Log.INSTANCE.i("keeypalive", "Enviado HOLA");
            hub.invoke(String.class, "Holados", DeviceInformation.INSTANCE.getUID());
        }

        // Clearing the flag after sending means only an event arriving before the next tick marks
        // that tick as connected.
        keepAliveResponseReceived = false;
        handler.postDelayed(this, timeout);
    }

    public void destroy(){
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(this);
        // Resetting this makes a later run seed the flag from the connection state again.
        firstIteration = true;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KeepAliveEvent event) {
        Log.INSTANCE.i("KeepAlive","caracola");
        keepAliveResponseReceived = true;
    }
}
