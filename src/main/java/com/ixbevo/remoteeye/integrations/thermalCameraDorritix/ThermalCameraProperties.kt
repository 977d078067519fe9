/*
 * Mutable settings that ThermalCameraUtils.setThermalCameraProperties applies to a thermal image.
 */
package com.ixbevo.remoteeye.integrations.thermalCameraDorritix

data class ThermalCameraProperties(
    var blendingLevel: Int,
    var temperatureUnitType: TemperatureUnitType,
    var thermalPalette: ThermalPaletteType
)
