/*
 * Lists the thermal color palettes, each with a numeric id, a display name, a preview drawable and
 * a separate SDK name whose spelling and case differ from the display name.
 */
package com.ixbevo.remoteeye.integrations.thermalCameraDorritix

import com.ixbevo.remoteeye.R

enum class ThermalPaletteType(val id: Int, val paletteName: String, val imageResId: Int, val internalSDKName: String) {
    IRONBOW(1, "IRONBOW", R.drawable.ironbow, "iron"),
    RAINBOW(2, "RAINBOW", R.drawable.rainbow, "rainbow"),
    RAINBOW_HC(3, "RAINBOW HC", R.drawable.rainbow_hc, "rainHC"),
    ARCTIC(4, "ARCTIC", R.drawable.arctic, "Arctic"),
    LAVA(5, "LAVA", R.drawable.lava, "lava"),
    WHITE_HOT(6, "WHITE HOT", R.drawable.white_hot, "whitehot"),
    BLACK_HOT(7, "BLACK HOT", R.drawable.black_hot, "blackhot"),
    HOTTEST(8, "HOTTEST", R.drawable.hottest, "Hottest"),
    COLDEST(9, "COLDEST", R.drawable.coldest, "Coldest")
}
