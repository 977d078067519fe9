package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.ixbevo.remoteeye.standin.StandInServer;
import com.ixbevo.remoteeye.video.Zoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(HostTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends AppTest {

    private MainActivity inCall() throws Exception {
        MainActivity main = new CallTest() {{ server = CameraTest.this.server; }}.startAndCall();
        Object capturer = main.tokboxManager.getOtSession().publishers.get(0).getCapturer();
        waitFor(() -> capturer.toString() != null && main.tokboxManager.getOtSession().publishers.get(0).getStream() != null, 2000);
        DeviceStandIn.deliverFrame(capturer);
        waitFor(() -> false, 300);
        return main;
    }

    private static Bitmap picture(StandInServer.HubCall response) {
        byte[] jpeg = Base64.decode(response.arguments.get(1).getAsString(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void regularPictureIsTheCameraFrame() throws Exception {
        inCall();
        server.send("TakeRegularPicture", 1);
        waitFor(() -> server.hubCalls.stream().anyMatch(c -> c.method.equals("MessagePictureResponseReceiving")), 5000);
        assertNotNull(server.awaitHubCall("MessagePictureResponseProcessing", 0));
        Bitmap picture = picture(server.awaitHubCall("PictureResponse", 0));
        assertEquals(640, picture.getWidth());
        int left = picture.getPixel(20, 240), right = picture.getPixel(620, 240);
        assertTrue(Color.red(left) + Color.green(left) + Color.blue(left) < Color.red(right) + Color.green(right) + Color.blue(right));
    }

    @Test
    public void pictureIsTurnedWhenTheDisplayIsUpsideDown() throws Exception {
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_180);
        inCall();
        server.send("TakeRegularPicture", 1);
        Bitmap picture = picture(hubCall("PictureResponse"));
        int left = picture.getPixel(20, 240), right = picture.getPixel(620, 240);
        assertTrue(Color.red(left) + Color.green(left) + Color.blue(left) > Color.red(right) + Color.green(right) + Color.blue(right));
    }

    @Test
    public void zoomFromTheHubIsClampedToTheCameraMaximum() throws Exception {
        inCall();
        server.send("Zoom", 9);
        waitFor(() -> Zoom.INSTANCE.getCurrentZoom() > 1f, 3000);
        assertEquals(4f, Zoom.INSTANCE.getCurrentZoom(), 0.001);
        assertEquals(1920 / 2 - 240, Zoom.INSTANCE.getCropRegion().left);
    }

    @Test
    public void takePhotoButtonSendsAnHdPicture() throws Exception {
        MainActivity main = inCall();
        main.findViewById(R.id.btnTakePhoto).performClick();
        waitFor(() -> false, 300);
        DeviceStandIn.deliverStill(main.tokboxManager.getOtSession().publishers.get(0).getCapturer());
        waitFor(() -> server.hubCalls.stream().anyMatch(c -> c.method.equals("MessagePictureResponseReceiving")), 5000);
        Bitmap picture = picture(server.awaitHubCall("PictureResponse", 0));
        assertEquals(1920, picture.getWidth());
        assertTrue(main.findViewById(R.id.takingHDPicture).getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void flashlightButtonReportsTheLightAndTheHubTogglesIt() throws Exception {
        MainActivity main = inCall();
        android.widget.TextView flash = main.findViewById(R.id.ivFlash);
        flash.performClick();
        waitFor(() -> server.hubCalls.stream().anyMatch(c -> c.method.equals("DeviceFlashStatus")), 5000);
        assertTrue(server.awaitHubCall("DeviceFlashStatus", 0).arguments.get(1).getAsBoolean());
        assertEquals(main.getResources().getColor(R.color.YELLOW), flash.getCurrentTextColor());
        server.send("Flashlight");
        waitFor(() -> flash.getCurrentTextColor() != main.getResources().getColor(R.color.YELLOW), 3000);
        assertTrue(flash.getCurrentTextColor() != main.getResources().getColor(R.color.YELLOW));
    }

    @Test
    public void redPointerFreezesTheFrameUntilItsCountdownEnds() throws Exception {
        MainActivity main = inCall();
        server.send("Pointer", 0.5f, 0.5f, 1);
        waitFor(() -> main.findViewById(R.id.redDot).getVisibility() == android.view.View.VISIBLE, 3000);
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.redDot).getVisibility());
        assertEquals(null, server.awaitHubCall("HidePointer", 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> server.hubCalls.stream().anyMatch(c -> c.method.equals("HidePointer")), 3000);
        assertNotNull(server.awaitHubCall("HidePointer", 0));
    }

    @Test
    public void qrRequestIsAnsweredWithTheCurrentFrame() throws Exception {
        inCall();
        server.send("ReadQRBarcode");
        waitFor(() -> server.hubCalls.stream().anyMatch(c -> c.method.equals("ResponseQRImage")), 5000);
        String image = server.awaitHubCall("ResponseQRImage", 0).arguments.get(1).getAsString();
        byte[] jpeg = Base64.decode(image, Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    @Test
    public void touchShowsTheBluePointerUntilItIdles() throws Exception {
        MainActivity main = inCall();
        android.view.View video = main.surfaceView.getChildAt(0);
        video.layout(0, 0, 400, 200);
        video.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 100, 50, 0));
        waitFor(() -> server.hubCalls.stream().anyMatch(c -> c.method.equals("ShowBluePointer")), 3000);
        StandInServer.HubCall shown = server.awaitHubCall("ShowBluePointer", 0);
        assertEquals(0.25, shown.arguments.get(1).getAsDouble(), 0.001);
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.blueDot).getVisibility());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> server.hubCalls.stream().anyMatch(c -> c.method.equals("HideBluePointer")), 3000);
        assertEquals(android.view.View.INVISIBLE, main.findViewById(R.id.blueDot).getVisibility());
    }

    @Test
    public void hideFacesMasksTheFaceInTheFramesSent() throws Exception {
        MainActivity main = inCall();
        com.opentok.android.BaseVideoCapturer capturer = main.tokboxManager.getOtSession().publishers.get(0).getCapturer();
        String face = new java.io.File(getClass().getResource("/face.jpg").toURI()).getPath();
        // the photo's face is around 56% across and 51% down
        java.util.function.IntSupplier faceBrightness = () -> {
            int[] info = capturer.getLastFrameInfo();
            return capturer.getLastFrameLuma()[info[2] * 51 / 100 * info[1] + info[1] * 56 / 100] & 0xFF;
        };
        DeviceStandIn.deliverPicture(capturer, face);
        waitFor(() -> false, 300);
        assertTrue(faceBrightness.getAsInt() > 80);

        main.findViewById(R.id.btnHideFaces).performClick();
        assertTrue(main.faceDetectionManager.isActiveFaceDetectionButton());
        DeviceStandIn.deliverPicture(capturer, face);
        waitFor(() -> capturer.getLastFrameInfo()[0] == com.opentok.android.BaseVideoCapturer.ARGB, 5000);
        assertEquals(com.opentok.android.BaseVideoCapturer.ARGB, capturer.getLastFrameInfo()[0]);
        assertTrue(faceBrightness.getAsInt() < 10);

        main.findViewById(R.id.btnTakePhoto).performClick();
        waitFor(() -> false, 300);
        DeviceStandIn.deliverStill(capturer);
        Bitmap picture = picture(hubCall("PictureResponse"));
        assertEquals(1920, picture.getWidth());

        main.findViewById(R.id.btnHideFaces).performClick();
        assertFalse(main.faceDetectionManager.isActiveFaceDetectionButton());
    }

    /** On Dalvefen M400 glasses a USB camera is plugged in before the expert calls at that resolution code. */
    private com.opentok.android.BaseVideoCapturer usbCall(MainActivity main, int resolution) throws Exception {
        DeviceStandIn.attachUsbCamera(main.getApplication(), true);
        waitFor(() -> false, 300);
        server.sendJson("GetCallOT", CallTest.CALL.replace("\"callResolution\":2", "\"callResolution\":" + resolution));
        waitFor(() -> main.tokboxManager.getOtSession() != null && !main.tokboxManager.getOtSession().publishers.isEmpty()
                && main.tokboxManager.getOtSession().publishers.get(0).getCapturer().isCaptureStarted(), 15000);
        return main.tokboxManager.getOtSession().publishers.get(0).getCapturer();
    }

    @Test
    public void usbCameraFramesArePublishedAndAnswerThePictureUntilItIsPulledOut() throws Exception {
        org.robolectric.shadows.ShadowBuild.setManufacturer("DALVEFEN");
        org.robolectric.shadows.ShadowBuild.setModel("M400");
        MainActivity main = startMain();
        com.opentok.android.BaseVideoCapturer capturer = usbCall(main, 1);
        assertTrue(capturer instanceof com.ixbevo.remoteeye.integrations.otgCameras.OtgCameraCapturer);
        DeviceStandIn.deliverFrame(capturer);
        DeviceStandIn.deliverFrame(capturer);
        assertEquals(2, capturer.getFramesProvided());
        org.junit.Assert.assertArrayEquals(new int[]{com.opentok.android.BaseVideoCapturer.NV21, 1280, 720}, capturer.getLastFrameInfo());

        server.send("TakeRegularPicture", 2);
        Bitmap picture = picture(hubCall("PictureResponse"));
        assertEquals(1280, picture.getWidth());
        int left = picture.getPixel(20, 360), right = picture.getPixel(1260, 360);
        assertTrue(Color.red(left) + Color.green(left) + Color.blue(left) < Color.red(right) + Color.green(right) + Color.blue(right));

        DeviceStandIn.detachUsbKeyboard(main.getApplication());
        waitFor(() -> false, 500);
        assertTrue(main.isStreaming());
        DeviceStandIn.attachUsbCamera(main.getApplication(), false);
        waitFor(() -> !main.isStreaming(), 3000);
        assertFalse(main.isStreaming());
        assertEquals("DeviceDisconnected", hubCall("DeviceDisconnected").method);
    }

    @Test
    public void usbCameraWithoutTheCallsHeightFallsBackTo640x480() throws Exception {
        org.robolectric.shadows.ShadowBuild.setManufacturer("DALVEFEN");
        org.robolectric.shadows.ShadowBuild.setModel("M400");
        com.opentok.android.BaseVideoCapturer capturer = usbCall(startMain(), 4);
        DeviceStandIn.deliverFrame(capturer);
        org.junit.Assert.assertArrayEquals(new int[]{com.opentok.android.BaseVideoCapturer.NV21, 640, 480}, capturer.getLastFrameInfo());
    }
}
