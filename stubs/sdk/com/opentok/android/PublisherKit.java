// Stand-in for the video platform's publisher: on publish it starts its capturer (init,
// startCapture) and reports its stream, or the capturer's failure as its error; on unpublish it stops the capturer and reports the end.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit {
    public enum PublisherKitVideoType { PublisherKitVideoTypeCamera, PublisherKitVideoTypeScreen }

    public enum DegradationPreference {
        DegradationPreferenceMaintainFramerate, DegradationPreferenceMaintainResolution, DegradationPreferenceBalanced
    }

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);
        void onStreamDestroyed(PublisherKit publisher, Stream stream);
        void onError(PublisherKit publisher, OpentokError error);
    }

    protected final Context context;
    private final String name;
    private final BaseVideoCapturer capturer;
    private boolean publishVideo = true;
    private boolean publishAudio = true;
    private PublisherKitVideoType publisherVideoType = PublisherKitVideoType.PublisherKitVideoTypeCamera;
    private DegradationPreference degradationPreference = DegradationPreference.DegradationPreferenceBalanced;
    private boolean audioFallbackEnabled = true;
    private PublisherListener listener;
    private Session session;
    private Stream stream;
    private View view;

    protected PublisherKit(Context context, String name, BaseVideoCapturer capturer) {
        this.context = context;
        this.name = name == null ? "" : name;
        this.capturer = capturer;
    }

    public String getName() { return name; }
    public BaseVideoCapturer getCapturer() { return capturer; }
    public Session getSession() { return session; }
    public Stream getStream() { return stream; }
    public boolean getPublishVideo() { return publishVideo; }
    /** While published, turning video off stops the capturer and turning it on starts it again. */
    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
        if (session == null || capturer == null) return;
        if (!publishVideo && capturer.isCaptureStarted()) capturer.stopCapture();
        else if (publishVideo && !capturer.isCaptureStarted()) capturer.startCapture();
    }
    public boolean getPublishAudio() { return publishAudio; }
    public void setPublishAudio(boolean publishAudio) { this.publishAudio = publishAudio; }
    public PublisherKitVideoType getPublisherVideoType() { return publisherVideoType; }
    public void setPublisherVideoType(PublisherKitVideoType type) { publisherVideoType = type; }
    public DegradationPreference getDegradationPreference() { return degradationPreference; }
    public void setDegradationPreference(DegradationPreference preference) { degradationPreference = preference; }
    public boolean getAudioFallbackEnabled() { return audioFallbackEnabled; }
    public void setAudioFallbackEnabled(boolean enabled) { audioFallbackEnabled = enabled; }
    public void setPublisherListener(PublisherListener listener) { this.listener = listener; }
    public void setStyle(String key, String value) { }
    public void onPause() { if (capturer != null) capturer.onPause(); }
    public void onResume() { if (capturer != null) capturer.onResume(); }

    /** A plain view standing where the platform renders the publisher's video. */
    public View getView() {
        if (view == null) view = new View(context);
        return view;
    }

    public void destroy() {
        session = null;
    }

    void attach(Session session, Stream stream) {
        this.session = session;
        this.stream = stream;
        if (capturer != null) {
            try {
                capturer.init();
                capturer.startCapture();
            } catch (RuntimeException failed) {
                // a capturer that can't start is reported as the publisher's error
                session.post(() -> {
                    if (listener != null) listener.onError(this, new OpentokError(OpentokError.Domain.PublisherErrorDomain, 1500,
                            "video capture failed: " + failed.getMessage()));
                });
                return;
            }
        }
        session.post(() -> {
            if (listener != null) listener.onStreamCreated(this, stream);
        });
    }

    void detach() {
        Stream ended = stream;
        if (capturer != null && capturer.isCaptureStarted()) capturer.stopCapture();
        stream = null;
        if (session != null && ended != null) session.post(() -> {
            if (listener != null) listener.onStreamDestroyed(this, ended);
        });
    }
}
