// Stand-in for the video platform's subscriber to a remote stream.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit {
    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);
        void onVideoDisabled(SubscriberKit subscriber, String reason);
        void onVideoEnabled(SubscriberKit subscriber, String reason);
        void onVideoDisableWarning(SubscriberKit subscriber);
        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    private final Context context;
    private final Stream stream;
    private VideoListener videoListener;
    private float preferredFrameRate;
    private double audioVolume = 100;
    private View view;

    protected SubscriberKit(Context context, Stream stream) {
        this.context = context;
        this.stream = stream;
    }

    public Stream getStream() { return stream; }
    public VideoListener getVideoListener() { return videoListener; }
    public void setVideoListener(VideoListener listener) { videoListener = listener; }
    public float getPreferredFrameRate() { return preferredFrameRate; }
    public void setPreferredFrameRate(float frameRate) { preferredFrameRate = frameRate; }
    public double getAudioVolume() { return audioVolume; }
    public void setAudioVolume(double volume) { audioVolume = volume; }

    /** A plain view standing where the platform renders the remote video. */
    public View getView() {
        if (view == null) view = new View(context);
        return view;
    }
}
