/*
 * Shows a waiting dialog while an outgoing expert call is pending and ends it on acceptance,
 * rejection, a 15-second timeout or key code 4. activateTimer stores the expert id, shows the
 * dialog and schedules the timer on a Handler. When the timer fires it calls deactivateTimer with
 * timeout true, which posts TimeoutDeviceCallEvent; a false timeout posts
 * DeviceCallRejected_timersCleanedEvent instead. Any CallEvent closes the dialog, and an OnDestroy
 * event unregisters it from the bus.
 */
package com.ixbevo.remoteeye.ui.linkedexperts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ixbevo.remoteeye.Log;
import com.ixbevo.remoteeye.R;
import com.ixbevo.remoteeye.events.OnDestroy;
import com.ixbevo.remoteeye.events.call.CallEvent;
import com.ixbevo.remoteeye.events.call.DeviceCallRejected_timersCleanedEvent;
import com.ixbevo.remoteeye.events.call.TimeoutDeviceCallEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteCallTimer {

    private final String TAG = "linkedExpertsCall";
    private Context context;
    private Resources resources;

    /**
     * Timeout in milliseconds: 15000 ms is 15 seconds.
     */
    private final int TIMEOUT = 15000;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object.
     */
    private final Handler handler = new Handler();
    private final ProgressDialog progressDialog;
    private Runnable timer;

    /**
     * Id of the pending call, reset to 0 by deactivate. deactivateTimer acts only when the id
     * matches, so a repeated event for the same call is ignored.
     */
    private int expertId;

    RemoteCallTimer(Context context) {
        this.context = context;
        resources = context.getResources();

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        // Returns true, so every key is consumed while the dialog shows. Releasing key code 4 ends
        // the wait without a toast or event.
        progressDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == 4 && keyEvent.getAction() == KeyEvent.ACTION_UP) {
               deactivate();
            }
            return true;
        });

        // Reads the expertId field when it runs, not when it is created.
        timer = () -> deactivateTimer(expertId,true);

        EventBus.getDefault().register(this);
    }

    /**
     * Any dialog already showing is dismissed and pending callbacks are removed before
     * rescheduling, so only the newest call can time out.
     */
    void activateTimer(int expert, String expertName) {
        expertId = expert;

        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        String message = resources.getString(R.string.callingExpertPleaseWait) + " " +  expertName;
        progressDialog.setMessage(message);
        progressDialog.show();
        handler.removeCallbacks(timer);
        handler.postDelayed(timer, TIMEOUT);
    }
    /**
     * Example: with a call pending to expert 7, a rejection for 9 is ignored. A rejection for 7
     * clears state, so a second one for 7 finds expertId 0 and does nothing.
     */
    void deactivateTimer(int expert, boolean timeout) {
        Log.INSTANCE.d(TAG,"desactivate time with my expert id: "+expertId+" and reveived expertId: "+expert);
        if(expertId == expert) {
            deactivate();
            if(timeout) {
                Log.INSTANCE.d(TAG,"Timeout message sent");
                Toast.makeText(context, resources.getString(R.string.deviceCallTimeOut), Toast.LENGTH_SHORT).show();

                EventBus.getDefault().post(new TimeoutDeviceCallEvent(expert));
            }
            else {
                Log.INSTANCE.d(TAG,"Rejected call message sent");
                Toast.makeText(context, resources.getString(R.string.deviceCallRejected), Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new DeviceCallRejected_timersCleanedEvent(expert));
            }
        }
    }

    private void deactivate() {
        expertId = 0;
        handler.removeCallbacks(timer);
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallEvent event) {
        // The accepted toast appears only if a call was waiting, but cleanup runs for every
        // CallEvent.
        if(progressDialog.isShowing()) {
            Toast.makeText(context, resources.getString(R.string.deviceCallAccepted), Toast.LENGTH_SHORT).show();
        }
        deactivate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OnDestroy event) {
        EventBus.getDefault().unregister(this);
    }
}
