/*
 * Singleton that turns head motion into one angle in degrees and passes it to registered
 * IMUListeners. Callers must run with(context).build() before the first getInstance(), because the
 * constructor copies the tracker, transform and source type from the static builder. build()
 * chooses the source: the game rotation vector sensor through Orientation (type 0) when present,
 * otherwise a HeadTracker polled on a scheduled task (type 1). onResume starts the chosen source
 * and onPause stops it.
 */
package com.qualerix.glass.imusdk.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.qualerix.glass.imusdk.core.sensors.HeadTracker;
import com.qualerix.glass.imusdk.core.sensors.Orientation;
import com.qualerix.glass.imusdk.core.utils.ThreadPoolHelper;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class IMUManager implements Orientation.Listener {

    /**
     * single instance
     */
    private static final class Holder {
        /**
         * The JVM initializes this holder on the first getInstance() call, so the manager is
         * created lazily and only once.
         */
        private static final IMUManager INSTANCE = new IMUManager();
    }

    /**
     * construction will not be available
     */
    private IMUManager() {
        // Reads the static builder, so with() must have run first; a later with().build() does not
        // change an instance that already exists.
        mHeadTracker = IMUManager.mBuilder.mHeadTracker;
        mHeadTransform = IMUManager.mBuilder.mHeadTransform;
        mIMUType = IMUManager.mBuilder.mIMUType;
        mListenerList = new ArrayList<>();
    }

    /**
     * Most recent builder created by with(); only the constructor reads it.
     */
    private static IMUManager.Builder mBuilder;

    private Future mIntervalFuture;
    /**
     * Reused buffer that the type-1 polling task fills with Euler angles in radians.
     */
    private float[] mEulerAngles = new float[3];
    private HeadTracker mHeadTracker;
    private HeadTransform mHeadTransform;
    /**
     * Period passed to startScheduleTask for the type-1 polling task.
     */
    private int mIntervalTime = 50;
    private ArrayList<IMUListener> mListenerList;
    //头部朝向的初始化中心点
    private IMUManager.DIRECTION mDirection = IMUManager.DIRECTION.CENTER;
    //头部朝向可设置的中心点
    public enum DIRECTION {
        LEFT,CENTER,RIGHT
    }
    //朝向和角度的对应
    private int currentCenterAngel = 360;

    // 0: system rotation sensor, 1: head tracker driven by the gyroscope
    private int mIMUType;

    //singleton
    public static IMUManager getInstance() {
        return IMUManager.Holder.INSTANCE;
    }

    public static IMUManager.Builder with(Context context) {
        // Each call replaces the static builder, so only the last one can reach the constructor.
        IMUManager.mBuilder = new IMUManager.Builder();
        IMUManager.mBuilder.setContext(context);
        return IMUManager.mBuilder;
    }

    public static class Builder {
        private HeadTracker mHeadTracker;
        private HeadTransform mHeadTransform;
        private int mIMUType;
        private Context context;

        public IMUManager.Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public void build() {
            // 判断系统环境选择适当的sensor检测方法
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor =  sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
            // With the game rotation vector sensor present, Orientation does the tracking and no
            // HeadTracker is created, so mHeadTracker stays null for type 0.
            if (sensor != null) {
                mIMUType = 0;

                Orientation.getInstance().initialize(context);
            } else {
                mIMUType = 1;
                mHeadTracker = HeadTracker.createFromContext(context);
                mHeadTransform = new HeadTransform();
            }
            // Forces the singleton to be created now, so that it copies this builder's values.
            IMUManager.getInstance();
        }
    }

    public void onPause() {
        // Type 0 unregisters from Orientation; type 1 stops the tracker and shuts down the
        // scheduled polling task.
        if (mIMUType == 0) {
            Orientation.getInstance().stopListening();
            Orientation.getInstance().removeListener(this);
        } else {
            mHeadTracker.stopTracking();
            ThreadPoolHelper.getInstance().shutDownScheduledTask();
        }
    }

    public void onResume() {
        onResume(DIRECTION.CENTER);
    }

    public void onResume(DIRECTION direction) {
        if (mIMUType == 0) {
            Orientation.getInstance().addListener(this);
            Orientation.getInstance().startListening();

            // The direction only affects the type-0 path; type-1 angles ignore it.
            mDirection = direction;
            switch (mDirection){
                case LEFT:
                    currentCenterAngel = 340;
                    break;
                case CENTER:
                    currentCenterAngel = 360;
                    break;
                case RIGHT:
                    currentCenterAngel = 380;
                    break;
                default:
                    break;
            }
        } else {
            mHeadTracker.startTracking();
            // The task starts after an initial delay of 0 and then repeats every mIntervalTime.
            mIntervalFuture = ThreadPoolHelper.getInstance().startScheduleTask(new Runnable() {
                @Override
                public void run() {
                    // Copies the latest head view matrix into the transform, then extracts its
                    // Euler angles into mEulerAngles.
                    mHeadTracker.getLastHeadView(mHeadTransform.getHeadView(), 0);
                    mHeadTransform.getEulerAngles(mEulerAngles, 0);
                    if (mListenerList != null) {
                        // Converts angle index 1 to degrees and wraps it into [0, 360); for
                        // example, -0.5 rad ≈ -28.65° gives 331.35, and 30° gives 390 % 360 = 30.
                        float angle = (float) (Math.toDegrees(mEulerAngles[1]) + 360) % 360;
                        // Locks the same monitor as addListener and removeListener, so the list
                        // cannot change while this loop runs.
                        synchronized (mListenerList) {
                            for (int i = 0; i < mListenerList.size(); i++) {
                                if (mListenerList.get(i) != null) {
                                    mListenerList.get(i).onSensor(angle);
                                }
                            }
                        }
                    }
                }
            }, 0, mIntervalTime);
        }
    }

    /**
     * Chainable form of addListener.
     */
    public IMUManager setListener(IMUListener listener) {
        addListener(listener);
        return this;
    }

    /**
     * A listener already present by identity is ignored; a null can be added, and the dispatch
     * loops skip null entries.
     */
    public void addListener(IMUListener listener) {
        synchronized (mListenerList) {
            for (int i = 0; i < mListenerList.size(); i++) {
                if (mListenerList.get(i) == listener) {
                    return;
                }
            }
            mListenerList.add(listener);
        }
    }

    /**
     * Removes only the first identity match; a listener that is not registered is a no-op.
     */
    public void removeListener(IMUListener listener) {
        synchronized (mListenerList) {
            for (int i = 0; i < mListenerList.size(); i++) {
                if (mListenerList.get(i) == listener) {
                    mListenerList.remove(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onOrientationChanged(float azimuth, float pitch, float roll) {
        // Shifts roll by the centre offset; for example, roll -30 gives 330 with CENTER, 310 with
        // LEFT, and 350 with RIGHT.
        float angle = (roll + currentCenterAngel) % 360;
        if (mListenerList != null) {
            for (int i = 0; i < mListenerList.size(); i++) {
                if (mListenerList.get(i) != null) {
                    mListenerList.get(i).onSensor(angle);
                }
            }
        }
    }
}
