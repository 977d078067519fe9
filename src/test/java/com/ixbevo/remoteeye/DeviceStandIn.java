package com.ixbevo.remoteeye;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import com.ixbevo.remoteeye.integrations.otgCameras.OtgCameraCapturer;
import com.ixbevo.remoteeye.screensharing.MediaProjectionService;
import java.lang.reflect.Proxy;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.graphics.YuvImage;
import android.media.Image;
import android.media.ImageReader;
import android.util.Range;
import android.util.Size;

import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The device's hardware for the host: a notification sound, a back camera with a flash and a
 * front camera, whose
 * frames (a test pattern) it hands to the capturer's image readers, as the camera would.
 */
final class DeviceStandIn {
    private DeviceStandIn() {
    }

    /** A camera image: YUV_420_888 planes, or one JPEG plane. */
    static final class Frame extends Image {
        private final int format;
        private final int width;
        private final int height;
        private final Plane[] planes;

        Frame(int format, int width, int height, ByteBuffer... buffers) {
            this.format = format;
            this.width = width;
            this.height = height;
            planes = new Plane[buffers.length];
            for (int i = 0; i < buffers.length; i++) {
                final ByteBuffer buffer = buffers[i];
                final int pixelStride = format == ImageFormat.JPEG ? 0 : format == PixelFormat.RGBA_8888 ? 4 : 1;
                final int rowStride = format == ImageFormat.JPEG ? 0 : (i == 0 ? width * pixelStride : width / 2);
                planes[i] = new Plane() {
                    @Override public int getRowStride() { return rowStride; }
                    @Override public int getPixelStride() { return pixelStride; }
                    @Override public ByteBuffer getBuffer() { return buffer; }
                };
            }
        }

        @Override public int getFormat() { return format; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return System.nanoTime(); }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        @Override public void close() { }
    }

    /** A test pattern: brightness rising left to right, blue above and red below the middle. */
    static Frame pattern(int width, int height) {
        ByteBuffer y = ByteBuffer.allocateDirect(width * height);
        ByteBuffer u = ByteBuffer.allocateDirect(width * height / 4);
        ByteBuffer v = ByteBuffer.allocateDirect(width * height / 4);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) y.put((byte) (col * 255 / width));
        }
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                boolean top = row < height / 4;
                u.put((byte) (top ? 200 : 90));
                v.put((byte) (top ? 90 : 200));
            }
        }
        y.rewind();
        u.rewind();
        v.rewind();
        return new Frame(ImageFormat.YUV_420_888, width, height, y, u, v);
    }

    /** The camera sees a picture (a JPEG or PNG file): its next preview frame is the picture at the frame's size. */
    static void deliverPicture(Object capturer, String file) {
        if (capturer instanceof com.ixbevo.remoteeye.integrations.thermalCameraDorritix.ThermalVideoCapturer) {
            HostThermalCamera.deliver(file);
            return;
        }
        if (capturer instanceof OtgCameraCapturer) {
            deliverUsbFrame((OtgCameraCapturer) capturer, file);
            return;
        }
        ImageReader reader = ReflectionHelpers.getField(capturer, "cameraFrame");
        ((HostImageReader) Shadow.extract(reader)).deliver(picture(file, reader.getWidth(), reader.getHeight()));
    }

    /** The USB camera sees a picture, or the test pattern without one: its next frame, NV21 at its preview size. */
    static void deliverUsbFrame(OtgCameraCapturer capturer, String file) {
        com.serenegiant.usb.UVCCamera camera = ReflectionHelpers.getField(capturer, "mUVCCamera");
        com.serenegiant.usb.Size size = camera.getPreviewSize();
        Frame frame = file != null ? picture(file, size.width, size.height) : pattern(size.width, size.height);
        camera.deliverFrame(com.ixbevo.remoteeye.video.CustomVideoCapturer2.YUV_420_888toNV21(frame));
    }

    /** A picture file as a YUV_420_888 frame of the given size. */
    static Frame picture(String file, int width, int height) {
        int[] argb = new int[width * height];
        android.graphics.Bitmap.createScaledBitmap(android.graphics.BitmapFactory.decodeFile(file), width, height, true)
                .getPixels(argb, 0, width, 0, 0, width, height);
        ByteBuffer y = ByteBuffer.allocateDirect(width * height);
        ByteBuffer u = ByteBuffer.allocateDirect(width * height / 4);
        ByteBuffer v = ByteBuffer.allocateDirect(width * height / 4);
        for (int i = 0; i < argb.length; i++) {
            int r = (argb[i] >> 16) & 0xFF, g = (argb[i] >> 8) & 0xFF, b = argb[i] & 0xFF;
            y.put((byte) Math.round(0.299f * r + 0.587f * g + 0.114f * b));
            if ((i / width) % 2 == 0 && (i % width) % 2 == 0) {
                u.put((byte) Math.max(0, Math.min(255, Math.round(128 - 0.1687f * r - 0.3313f * g + 0.5f * b))));
                v.put((byte) Math.max(0, Math.min(255, Math.round(128 + 0.5f * r - 0.4187f * g - 0.0813f * b))));
            }
        }
        y.rewind();
        u.rewind();
        v.rewind();
        return new Frame(ImageFormat.YUV_420_888, width, height, y, u, v);
    }

    /** The camera delivers a preview frame to the capturer. */
    static void deliverFrame(Object capturer) {
        if (capturer instanceof OtgCameraCapturer || capturer instanceof com.ixbevo.remoteeye.integrations.thermalCameraDorritix.ThermalVideoCapturer) {
            // the USB and thermal cameras see the test pattern
            deliverPicture(capturer, null);
            return;
        }
        ImageReader reader = ReflectionHelpers.getField(capturer, "cameraFrame");
        ((HostImageReader) Shadow.extract(reader)).deliver(pattern(reader.getWidth(), reader.getHeight()));
    }

    /** The camera answers a still capture with a JPEG of the test pattern. */
    static void deliverStill(Object capturer) {
        ImageReader reader = ReflectionHelpers.getField(capturer, "hdPictureReader");
        Frame yuv = pattern(reader.getWidth(), reader.getHeight());
        byte[] nv21 = com.ixbevo.remoteeye.video.CustomVideoCapturer2.YUV_420_888toNV21(yuv);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, yuv.getWidth(), yuv.getHeight(), null)
                .compressToJpeg(new Rect(0, 0, yuv.getWidth(), yuv.getHeight()), 90, jpeg);
        ((HostImageReader) Shadow.extract(reader)).deliver(
                new Frame(ImageFormat.JPEG, yuv.getWidth(), yuv.getHeight(), ByteBuffer.wrap(jpeg.toByteArray())));
    }

    /**
     * The user grants the screen-capture consent the app asked for: the system answers with a
     * projection token (here one that lets every call through), then runs the capture service the
     * app starts and connects it to the app's binding.
     */
    static MediaProjectionService grantScreenCapture(Activity activity, ShadowActivity.IntentForResult request) {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (self, method, args) -> method.getName().equals("asBinder") ? token
                        : method.getReturnType() == boolean.class ? (Object) true : method.getReturnType() == int.class ? (Object) 0 : null);
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Intent consent = new Intent();
        consent.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);

        MediaProjectionService service = Robolectric.buildService(MediaProjectionService.class).create().get();
        Shadows.shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, MediaProjectionService.class), service.onBind(new Intent()));
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, consent);
        for (Intent started : Shadows.shadowOf(activity.getApplication()).getAllStartedServices()) {
            if (started.getComponent().getClassName().equals(MediaProjectionService.class.getName())) service.onStartCommand(started, 0, 1);
        }
        return service;
    }

    /** The screen, mirrored into the capture service's reader: one RGBA frame of a solid colour. */
    static void deliverScreen(MediaProjectionService service, int rgba) {
        ImageReader reader = ReflectionHelpers.getField(service, "imageReader");
        ByteBuffer pixels = ByteBuffer.allocateDirect(reader.getWidth() * reader.getHeight() * 4);
        while (pixels.hasRemaining()) pixels.putInt(rgba);
        pixels.rewind();
        ((HostImageReader) Shadow.extract(reader)).deliver(new Frame(PixelFormat.RGBA_8888, reader.getWidth(), reader.getHeight(), pixels));
    }

    /** The laser-lamp events the Moziware glasses' service was sent. */
    static final java.util.List<String> laserEvents = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The Moziware glasses' laser-lamp service: installed on the device and bound by its action. */
    static void installLaserService(Context context) {
        android.content.pm.PackageInfo service = new android.content.pm.PackageInfo();
        service.packageName = "cn.com.moziware.aboutdevice";
        Shadows.shadowOf(context.getPackageManager()).installPackage(service);
        Shadows.shadowOf((android.app.Application) context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("cn.com.moziware.service.action.LASER_LAMP_API").setPackage(service.packageName),
                new ComponentName(service.packageName, "LaserLampService"),
                new cn.com.moziware.aboutdevice.IMoziApiService.Stub() {
                    @Override public String handler(String event, String param, String extra) {
                        laserEvents.add(event);
                        System.out.println("LASER " + event);
                        return "ok";
                    }
                });
    }

    /** A USB video camera (interface class 14) is plugged in, and the user allows the app to use it. */
    static void attachUsbCamera(Context context, boolean attached) {
        android.hardware.usb.UsbConfiguration configuration = new android.hardware.usb.UsbConfiguration(1, "uvc", 0, 100);
        configuration.setInterfaces(new android.os.Parcelable[]{new android.hardware.usb.UsbInterface(0, 0, "video", 14, 1, 0)});
        android.hardware.usb.UsbDevice camera = new android.hardware.usb.UsbDevice.Builder("/dev/bus/usb/001/002", 0x46d, 0x825, 0xef, 2, 1,
                "USB Camera Maker", "USB Camera", "1.0", new android.hardware.usb.UsbConfiguration[]{configuration}, "1",
                false, false, false, false, true).build((android.hardware.usb.IUsbSerialReader) Proxy.newProxyInstance(
                        android.hardware.usb.IUsbSerialReader.class.getClassLoader(), new Class<?>[]{android.hardware.usb.IUsbSerialReader.class},
                        (self, method, args) -> method.getName().equals("getSerial") ? "1" : null));
        android.hardware.usb.UsbManager usb = (android.hardware.usb.UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (attached) Shadows.shadowOf(usb).addOrUpdateUsbDevice(camera, true);
        else Shadows.shadowOf(usb).removeUsbDevice(camera);
        context.sendBroadcast(new Intent(attached ? android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED
                : android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, camera));
    }

    /** A USB keyboard (interface class 3), not a camera, is pulled out. */
    static void detachUsbKeyboard(Context context) {
        android.hardware.usb.UsbConfiguration configuration = new android.hardware.usb.UsbConfiguration(1, "hid", 0, 100);
        configuration.setInterfaces(new android.os.Parcelable[]{new android.hardware.usb.UsbInterface(0, 0, "keyboard", 3, 1, 1)});
        android.hardware.usb.UsbDevice keyboard = new android.hardware.usb.UsbDevice.Builder("/dev/bus/usb/001/003", 0x46d, 0xc31c, 0, 0, 0,
                "Keyboard Maker", "USB Keyboard", "1.0", new android.hardware.usb.UsbConfiguration[]{configuration}, "2",
                false, false, false, false, false).build((android.hardware.usb.IUsbSerialReader) Proxy.newProxyInstance(
                        android.hardware.usb.IUsbSerialReader.class.getClassLoader(), new Class<?>[]{android.hardware.usb.IUsbSerialReader.class},
                        (self, method, args) -> method.getName().equals("getSerial") ? "2" : null));
        context.sendBroadcast(new Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, keyboard));
    }

    /** The device's hardware: its id, its cameras and its notification sound. */
    static void install(Context context) {
        // Android creates the manifest's content providers as the process starts, Robolectric only
        // when one is asked for: androidx.startup's starts the process lifecycle (foreground and
        // background).
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.ixbevo.remoteeye.androidx-startup");
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("MOZIWARE")) installLaserService(context);
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                System.getProperty("deviceId", "device-1"));
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(context, android.provider.Settings.System.DEFAULT_NOTIFICATION_URI),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        CameraManager cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        Shadows.shadowOf(cameras).addCamera("0", camera(CameraMetadata.LENS_FACING_BACK, 90, true));
        Shadows.shadowOf(cameras).addCamera("1", camera(CameraMetadata.LENS_FACING_FRONT, 270, false));
    }

    private static CameraCharacteristics camera(int facing, int orientation, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadows.shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1920, 1080));
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[]{new Range<>(15, 15), new Range<>(7, 30), new Range<>(30, 30)});
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : new Size[]{new Size(640, 480), new Size(1280, 720), new Size(1920, 1080)}) {
            sizes.addOutputSize(ImageFormat.YUV_420_888, size);
            sizes.addOutputSize(0x21, size); // HAL_PIXEL_FORMAT_BLOB: what JPEG output is listed as
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        return characteristics;
    }
}
