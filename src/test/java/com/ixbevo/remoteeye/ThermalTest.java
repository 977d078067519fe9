package com.ixbevo.remoteeye;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.ixbevo.remoteeye.integrations.thermalCameraDorritix.TemperatureUnitType;
import com.ixbevo.remoteeye.integrations.thermalCameraDorritix.ThermalCameraProperties;
import com.ixbevo.remoteeye.integrations.thermalCameraDorritix.ThermalGradientValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThermalTest extends AppTest {

    /** The thermal capturer reads the display's rotation from its screen's context: activities get their own, as on the device. */
    @org.junit.BeforeClass
    public static void activitiesHaveTheirOwnContext() {
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @org.junit.AfterClass
    public static void activitiesShareTheApplicationsContext() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Before
    public void onDorritixGlasses() {
        ShadowBuild.setManufacturer("DORRITIX");
        ShadowBuild.setModel("T1100");
    }

    @Test
    public void aThermalCallShowsThePanelWhoseChoicesAreSaved() throws Exception {
        MainActivity main = startMain();
        server.sendJson("GetCallOT", CallTest.CALL.replace("\"isThermal\":false", "\"isThermal\":true"));
        waitFor(() -> main.findViewById(R.id.cvShowOptions) != null, 10000);
        main.findViewById(R.id.cvShowOptions).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.clMoreOptions).getVisibility());
        main.findViewById(R.id.cvCelsius).performClick();
        main.findViewById(R.id.cvBlending3).performClick();

        main.findViewById(R.id.cvColorMode).performClick();
        waitFor(() -> dialogView(main, R.id.glThermalSelector) != null, 3000);
        ViewGroup palettes = (ViewGroup) dialogView(main, R.id.glThermalSelector);
        palettes.getChildAt(2).performClick();
        ThermalCameraProperties saved = new SharedPreferencesManager(main).getThermalCameraProperties();
        assertEquals(TemperatureUnitType.CELSIUS, saved.getTemperatureUnitType());
        assertEquals(3, saved.getBlendingLevel());
        assertEquals(com.ixbevo.remoteeye.integrations.thermalCameraDorritix.ThermalPaletteType.values()[2], saved.getThermalPalette());

        // Recreated with the sheet open, as on rotation, the screen starts again without the call.
        main.findViewById(R.id.cvColorMode).performClick();
        waitFor(() -> dialogView(main, R.id.glThermalSelector) != null, 3000);
        MainActivity recreated = mainScreen.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Collections.emptyList(), recreated.getSupportFragmentManager().getFragments());
    }

    @Test
    public void theCameraReadsMaxMinAndCentreEveryNineFramesInTheChosenUnit() throws Exception {
        MainActivity main = startMain();
        server.sendJson("GetCallOT", CallTest.CALL.replace("\"isThermal\":false", "\"isThermal\":true"));
        waitFor(() -> main.findViewById(R.id.cvShowOptions) != null && !main.tokboxManager.getOtSession().publishers.isEmpty(), 10000);
        Object capturer = main.tokboxManager.getOtSession().publishers.get(0).getCapturer();
        // the integrated camera is found, connects and streams on a worker thread
        waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(capturer, "thermalStreamer") != null, 5000);
        // a picture, black but for its white centre
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(160, 120, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.BLACK);
        for (int x = 70; x < 90; x++) for (int y = 50; y < 70; y++) picture.setPixel(x, y, android.graphics.Color.WHITE);
        java.io.File file = java.io.File.createTempFile("thermal", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        java.util.List<String[]> signals = main.tokboxManager.getOtSession().sentSignals;
        for (int frame = 0; frame < 8; frame++) DeviceStandIn.deliverPicture(capturer, file.getPath());
        assertEquals(0, signals.size());
        DeviceStandIn.deliverPicture(capturer, file.getPath());
        String c = TemperatureUnitType.CELSIUS.getUnitsText(), f = TemperatureUnitType.FAHRENHEIT.getUnitsText();
        assertEquals("temperatureChange 40.0" + c + ",20.0" + c + ",40.0" + c, String.join(" ", signals.get(0)));
        assertEquals("40.0" + c, ((android.widget.TextView) main.findViewById(R.id.tvCenterValue)).getText().toString());
        assertEquals("20.0" + c, ((android.widget.TextView) main.findViewById(R.id.tvMinGradientValue)).getText().toString());

        main.findViewById(R.id.cvFahrenheit).performClick();
        for (int frame = 0; frame < 9; frame++) DeviceStandIn.deliverPicture(capturer, file.getPath());
        assertEquals("temperatureChange 104.0" + f + ",68.0" + f + ",104.0" + f, String.join(" ", signals.get(1)));
        assertEquals(18, ((com.opentok.android.BaseVideoCapturer) capturer).getFramesProvided());
    }

    private static View dialogView(MainActivity main, int id) {
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof androidx.fragment.app.DialogFragment && fragment.getView() != null) return fragment.getView().findViewById(id);
        }
        return null;
    }

    @Test
    public void gradientValuesAreRoundedToOneDecimalWithTheirUnit() {
        ThermalGradientValues values = new ThermalGradientValues(null, 20.04, 23.456, TemperatureUnitType.CELSIUS);
        assertEquals("No value", values.maxValueText());
        assertEquals("20.0" + TemperatureUnitType.CELSIUS.getUnitsText(), values.minValueText());
        assertEquals("23.5" + TemperatureUnitType.CELSIUS.getUnitsText(), values.centerValueText());
    }
}
