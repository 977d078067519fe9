/*
 * Holds process-wide state for the app: a static handle to itself, one Volley request queue and a
 * flag for whether the whole process is in the background. onCreate sets up Branch, builds the
 * queue, registers with ProcessLifecycleOwner, and runs VoiceInstruction.init only when
 * DeviceInformation reports a Qualerix device. Process start and stop are rebroadcast on the
 * default EventBus as OnAppForeground and OnAppBackground.
 */
package com.ixbevo.remoteeye;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.RequestQueue;
import com.qualerix.glass.instruct.VoiceInstruction;
import com.ixbevo.remoteeye.events.OnAppBackground;
import com.ixbevo.remoteeye.events.OnAppForeground;

import io.branch.referral.Branch;

import org.greenrobot.eventbus.EventBus;

/**
 * An application instance is created before any activity or fragment is created
 */

public class BaseApplication extends Application implements LifecycleObserver {

    /**
     * Assigned in the constructor, so getInstance returns null only until the platform has
     * constructed the Application.
     */
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Boxed, so it stays null until the first ON_START or ON_STOP; appIsOnBackground treats that
     * null as false.
     */
    private Boolean appOnBackground;

    public BaseApplication(){
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Branch logging for debugging
        Branch.enableLogging();

        // Branch object initialization
        Branch.getAutoInstance(this);

        Branch.getInstance().disableTracking( false );

        mRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        // Observing ProcessLifecycleOwner makes the two handlers below fire for the process as a
        // whole, not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Voice instructions are set up only on Qualerix devices.
        if (DeviceInformation.INSTANCE.isQualerix()){
            VoiceInstruction.init(this);
        }
    }

    /**
     * Global request queue for Volley
     */
    private RequestQueue mRequestQueue;

    /**
     * @return The Volley Request queue
     */
    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        EventBus.getDefault().post( new OnAppBackground() );
        appOnBackground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        EventBus.getDefault().post( new OnAppForeground() );
        appOnBackground = false;
    }

    public boolean appIsOnBackground() {
        return Boolean.TRUE.equals(appOnBackground);
    }

}
