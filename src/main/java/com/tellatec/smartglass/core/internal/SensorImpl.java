/*
 * Represents one sensor on a headset. It keeps one registration per listener and, after every
 * register or unregister, sends the headset the lowest rate any listener asked for. Incoming
 * SENSOR_DATA events become a float array that is posted to each listener's own Handler. The
 * listener map is guarded by this object's monitor, while the headset call in setup runs outside
 * that lock.
 */
package com.tellatec.smartglass.core.internal;

import android.os.Handler;

import com.tellatec.smartglass.core.Sensor;
import com.tellatec.smartglass.core.SensorEvent;
import com.tellatec.smartglass.core.SensorEventListener;
import com.tellatec.smartglass.core.internal.protocol.Bag;
import com.tellatec.smartglass.core.internal.protocol.ClientEvent;
import com.tellatec.smartglass.core.internal.protocol.ServiceAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SensorImpl extends Sensor {
    private final HeadsetImpl mHeadset;
    private final int mId, mType;
    /**
     * Keyed by listener, so registering the same listener again replaces its handler and rate
     * instead of adding a second entry.
     */
    private final Map<SensorEventListener, Registration> mListeners;

    SensorImpl(HeadsetImpl headset, Bag bag) {
        Integer id = bag.get(Bag.Key.SENSOR_ID);
        Integer type = bag.get(Bag.Key.SENSOR_TYPE);
        // Both values are required; they are unboxed into the int fields below.
        if (id == null)
            throw new NullPointerException("Missing SENSOR_ID");
        if (type == null)
            throw new NullPointerException("Missing SENSOR_TYPE");
        mHeadset = headset;
        mId = id;
        mType = type;
        mListeners = new HashMap<>();
    }

    /**
     * Returns the smallest rateUs among registrations, or 0 when none remain; e.g. rates 20000 and
     * 5000 give 5000. Using 0 as "not yet set" works because registerListener rejects rates of 0
     * or less.
     */
    private synchronized int getMinimumRate() {
        int rate = 0;
        for (Registration listener : mListeners.values())
            if (rate == 0 || rate > listener.rateUs)
                rate = listener.rateUs;
        return rate;
    }

    /**
     * Sends the sensor id with the current minimum rate, which is 0 once the last listener is
     * gone, and returns true unless the headset answers with an error.
     */
    private boolean setup() {
        Bag request = new Bag();
        request.put(Bag.Key.SENSOR_ID, getId());
        request.put(Bag.Key.SENSOR_RATE, getMinimumRate());
        return !mHeadset.execute(ServiceAction.SENSOR_SETUP, request).isError();
    }


    //##########################################################################
    // Sensor interface
    //

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public boolean registerListener(SensorEventListener listener, int rateUs, Handler handler) {
        // A positive rate is required because getMinimumRate treats 0 as "no listener".
        if (rateUs <= 0)
            throw new IllegalArgumentException("rateUs must be strictly positive");
        // Handler() binds to the calling thread's Looper, so a call from a thread without a Looper
        // fails here.
        if (handler == null)
            handler = new Handler();
        synchronized (this) {
            mListeners.put(listener, new Registration(listener, handler, rateUs));
        }
        // The return value reflects only the setup call; the registration stays in the map
        // whatever setup returns.
        return setup();
    }


    @Override
    public void unregisterListener(SensorEventListener listener) {
        synchronized (this) {
            mListeners.remove(listener);
        }
        // Re-sends the minimum rate for the remaining listeners; the setup result is not checked
        // here.
        setup();
    }


    //##########################################################################
    // Library internal functions
    //

    int getId() {
        return mId;
    }

    /**
     * Only SENSOR_DATA is acted on; other events fall through the switch and are ignored.
     */
    void handleEvent(ClientEvent event, Bag bag) {
        switch (event) {
            case SENSOR_DATA: {
                List<Float> list = bag.getAll(Bag.Key.SENSOR_VALUE);
                float[] data = new float[list.size()];
                for (int i = 0; i < data.length; i++)
                    data[i] = list.get(i);
                SensorEvent evt = new EventImpl(data);
                // The lock only keeps the map stable while posting; each listener's callback runs
                // later on its own Handler, outside this lock.
                synchronized (this) {
                    for (Registration listener : mListeners.values())
                        listener.fireEvent(evt);
                }
                break;
            }

        }

    }


    //##########################################################################
    // Helper classes
    //

    private class EventImpl extends SensorEvent {

        EventImpl(float[] values) {
            super(SensorImpl.this, values);
        }

    }

    private static class Registration {
        final SensorEventListener listener;
        final Handler handler;
        final int rateUs;

        private Registration(SensorEventListener listener, Handler handler, int rateUs) {
            this.listener = listener;
            this.handler = handler;
            this.rateUs = rateUs;
        }

        /**
         * Posts rather than calling directly, so onSensorChanged runs on the thread of the handler
         * given at registration.
         */
        private void fireEvent(final SensorEvent event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSensorChanged(event);
                }
            });
        }
    }

}
