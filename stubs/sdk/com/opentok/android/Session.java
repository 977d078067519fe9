// Stand-in for the video platform's Session (com.opentok.android): the real SDK's core is not
// served and its native media engine can't run here. It keeps the session's state and calls its
// listeners back on the main thread as the platform would; no media goes anywhere.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public interface SessionListener {
        void onConnected(Session session);
        void onDisconnected(Session session);
        void onStreamReceived(Session session, Stream stream);
        void onStreamDropped(Session session, Stream stream);
        void onError(Session session, OpentokError error);
    }

    public interface ReconnectionListener {
        void onReconnecting(Session session);
        void onReconnected(Session session);
    }

    public static class Builder {
        private final Context context;
        private final String apiKey;
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.apiKey = apiKey;
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(context, apiKey, sessionId);
        }
    }

    /** Signals sent through this session: type, data. */
    public final List<String[]> sentSignals = new ArrayList<>();
    public final List<PublisherKit> publishers = new ArrayList<>();
    public final List<SubscriberKit> subscribers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String apiKey;
    private final String sessionId;
    private SessionListener sessionListener;
    private ReconnectionListener reconnectionListener;
    private Connection connection;

    public Session(Context context, String apiKey, String sessionId) {
        this.context = context;
        this.apiKey = apiKey;
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setReconnectionListener(ReconnectionListener listener) {
        reconnectionListener = listener;
    }

    public void connect(String token) {
        connection = new Connection("device-" + Integer.toHexString(System.identityHashCode(this)), token);
        handler.post(() -> {
            if (sessionListener != null) sessionListener.onConnected(this);
        });
    }

    public void disconnect() {
        for (PublisherKit publisher : new ArrayList<>(publishers)) unpublish(publisher);
        subscribers.clear();
        connection = null;
        handler.post(() -> {
            if (sessionListener != null) sessionListener.onDisconnected(this);
        });
    }

    /** Starts the publisher's capturer and reports its stream, named after the publisher. */
    public void publish(PublisherKit publisher) {
        if (publisher == null || connection == null) return;
        publishers.add(publisher);
        publisher.attach(this, new Stream(publisher.getName(), connection, publisher.getPublishVideo(), publisher.getPublishAudio()));
    }

    public void unpublish(PublisherKit publisher) {
        if (publisher != null && publishers.remove(publisher)) publisher.detach();
    }

    public void subscribe(SubscriberKit subscriber) {
        if (subscriber != null && !subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public void unsubscribe(SubscriberKit subscriber) {
        subscribers.remove(subscriber);
    }

    public void sendSignal(String type, String data, boolean retryAfterReconnect) {
        sentSignals.add(new String[]{type, data});
    }

    /** The platform reports a remote party's stream joining the session. */
    public void streamReceived(Stream stream) {
        handler.post(() -> {
            if (sessionListener != null) sessionListener.onStreamReceived(this, stream);
        });
    }

    /** The platform reports a remote party's stream leaving the session. */
    public void streamDropped(Stream stream) {
        handler.post(() -> {
            if (sessionListener != null) sessionListener.onStreamDropped(this, stream);
        });
    }

    void post(Runnable runnable) {
        handler.post(runnable);
    }

    ReconnectionListener getReconnectionListener() {
        return reconnectionListener;
    }
}
