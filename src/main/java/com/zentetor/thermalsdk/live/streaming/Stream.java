/*
 * Exposes a stream whose state and controls live in native code, reached through a stored pointer;
 * every public operation is native, and isValid lets streamers confirm the pointer is set before
 * they use the stream.
 */
package com.zentetor.thermalsdk.live.streaming;

import com.zentetor.thermalsdk.live.remote.OnReceived;
import com.zentetor.thermalsdk.live.remote.OnRemoteError;

/**
 * Stream
 * <p>
 * Backed by a native stream instance; valid only while that instance is set.
 */
@SuppressWarnings("SpellCheckingInspection")
public class Stream implements StreamSource {
    private long cppStreamPtr;

    // Native methods
    native public void toggleRotation();

    native public boolean isThermal();

    native public boolean isStreaming();

    native public double getFrameRate();

    native public void setFrameRate(double rate);

    native public double getMinFrameRate();

    native public double getMaxFrameRate();

    native public void start(OnReceived<Void> onStreamStarted, OnRemoteError onRemoteError);

    native public void stop();

    /**
     * Private, so no Java code outside this class can construct a Stream.
     */
    private Stream(long cppStreamPtr) {
        this.cppStreamPtr = cppStreamPtr;
    }

    /**
     * Zero means no native stream is attached; both streamers check this before each delegated
     * call.
     */
    boolean isValid() {
        return cppStreamPtr != 0;
    }


}
