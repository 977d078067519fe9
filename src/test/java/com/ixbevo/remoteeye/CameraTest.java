package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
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
    public void zoomFromTheHubIsClampedToTheCameraMaximum() throws Exception {
        inCall();
        server.send("Zoom", 9);
        waitFor(() -> Zoom.INSTANCE.getCurrentZoom() > 1f, 3000);
        assertEquals(4f, Zoom.INSTANCE.getCurrentZoom(), 0.001);
        assertEquals(1920 / 2 - 240, Zoom.INSTANCE.getCropRegion().left);
    }
}
