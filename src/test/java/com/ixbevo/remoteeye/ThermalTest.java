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
        // the thermal capturer looks for the glasses' integrated camera; none is attached here
        com.zentetor.thermalsdk.live.discovery.DiscoveryFactory discovery = com.zentetor.thermalsdk.live.discovery.DiscoveryFactory.getInstance();
        waitFor(() -> discovery.isDiscovering(com.zentetor.thermalsdk.live.CommunicationInterface.INTEGRATED), 3000);
        org.junit.Assert.assertTrue(discovery.isDiscovering(com.zentetor.thermalsdk.live.CommunicationInterface.INTEGRATED));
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
