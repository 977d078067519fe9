// Stand-in for MediaPipe's data packet (MediaPipe is not served; its native graph can't run here).
package com.google.mediapipe.framework;

public class Packet {
    private final Object value;

    public Packet(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
