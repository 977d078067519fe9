// Stand-in for MediaPipe's result base: the image a result was computed on and its time.
package com.google.mediapipe.solutioncore;

import com.google.mediapipe.framework.Packet;

public class ImageSolutionResult {
    protected long timestamp;
    protected Packet imagePacket;

    public long timestamp() {
        return timestamp;
    }
}
