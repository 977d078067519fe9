/*
 * Holds one process-wide palette choice, starting at IRONBOW. changePalette records it, and
 * setPalette applies the default SDK palette whose name matches its internalSDKName, passing null
 * when none matches.
 */
package com.ixbevo.remoteeye.integrations.thermalCameraDorritix

import com.zentetor.thermalsdk.image.ThermalImage
import com.zentetor.thermalsdk.image.palettes.Palette
import com.zentetor.thermalsdk.image.palettes.PaletteManager

object ColorPaletteUtils {

    private var paletteList: MutableList<Palette> = PaletteManager.getDefaultPalettes()
    private var currentPalete: ThermalPaletteType = ThermalPaletteType.IRONBOW

    fun setPalette(thermalImage: ThermalImage) {
        val iPalette = paletteList.firstOrNull { it.name == currentPalete.internalSDKName }
        thermalImage.setPalette(iPalette)
    }

    fun changePalette(thermalPaletteType: ThermalPaletteType){
        currentPalete = thermalPaletteType
    }
}
