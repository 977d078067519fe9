/*
 * Wraps a native thermal streamer bound to a Stream and exposes its images and Colorizer scale
 * settings. Each public instance method first checks the streamer handle and then the associated
 * stream, and only then delegates to a matching private native method. If either check fails, the
 * method throws IllegalStateException instead of reaching native code. close and finalize share
 * one teardown that releases the native side once and zeroes the handle, after which every checked
 * method throws.
 */
package com.zentetor.thermalsdk.live.streaming;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.image.Colorizer;
import com.zentetor.thermalsdk.image.ImageBuffer;
import com.zentetor.thermalsdk.image.JavaImageBuffer;
import com.zentetor.thermalsdk.image.ThermalImage;
import com.zentetor.thermalsdk.image.ThermalValue;
import com.zentetor.thermalsdk.utils.Consumer;

/**
 * ThermalStreamer
 */
public class ThermalStreamer extends Streamer implements Colorizer
{
  /**
   * Native streamer handle. Zero means it was never created or has already been destroyed.
   */
  private long cppStreamerPtr;

  /**
   * @param stream for which to apply streaming actions
   */
  public ThermalStreamer(Stream stream) {
    super(stream);
    // The base constructor has already stored the stream; the native side is built from that same
    // stream, and the returned handle is what assertValidNativeInstances later tests.
    cppStreamerPtr = initNative(stream);
  }

  private native long initNative(Stream stream);


  /**
   * Interface for streaming data.
   *
   * @param consumerAction executed with the current thermal image
   */
  public void withThermalImage(Consumer<ThermalImage> consumerAction) {

    // The check runs before the native call, so a closed streamer or a detached stream fails here
    // rather than inside native code.
    assertValidNativeInstances("ThermalStreamer.withImage()");
    nativeWithThermalImage(consumerAction);
  }


  private native void nativeWithThermalImage(Consumer<ThermalImage> consumerAction);

  @Override
  public void update() {
    assertValidNativeInstances("ThermalStreamer.update()");
    nativeUpdate();
  }

  private native void nativeUpdate();

  @Override
  public ImageBuffer getImage() {
    assertValidNativeInstances("ThermalStreamer.getImage()");
    // The native method returns a JavaImageBuffer, which is handed back through the ImageBuffer
    // interface.
    return nativeGetImage();
  }

  private native JavaImageBuffer nativeGetImage();

  @Override
  public ImageBuffer getScaleImage() {
    assertValidNativeInstances("ThermalStreamer.getScaleImage");
    return getScaleImageNative();
  }

  private native JavaImageBuffer getScaleImageNative();

  @Override
  public boolean isAutoScale() {
    assertValidNativeInstances("ThermalStreamer.isAutoScale");
    return isAutoScaleNative();
  }

  private native boolean isAutoScaleNative();

  @Override
  public void setAutoScale(boolean enabled) {
    // Same check-then-delegate pattern as the other Colorizer overrides; the flag itself is stored
    // natively, not in this object.
    assertValidNativeInstances("ThermalStreamer.setAutoScale");
    setAutoScaleNative(enabled);
  }

  private native void setAutoScaleNative(boolean enabled);

  @Override
  public ThermalValue getScaleRangeMin() {
    assertValidNativeInstances("ThermalStreamer.getScaleRangeMin");
    return getScaleRangeMinNative();
  }

  private native ThermalValue getScaleRangeMinNative();

  @Override
  public ThermalValue getScaleRangeMax() {
    assertValidNativeInstances("ThermalStreamer.getScaleRangeMax");
    return getScaleRangeMaxNative();
  }

  private native ThermalValue getScaleRangeMaxNative();

  @Override
  public boolean isRenderScale() {
    assertValidNativeInstances("ThermalStreamer.isRenderScale");
    return isRenderScaleNative();
  }

  private native boolean isRenderScaleNative();

  @Override
  public void setRenderScale(boolean enabled) {
    assertValidNativeInstances("ThermalStreamer.setRenderScale");
    setRenderScaleNative(enabled);
  }

  private native void setRenderScaleNative(boolean enabled);

  @Override
  public void close() {
    // close and finalize share one teardown, so after an explicit close the later finalize does
    // nothing.
    destroyNativeThermalStreamer();
  }

  @Override
  protected void finalize() throws Throwable {
    // The try/finally makes super.finalize run even if the native teardown throws.
    try {
      destroyNativeThermalStreamer();
    } finally {
      super.finalize();
    }
  }

  /**
   * Validate native instances and destroy iff necessary.
   */
  private void destroyNativeThermalStreamer() {
    // The guard keeps nativeClose from running twice. Zeroing the handle afterwards makes repeat
    // closes no-ops and makes every checked method throw.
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
    // The streamer's own handle is checked first, then the stream. For example, after close() the
    // first check fires even if the stream is still valid.
    if (cppStreamerPtr == 0) {
      throw new IllegalStateException(
          "Invalid reference to native thermal streamer when calling " + functionName);
    }
    if (!associatedStream.isValid()) {
      throw new IllegalStateException(
          "Invalid reference to associated stream when calling " + functionName);
    }
  }

  /**
   * Static, so it needs no streamer handle and still works after close.
   */
  public static boolean isTemporaryStreamError(ErrorCode errorCode) {
    return isTemporaryStreamErrorNative(errorCode);
  }

  private static native boolean isTemporaryStreamErrorNative(ErrorCode errorCode);

  private static native void forceExceptionForTestingPurposes();

}
