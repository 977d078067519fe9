package com.zentetor.thermalsdk.live.streaming;

import java.nio.Buffer;

/**
 * Crude implementation of a frame which can be used to transport data.
 */
@SuppressWarnings("CanBeFinal")
class Frame {

    /**
     * Always reports VISUAL, whatever the buffer holds.
     */
    public FrameType getType() {
        return FrameType.VISUAL;
    }

    private Buffer data;


    public Buffer getData() {
        return this.data;
    }
}
