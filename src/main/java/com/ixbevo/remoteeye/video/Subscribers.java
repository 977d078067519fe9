/*
 * Keeps track of OpenTok subscribers for a call: lists of audio and video subscribers, plus single
 * slots for a screen-share subscriber and a main video subscriber. The create methods build a
 * subscriber for a stream and record it, while subscribeAll attaches every listed audio and video
 * subscriber to the session; the two single slots are not subscribed by it. Lookups scan one list
 * and return the first subscriber whose connection id or stream name matches, or null. destroy
 * empties both lists and the screen-share slot but leaves the main video slot as set.
 */
package com.ixbevo.remoteeye.video;

import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.ixbevo.remoteeye.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class Subscribers {
    private final List<Subscriber> otSubscribersAudio = new ArrayList<>();
    private final List<Subscriber> otSubscribersVideo = new ArrayList<>();
    private Subscriber otSubscriberVideo;
    private Subscriber otSubscriberShareScreen;
    public Subscriber getOtSubscriberShareScreen() {
        return otSubscriberShareScreen;
    }

    public Subscriber getOtSubscriberVideo() {
        return otSubscriberVideo;
    }

    public void setOtSubscriberVideo(Subscriber otSubscriberVideo) {
        this.otSubscriberVideo = otSubscriberVideo;
    }

    public Subscriber createSubscriberAudio(MainActivity activity, Stream stream) {
        Subscriber subscriber = new Subscriber.Builder(activity, stream).build();
        otSubscribersAudio.add(subscriber);
        return subscriber;
    }

    public void removeSubscriberAudio(Stream stream) {
        // Matches by stream id, so every entry for that stream goes; an unknown stream removes
        // nothing.
        otSubscribersAudio.removeIf(s -> s.getStream().getStreamId().equals(stream.getStreamId()));
    }

    public void removeSubscriberVideo(Stream stream) {
        otSubscribersVideo.removeIf(s -> s.getStream().getStreamId().equals(stream.getStreamId()));
    }

    public Subscriber createSubscriberVideo(MainActivity activity, Stream stream, boolean isTurbo) {
        Subscriber subscriber = new Subscriber.Builder(activity, stream).build();
        if(isTurbo) {
            // Turbo asks for only 5 frames per second from this stream.
            subscriber.setPreferredFrameRate(5);
        }
        otSubscribersVideo.add(subscriber);
        return subscriber;
    }

    public void createSubscriberShareScreen(MainActivity mainActivity, Stream stream) {
        // Replaces any earlier screen-share subscriber without keeping the old one.
        otSubscriberShareScreen = new Subscriber.Builder(mainActivity, stream).build();
    }

    public Subscriber getAudioSubscriber(String connectionId) {
        for (Subscriber subscriber: otSubscribersAudio) {
            // The first match wins if several subscribers share a connection.
            if(subscriber.getStream().getConnection().getConnectionId().equals(connectionId))
                return subscriber;
        }
        return null;
    }
    public Subscriber getVideoSubscriber(String connectionId) {
        for (Subscriber subscriber: otSubscribersVideo) {
            if(subscriber.getStream().getConnection().getConnectionId().equals(connectionId))
                return subscriber;
        }
        return null;
    }
    public Subscriber getAudioSubscriberByName(String name) {
        for (Subscriber subscriber: otSubscribersAudio) {
            if(subscriber.getStream().getName().equals(name))
                return subscriber;
        }
        return null;
    }
    public Subscriber getVideoSubscriberByName(String name) {
        for (Subscriber subscriber: otSubscribersVideo) {
            if(subscriber.getStream().getName().equals(name))
                return subscriber;
        }
        return null;
    }

    public void destroy(){
        otSubscribersAudio.clear();
        otSubscribersVideo.clear();
        otSubscriberShareScreen = null;
    }

    public void subscribeAll(Session session) {
        for (Subscriber subscriber: otSubscribersAudio) {
            session.subscribe(subscriber);
        }
        for (Subscriber subscriber: otSubscribersVideo) {
            session.subscribe(subscriber);
        }
    }
}
