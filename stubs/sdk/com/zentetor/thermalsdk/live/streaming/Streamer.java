// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): what reads the frames of a stream.
package com.zentetor.thermalsdk.live.streaming;

public abstract class Streamer {
    protected final Stream associatedStream;

    protected Streamer(Stream stream) {
        associatedStream = stream;
    }

    public abstract void close();
}
