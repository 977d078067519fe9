/*
 * Connects the app to a Tellatec headset through the vendor manager and keeps track of the current
 * headset, driven by EventBus events delivered on the main thread. Only on mobile devices does the
 * constructor build the glass event receiver, a background handler thread and a custom audio
 * device, and then register for events. On other devices these fields stay null and nothing is
 * registered. The first resume binds the manager once. Headset connect and disconnect events set
 * or clear the headset and switch the custom audio device flag, and connecting installs that
 * device as the OpenTok audio device. Flashlight and laser calls do nothing while no headset is
 * present.
 */
package com.ixbevo.remoteeye.integrations.tellatec;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import com.tellatec.smartglass.core.Headset;
import com.tellatec.smartglass.core.TellatecManager;
import com.opentok.android.AudioDeviceManager;
import com.ixbevo.remoteeye.DeviceInformation;
import com.ixbevo.remoteeye.events.OnPause;
import com.ixbevo.remoteeye.events.OnResume;
import com.ixbevo.remoteeye.integrations.tellatec.events.OnHeadsetConnected;
import com.ixbevo.remoteeye.integrations.tellatec.events.OnHeadsetDisconnected;
import com.ixbevo.remoteeye.video.CallResolution;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Tellatec {
    /*
     * Number of zoom levels: 4 for HD and FHD calls, 6 for lower resolutions.
     */
    private final static int zoomLevels_HD = 4;
    private final static int zoomLevels_MedLow = 6;
    private TellatecGlassEvents tellatecGlassEvents;
    private HandlerThread threadTellatec;
    private Handler handlerTellatec;
    private Headset headset = null;
    /**
     * Guards against binding the manager more than once. It is never reset, so later resumes
     * return early.
     */
    private boolean binded = false;
    private TellatecCustomAudioDevice customAudioDevice;
    /**
     * Connection state recorded at each pause.
     */
    private boolean tellatecConnectedOnPause = false;

    public Tellatec(Activity applicationContext) {
        if (DeviceInformation.INSTANCE.isMobile()) {
            tellatecGlassEvents = new TellatecGlassEvents(new TellatecText(applicationContext));
            // Tellatec callbacks run on this dedicated thread through handlerTellatec, not on the
            // main thread.
            threadTellatec = new HandlerThread("connectionThread");
            threadTellatec.start();
            handlerTellatec = new Handler(threadTellatec.getLooper());
            customAudioDevice = new TellatecCustomAudioDevice(applicationContext);
            EventBus.getDefault().register(this);
        }
    }

    Headset getHeadset() {
        return headset;
    }

    /**
     * Throws NullPointerException if called while no headset is connected.
     */
    String[] getCameraIdList() {
        return headset.getCameraIdList();
    }

    public boolean tellatecConnected() {
        return DeviceInformation.INSTANCE.isMobile() && headset != null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OnResume event) {
        if (binded) {
            return;
        }
        TellatecManager.getInstance().bind(tellatecGlassEvents, event.getActivity(), handlerTellatec);
        // Set only after bind has been called, so a bind that throws leaves it false and the next
        // resume tries again.
        binded = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OnPause event) {
        tellatecConnectedOnPause = tellatecConnected();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OnHeadsetConnected event) {
        headset = event.getHeadset();
        customAudioDevice.tellatecConnected = true;
        // Call audio goes through the custom device from the first connect onward. Disconnect
        // clears its flag without calling setAudioDevice again.
        AudioDeviceManager.setAudioDevice(customAudioDevice);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OnHeadsetDisconnected event) {
        headset = null;
        customAudioDevice.tellatecConnected = false;
        setFlashlight(false);
        setLaserPointer(false);
    }

    /**
     * HD or FHD gives 4 levels; any other value, including null, gives 6.
     */
    public int getZoomNumberOfLevels(CallResolution resolution) {
        int iZoomMax;
        if (resolution == CallResolution.HD
                || resolution == CallResolution.FHD) {
            iZoomMax = zoomLevels_HD;
        } else {
            iZoomMax = zoomLevels_MedLow;
        }
        return iZoomMax;
    }

    /**
     * Does nothing when no headset is connected; the same check guards setLaserPointer.
     */
    void setFlashlight(boolean enable) {
        if(getHeadset() != null) {
            getHeadset().setTorchMode(enable);
        }
    }

    void setLaserPointer(boolean enable) {
        if(getHeadset() != null) {
            getHeadset().setLaserPointer(enable);
        }
    }
}
