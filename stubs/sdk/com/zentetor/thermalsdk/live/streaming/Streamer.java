// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): what reads the frames of a stream.
package com.zentetor.thermalsdk.live.streaming;

import com.zentetor.thermalsdk.image.ImageBuffer;

public abstract class Streamer {
    protected final Stream associatedStream;

    protected Streamer(Stream stream) {
        associatedStream = stream;
    }

    public abstract void update();

    public abstract ImageBuffer getImage();

    public abstract void close();
}
