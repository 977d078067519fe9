/*
 * Wraps a native visual-image streamer tied to a Stream. Construction creates the native side.
 * update and getImage check both the streamer handle and the stream before delegating to native
 * code. close or finalize release the native side once and zero the handle.
 */
package com.zentetor.thermalsdk.live.streaming;

import com.zentetor.thermalsdk.image.ImageBuffer;
import com.zentetor.thermalsdk.image.JavaImageBuffer;

/**
 * VisualStreamer
 */
public class VisualStreamer extends Streamer {
    /**
     * Native handle; zero after close, which makes update and getImage throw
     * IllegalStateException.
     */
    private long cppStreamerPtr;

    /**
     * @param stream for which to apply streaming actions
     */
    public VisualStreamer(Stream stream) {
        super(stream);
        // Runs after the base constructor stores the stream, so the native side and the base class
        // refer to the same stream.
        cppStreamerPtr = initNative(stream);
    }

    @Override
    public void update() {
        assertValidNativeInstances("VisualStreamer.update()");
        nativeUpdate();
    }

    private native void nativeUpdate();

    @Override
    public ImageBuffer getImage() {
        assertValidNativeInstances("VisualStreamer.getImage()");
        return nativeGetImage();
    }

    private native JavaImageBuffer nativeGetImage();

    @Override
    public void close() {
        destroyNativeVisualStreamer();
    }

    @Override
    protected void finalize() throws Throwable {
        // super.finalize runs even if the native teardown throws.
        try {
            destroyNativeVisualStreamer();
        } finally {
            super.finalize();
        }
    }

    private void destroyNativeVisualStreamer() {
        // The guard prevents a second nativeClose, so close followed by finalize is harmless.
        if (cppStreamerPtr != 0) {
            nativeClose();
        }
        cppStreamerPtr = 0;
    }

    private native void nativeClose();

    /**
     * If invalid throw exception
     */
    private void assertValidNativeInstances(String functionName) throws IllegalStateException {
        // The own handle is checked before the stream, so a closed streamer reports the streamer
        // message first.
        if (cppStreamerPtr == 0) {
            throw new IllegalStateException(
                    "Invalid reference to native VisualStreamer when calling " + functionName);
        }
        if (!associatedStream.isValid()) {
            throw new IllegalStateException(
                    "Invalid reference to associated stream when calling " + functionName);
        }
    }

    private native long initNative(Stream stream);

}
