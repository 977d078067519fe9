// Stand-in for the video platform's Stream: a named audio and/or video stream in a session.
package com.opentok.android;

import java.util.UUID;

public class Stream {
    public enum StreamVideoType { StreamVideoTypeCamera, StreamVideoTypeScreen }

    private final String streamId = UUID.randomUUID().toString();
    private final String name;
    private final Connection connection;
    private final boolean hasVideo;
    private final boolean hasAudio;

    public Stream(String name, Connection connection, boolean hasVideo, boolean hasAudio) {
        this.name = name == null ? "" : name;
        this.connection = connection;
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getName() {
        return name;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public StreamVideoType getStreamVideoType() {
        return name.contains("SCREEN") ? StreamVideoType.StreamVideoTypeScreen : StreamVideoType.StreamVideoTypeCamera;
    }
}
