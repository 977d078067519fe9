/*
 * Exposes the device's built-in visual camera as a Connector that only delivers visual frames.
 * connect builds a VisualCameraModule whose callback forwards each Image's three planes to the
 * listener set through setExternalVisualDataReadListener. startFrame and stopFrame start and stop
 * streaming on that module, and disconnect or close shuts it down. The frame, configuration, file
 * I/O and disconnect channels are accepted but ignored. The lock guards creation and teardown of
 * the module.
 */
package com.zentetor.thermalsdk.androidsdk.live.connectivity.integrated;

import android.content.Context;
import android.media.Image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.live.Identity;
import com.zentetor.thermalsdk.live.connectivity.ChannelListener;
import com.zentetor.thermalsdk.live.connectivity.ConnectionStatusListener;
import com.zentetor.thermalsdk.live.connectivity.Connector;
import com.zentetor.thermalsdk.live.connectivity.VisualChannelListener;

final class IntegratedVisualCameraConnector implements Connector {
    static final int PREVIEW_WIDTH = 1440;
    static final int PREVIEW_HEIGHT = 1080;
    static final int PREVIEW_TARGET_FPS = 15;

    private final Object lock = new Object();
    @Nullable private VisualChannelListener visualDataListener;
    @Nullable private VisualCameraModule visualCamera;
    @NonNull private final Context context;

    public IntegratedVisualCameraConnector(@NonNull Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    public ErrorCode connect(@NonNull Identity identity) {
        synchronized (lock) {
            visualCamera = new VisualCameraModule(
                (@NonNull Image image, long timestamp) -> {
                    // Frames are dropped while no listener is set. The field is read on every
                    // frame, so a listener set after connect still receives later frames.
                    if (visualDataListener != null) {
                        Image.Plane[] planes = image.getPlanes();
                        visualDataListener.onVisualDataReceived(
                            image.getWidth(), image.getHeight(),
                            planes[0].getRowStride(), planes[0].getPixelStride(), planes[0].getBuffer(),  // Y
                            planes[1].getRowStride(), planes[1].getPixelStride(), planes[1].getBuffer(),  // U
                            planes[2].getRowStride(), planes[2].getPixelStride(), planes[2].getBuffer(),  // V
                            timestamp
                        );
                    }
                },
                context, PREVIEW_WIDTH, PREVIEW_HEIGHT, PREVIEW_TARGET_FPS
            );

            // Device ids of the form integrated-visual-camera-N select camera N; for example,
            // integrated-visual-camera-2 gives setCameraId(2). A non-numeric suffix makes parseInt
            // throw NumberFormatException, and ids without the prefix keep the module's default
            // camera.
            if (identity.deviceId.startsWith("integrated-visual-camera-")) {
                String cameraId = identity.deviceId.substring("integrated-visual-camera-".length());
                visualCamera.setCameraId(Integer.parseInt(cameraId));
            }
        }

        // OK is returned whenever construction and parsing do not throw; no camera access is
        // checked here.
        return IntegratedCameraErrorCategory.createErrorCode(IntegratedCameraErrorCategory.Errc.OK);
    }

    @Override
    public void disconnect() {
        synchronized (lock) {
            // The null check lets disconnect run before connect or more than once. Clearing the
            // field afterwards means the next connect builds a fresh module.
            if (visualCamera != null) {
                visualCamera.close();
            }
            visualCamera = null;
        }
    }

    @Override
    public void setExternalVisualDataReadListener(@NonNull VisualChannelListener listener) {
        this.visualDataListener = listener;
    }

    @Override public void setFrameDataReadListener(@Nullable ChannelListener frameDataReadListener) { /* Not supported. */ }
    @Override public void setConfigurationReadListener(@Nullable ChannelListener configurationDataReadListener) { /* Not supported. */ }
    @Override public void setFileIOReadListener(@Nullable ChannelListener fileIOReadListener) { /* Not supported. */ }
    @Override public void setOnDisconnected(@Nullable ConnectionStatusListener onDisconnected) { /* Not supported. */ }
    @Override public void sendFileIO(byte[] bytes) { /* Not supported. */ }
    @Override public void sendConfigData(byte[] bytes) { /* Not supported. */ }
    /**
     * Both require a prior connect, since visualCamera is null before connect and after
     * disconnect.
     */
    @Override public void startFrame() { visualCamera.startStreaming(); }
    @Override public void stopFrame() { visualCamera.stopStreaming(); }

    @Override
    public void close() throws Exception {
        // Closing is the same as disconnecting, so a closed connector can be connected again.
        disconnect();
    }
}
