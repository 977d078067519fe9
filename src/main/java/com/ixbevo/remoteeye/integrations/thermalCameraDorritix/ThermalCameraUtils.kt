/*
 * Applies blending, temperature unit and palette from ThermalCameraProperties to one ThermalImage.
 * Each setter is called only when the image's current value differs, so repeated calls with
 * unchanged settings set nothing.
 */
package com.ixbevo.remoteeye.integrations.thermalCameraDorritix

import com.zentetor.thermalsdk.image.ColorMode
import com.zentetor.thermalsdk.image.TemperatureUnit
import com.zentetor.thermalsdk.image.ThermalImage
import com.zentetor.thermalsdk.image.palettes.Palette
import com.zentetor.thermalsdk.image.palettes.PaletteManager

object ThermalCameraUtils {

    private val paletteList: MutableList<Palette> = PaletteManager.getDefaultPalettes()

    fun setThermalCameraProperties(
        thermalImage: ThermalImage,
        thermalCameraProperties: ThermalCameraProperties
    ){
        // Maps levels 1 to 5 onto a blend from 0.0 to 1.0, so 4 gives 0.75. Level 3 and every
        // other value give 0.5.
        val blendingLevel = when (thermalCameraProperties.blendingLevel) {
            1 -> 0.0
            2 -> 0.25
            4 -> 0.75
            5 -> 1.0
            else -> 0.5
        }

        // With no fusion the comparison is true, but the safe call skips setBlending.
        if (thermalImage.fusion?.blending?.level != blendingLevel)
            thermalImage.fusion?.setBlending(blendingLevel, ColorMode.COLOR)

        val temperatureUnit = when (thermalCameraProperties.temperatureUnitType) {
            TemperatureUnitType.KELVIN -> TemperatureUnit.KELVIN
            TemperatureUnitType.CELSIUS -> TemperatureUnit.CELSIUS
            TemperatureUnitType.FAHRENHEIT -> TemperatureUnit.FAHRENHEIT
        }
        if (thermalImage.temperatureUnit != temperatureUnit)
            thermalImage.temperatureUnit = temperatureUnit

        // Uses its own default palette list, not the choice stored in ColorPaletteUtils. An
        // unknown name yields null.
        val iPalette = paletteList.firstOrNull { it.name == thermalCameraProperties.thermalPalette.internalSDKName }
        if (thermalImage.palette != iPalette)
            thermalImage.setPalette(iPalette)
    }
}
