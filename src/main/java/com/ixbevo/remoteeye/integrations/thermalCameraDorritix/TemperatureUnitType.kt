/*
 * Temperature units, each with the suffix text shown after a value.
 */
package com.ixbevo.remoteeye.integrations.thermalCameraDorritix

enum class TemperatureUnitType(val unitsText: String) {
    KELVIN(" K"),
    CELSIUS("\u00baC"),
    FAHRENHEIT("\u00baF")
}
