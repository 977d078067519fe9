package com.ixbevo.remoteeye;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zentetor.thermalsdk.image.ColorMode;
import com.zentetor.thermalsdk.image.ImageBase;
import com.zentetor.thermalsdk.image.ImageBuffer;
import com.zentetor.thermalsdk.image.ImageParameters;
import com.zentetor.thermalsdk.image.JavaImageBuffer;
import com.zentetor.thermalsdk.image.TemperatureUnit;
import com.zentetor.thermalsdk.image.ThermalImage;
import com.zentetor.thermalsdk.image.ThermalValue;
import com.zentetor.thermalsdk.image.fusion.Blending;
import com.zentetor.thermalsdk.image.fusion.Fusion;
import com.zentetor.thermalsdk.image.fusion.FusionMode;
import com.zentetor.thermalsdk.image.measurements.Guid;
import com.zentetor.thermalsdk.image.measurements.MeasurementCircle;
import com.zentetor.thermalsdk.image.measurements.MeasurementDelta;
import com.zentetor.thermalsdk.image.measurements.MeasurementLine;
import com.zentetor.thermalsdk.image.measurements.MeasurementRectangle;
import com.zentetor.thermalsdk.image.measurements.MeasurementReference;
import com.zentetor.thermalsdk.image.measurements.MeasurementShapeCollection;
import com.zentetor.thermalsdk.image.measurements.MeasurementSpot;
import com.zentetor.thermalsdk.image.palettes.Palette;
import com.zentetor.thermalsdk.live.remote.FusionController;
import com.zentetor.thermalsdk.live.remote.OnReceived;
import com.zentetor.thermalsdk.live.remote.OnRemoteError;
import com.zentetor.thermalsdk.live.remote.RemoteControl;
import com.zentetor.thermalsdk.live.streaming.Stream;
import com.zentetor.thermalsdk.live.streaming.ThermalStreamer;
import com.zentetor.thermalsdk.utils.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The glasses' integrated thermal camera, on the host's side: the native parts of the thermal SDK's
 * stream (this class), streamer, image, measurements, fusion, image parameters and remote control.
 * A frame the host gives is WIDTH x HEIGHT temperatures; a picture's brightness maps linearly from
 * COLDEST (0) to HOTTEST (255). The image keeps what is set on it across frames. Settings are
 * volatile (the camera connects on a worker thread); measurements are taken on the frame's thread.
 */
@Implements(value = Stream.class, isInAndroidSdk = false)
public class HostThermalCamera {
    static final int WIDTH = 160;
    static final int HEIGHT = 120;
    static final double COLDEST = 20.0;
    static final double HOTTEST = 40.0;

    private static volatile OnReceived<Void> onFrame;
    private static volatile double[] given;
    private static volatile double[] taken;
    private static volatile TemperatureUnit unit;
    private static volatile Palette palette;
    private static volatile FusionMode fusionMode;
    private static volatile Blending blending;
    private static volatile double emissivity;
    private static volatile double opticsTransmission;
    private static final Map<Guid, int[]> spots = new LinkedHashMap<>();

    private volatile boolean streaming;
    private volatile boolean rotated;
    private volatile double frameRate;

    static {
        reset();
    }

    @Resetter
    public static void reset() {
        onFrame = null;
        given = null;
        taken = null;
        unit = TemperatureUnit.CELSIUS;
        palette = null;
        fusionMode = FusionMode.IR_MODE;
        blending = null;
        emissivity = 1.0;
        opticsTransmission = 1.0;
        spots.clear();
    }

    /** The camera sees a picture (the test pattern without one): one frame to the streaming stream's listener. */
    static void deliver(String file) {
        int[] argb = new int[WIDTH * HEIGHT];
        if (file != null) {
            Bitmap.createScaledBitmap(BitmapFactory.decodeFile(file), WIDTH, HEIGHT, true).getPixels(argb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        } else {
            for (int i = 0; i < argb.length; i++) argb[i] = (i % WIDTH) * 255 / WIDTH * 0x010101;
        }
        double[] celsius = new double[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int r = (argb[i] >> 16) & 0xFF, g = (argb[i] >> 8) & 0xFF, b = argb[i] & 0xFF;
            celsius[i] = COLDEST + (0.299 * r + 0.587 * g + 0.114 * b) * (HOTTEST - COLDEST) / 255;
        }
        given = celsius;
        OnReceived<Void> listener = onFrame;
        if (listener != null) listener.onReceived(null);
    }

    /** A temperature in °C, in the image's unit. */
    private static ThermalValue value(double celsius) {
        double value = unit == TemperatureUnit.FAHRENHEIT ? celsius * 9 / 5 + 32 : unit == TemperatureUnit.KELVIN ? celsius + 273.15 : celsius;
        return new ThermalValue(value, unit);
    }

    @Implementation
    protected boolean isThermal() {
        return true;
    }

    @Implementation
    protected boolean isStreaming() {
        return streaming;
    }

    @Implementation
    protected void toggleRotation() {
        rotated = !rotated;
    }

    @Implementation
    protected double getFrameRate() {
        return frameRate;
    }

    @Implementation
    protected void setFrameRate(double rate) {
        frameRate = rate;
    }

    @Implementation
    protected void start(OnReceived<Void> onReceived, OnRemoteError onRemoteError) {
        streaming = true;
        onFrame = onReceived;
    }

    @Implementation
    protected void stop() {
        streaming = false;
        onFrame = null;
    }

    /** The streamer: takes the latest frame, renders it in grey and gives its scale range. */
    @Implements(value = ThermalStreamer.class, isInAndroidSdk = false)
    public static class HostStreamer {
        @Implementation
        protected long initNative(Stream stream) {
            return 1;
        }

        @Implementation
        protected void nativeUpdate() {
            taken = given;
        }

        @Implementation
        protected JavaImageBuffer nativeGetImage() {
            double[] frame = taken;
            if (frame == null) return null;
            byte[] pixels = new byte[frame.length * 4];
            for (int i = 0; i < frame.length; i++) {
                byte grey = (byte) Math.round(Math.max(0, Math.min(255, (frame[i] - COLDEST) * 255 / (HOTTEST - COLDEST))));
                pixels[4 * i] = pixels[4 * i + 1] = pixels[4 * i + 2] = grey;
                pixels[4 * i + 3] = (byte) 0xFF;
            }
            return new JavaImageBuffer.Builder().format(ImageBuffer.Format.RGBA_8888).pixelBuffer(pixels)
                    .width(WIDTH).height(HEIGHT).stride(WIDTH * 4).build();
        }

        @Implementation
        protected ThermalValue getScaleRangeMinNative() {
            double min = Double.MAX_VALUE;
            for (double t : taken) min = Math.min(min, t);
            return value(min);
        }

        @Implementation
        protected ThermalValue getScaleRangeMaxNative() {
            double max = -Double.MAX_VALUE;
            for (double t : taken) max = Math.max(max, t);
            return value(max);
        }

        @Implementation
        protected void nativeWithThermalImage(Consumer<ThermalImage> consumerAction) {
            consumerAction.accept(ReflectionHelpers.callConstructor(ThermalImage.class,
                    ReflectionHelpers.ClassParameter.from(long.class, 1L), ReflectionHelpers.ClassParameter.from(boolean.class, false)));
        }

        @Implementation
        protected void nativeClose() {
        }
    }

    /** The image's size. */
    @Implements(value = ImageBase.class, isInAndroidSdk = false)
    public static class HostImageBase {
        @Implementation
        protected int getWidthNative() {
            return WIDTH;
        }

        @Implementation
        protected int getHeightNative() {
            return HEIGHT;
        }

        @Implementation
        protected void closeNative() {
        }
    }

    /** The streamer's thermal image: unit, palette, and its fusion, parameters and measurements. */
    @Implements(value = ThermalImage.class, isInAndroidSdk = false)
    public static class HostImage extends HostImageBase {
        @org.robolectric.annotation.RealObject
        private ThermalImage image;

        @Implementation
        protected TemperatureUnit getTemperatureUnitNative() {
            return unit;
        }

        @Implementation
        protected void setTemperatureUnitNative(TemperatureUnit temperatureUnit) {
            unit = temperatureUnit;
        }

        @Implementation
        protected Palette getPalette() {
            return palette;
        }

        @Implementation
        protected void setPalette(Palette newPalette) {
            palette = newPalette;
        }

        @Implementation
        protected Fusion getFusion() {
            return ReflectionHelpers.callConstructor(Fusion.class, ReflectionHelpers.ClassParameter.from(ThermalImage.class, image));
        }

        @Implementation
        protected ImageParameters getImageParameters() {
            return ReflectionHelpers.callConstructor(ImageParameters.class);
        }

        @Implementation
        protected MeasurementShapeCollection getMeasurementsNative() {
            return ReflectionHelpers.callConstructor(MeasurementShapeCollection.class);
        }
    }

    @Implements(value = Fusion.class, isInAndroidSdk = false)
    public static class HostFusion {
        @Implementation
        protected FusionMode getCurrentFusionMode() {
            return fusionMode;
        }

        @Implementation
        protected void setFusionMode(FusionMode mode) {
            fusionMode = mode;
        }

        @Implementation
        protected Blending getBlending() {
            return blending;
        }

        @Implementation
        protected void setBlending(double level, ColorMode mode) {
            blending = new Blending(level, mode);
        }
    }

    @Implements(value = ImageParameters.class, isInAndroidSdk = false)
    public static class HostImageParameters {
        @Implementation
        protected double getEmissivity() {
            return emissivity;
        }

        @Implementation
        protected void setEmissivity(double value) {
            emissivity = value;
        }

        @Implementation
        protected double getExternalOpticsTransmission() {
            return opticsTransmission;
        }

        @Implementation
        protected void setExternalOpticsTransmission(double value) {
            opticsTransmission = value;
        }
    }

    /** The image's measurements: spots only (the other shapes are never added). */
    @Implements(value = MeasurementShapeCollection.class, isInAndroidSdk = false)
    public static class HostMeasurements {
        @Implementation
        protected void addMeasurementSpotNative(int x, int y) {
            if (x < 0 || y < 0 || x >= WIDTH || y >= HEIGHT) throw new IllegalArgumentException("spot off the image: " + x + ", " + y);
            spots.put(new Guid(), new int[]{x, y});
        }

        @Implementation
        protected MeasurementSpot[] getMeasurementSpotsNative() {
            List<MeasurementSpot> found = new ArrayList<>();
            for (Guid identity : spots.keySet()) {
                MeasurementSpot spot = ReflectionHelpers.callConstructor(MeasurementSpot.class);
                ReflectionHelpers.setField(spot, "mIdentity", identity);
                found.add(spot);
            }
            return found.toArray(new MeasurementSpot[0]);
        }

        @Implementation
        protected MeasurementLine[] getMeasurementLinesNative() {
            return new MeasurementLine[0];
        }

        @Implementation
        protected MeasurementCircle[] getMeasurementCirclesNative() {
            return new MeasurementCircle[0];
        }

        @Implementation
        protected MeasurementRectangle[] getMeasurementRectanglesNative() {
            return new MeasurementRectangle[0];
        }

        @Implementation
        protected MeasurementReference[] getMeasurementReferencesNative() {
            return new MeasurementReference[0];
        }

        @Implementation
        protected MeasurementDelta[] getMeasurementDeltasNative() {
            return new MeasurementDelta[0];
        }

        @Implementation
        protected void removeShapeNative(Guid identity, int type) {
            spots.remove(identity);
        }
    }

    /** A spot's temperature: the taken frame's pixel under it, in the image's unit. */
    @Implements(value = MeasurementSpot.class, isInAndroidSdk = false)
    public static class HostSpot {
        @Implementation
        protected ThermalValue getThermalValueNative(Guid identity) {
            int[] at = spots.get(identity);
            double[] frame = taken;
            return at == null || frame == null ? null : value(frame[at[1] * WIDTH + at[0]]);
        }
    }

    @Implements(value = RemoteControl.class, isInAndroidSdk = false)
    public static class HostRemoteControl {
        @Implementation
        protected FusionController getFusionController() {
            return new FusionController();
        }
    }
}
