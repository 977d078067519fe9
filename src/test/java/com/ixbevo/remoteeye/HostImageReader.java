package com.ixbevo.remoteeye;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The host's image reader: as Robolectric's, but the device stand-in can hand it frames (the
 * camera itself gives none here), which then reach the reader's own listener.
 */
@Implements(ImageReader.class)
public class HostImageReader extends ShadowImageReader {
    @RealObject
    private ImageReader reader;
    private final ConcurrentLinkedQueue<Image> frames = new ConcurrentLinkedQueue<>();

    /** A frame arrives at this reader, as the camera would deliver it. */
    public void deliver(Image frame) {
        frames.add(frame);
        ImageReader.OnImageAvailableListener listener = ReflectionHelpers.getField(reader, "mListener");
        Handler handler = ReflectionHelpers.getField(reader, "mListenerHandler");
        if (listener == null) return;
        if (handler != null) handler.post(() -> listener.onImageAvailable(reader));
        else listener.onImageAvailable(reader);
    }

    @Implementation
    protected Image acquireLatestImage() {
        Image latest = frames.poll();
        for (Image next = frames.poll(); next != null; next = frames.poll()) {
            latest.close();
            latest = next;
        }
        return latest;
    }

    @Implementation
    protected Image acquireNextImage() {
        return frames.poll();
    }
}
