package com.ixbevo.remoteeye.timers;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevo.remoteeye.DeviceInformation;
import com.ixbevo.remoteeye.R;

/**
 * This class controls the connection status logo, which is moved to a random
 * position of the screen periodically.
 */
public class ConnectionStateLogo implements Runnable {

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Delay in milliseconds between position changes.
     */
    private static final int UPDATE_TIME = 10000; // 10 seconds.
    private View rootView;
    private RelativeLayout statusLayout;
    private TextView connectionStatusTextView;
    private Handler handler;
    private TextView lowerReference;
    private TextView startReference;

    /**
     * Class constructor. Initializes all the auxiliary attributes that need a handle
     * of the application view.
     *
     * @param rootView view of the connection status.
     * @param statusLayout Layout which controls the displayed values.
     * @param handler  Handler used to reschedule the position updates.
     */
    public ConnectionStateLogo(View rootView, RelativeLayout statusLayout,
                               Handler handler) {
        this.connectionStatusTextView =
                rootView.findViewById(R.id.statusText);
        this.rootView = rootView;
        this.statusLayout = statusLayout;
        this.handler = handler;
        this.lowerReference = rootView.findViewById(R.id.btnUnlink);
        if (DeviceInformation.INSTANCE.isDorriTixOS()) {
            this.startReference = rootView.findViewById(R.id.txtRemoteRecording);
        } else if (DeviceInformation.INSTANCE.isQualerix()) {
            this.startReference = rootView.findViewById(R.id.txtSeeThroughModePreference);
        } else {
            this.startReference = rootView.findViewById(R.id.btnRemoteRecordingPreference);
        }
    }

    /**
     * Assigns a "Connected" text to the status field.
     */
    public void setConnected() {
        setStatusText(R.string.connected);
    }

    /**
     * Assigns a "Connecting" text to the status field.
     */
    public void setConnecting() {
        setStatusText(R.string.connecting);
    }

    /**
     * Assigns a "Disconnected" text to the status field.
     */
    public void setDisconnected() {
        setStatusText(R.string.disconnected);
    }

    /**
     * Assigns an "Undefined" text to the status field.
     */
    public void setUndefined() {
        setStatusText(R.string.undefined);
    }

    /**
     * Sets the connection status text.
     * @param resId Resource identifier to display in status text view.
     */
    private void setStatusText(int resId) {
        // Establishes connection state status text if application is
        // executed by main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.connectionStatusTextView.setText(resId);
        } else {
            // Establishes connection state status text if application is
            // executed by background thread.
            uiHandler.post(() -> this.connectionStatusTextView.setText(resId));
        }
    }

    /**
     * Executes the internal logic of the application. In this
     * case it updates the logo position.
     */
    @Override
    public void run() {
        // Width is 0 until the root view has been laid out. The move is then skipped but
        // rescheduling still happens, so it retries after UPDATE_TIME. Each run schedules the
        // next, so starting run twice creates two loops.
        if (this.rootView.getWidth()>0) {
            // This reduces to lowerReference.getY() minus the status height, which keeps the whole
            // logo above the lower reference.
            int height = this.rootView.getHeight() -
                    (this.rootView.getHeight() - (int) this.lowerReference.getY()) -
                    this.statusLayout.getHeight();
            // The horizontal range starts at startReference's right edge, so the logo stays to its
            // right.
            int width = this.rootView.getWidth() -
                    this.startReference.getRight()-
                    this.statusLayout.getWidth();
            double x = this.startReference.getRight() + (Math.random() * width);
            double y = (Math.random() * height);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) x;
            layoutParams.topMargin = (int) y;
            statusLayout.setLayoutParams(layoutParams);
        }
        //We add the function again to the asynchronous queue so it will be executed again in UPDATE_TIME milliseconds.
        this.handler.postDelayed(this, UPDATE_TIME);
    }

}
