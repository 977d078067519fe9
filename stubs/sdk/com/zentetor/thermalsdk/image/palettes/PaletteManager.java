// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): the palettes the camera offers, by the names the camera knows them.
package com.zentetor.thermalsdk.image.palettes;

import java.util.ArrayList;
import java.util.List;

public final class PaletteManager {
    private static final String[] DEFAULT_NAMES = {
            "iron", "rainbow", "rainHC", "Arctic", "lava", "whitehot", "blackhot", "Hottest", "Coldest"};

    private PaletteManager() {
    }

    public static List<Palette> getDefaultPalettes() {
        List<Palette> palettes = new ArrayList<>();
        for (String name : DEFAULT_NAMES) palettes.add(new Palette(name));
        return palettes;
    }
}
