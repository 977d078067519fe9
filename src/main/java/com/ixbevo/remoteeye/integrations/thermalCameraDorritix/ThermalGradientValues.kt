/*
 * Formats max, min and center temperatures as one-decimal text with the unit suffix; a null max or
 * min shows "No value".
 */
package com.ixbevo.remoteeye.integrations.thermalCameraDorritix

data class ThermalGradientValues(
    var maxValue: Double? = null,
    var minValue: Double? = null,
    val centerValue: Double,
    val temperatureUnitType: TemperatureUnitType
) {

    fun maxValueText(): String = maxValue?.let { "${it.round(1)}${temperatureUnitType.unitsText}" } ?: "No value"

    fun minValueText(): String = minValue?.let { "${it.round(1)}${temperatureUnitType.unitsText}" } ?: "No value"

    fun centerValueText(): String = "${centerValue.round(1)}${temperatureUnitType.unitsText}"

    /**
     * With decimals 1 the factor is 10, so 21.37 becomes 213.7, rounds to 214, then 21.4.
     */
    private fun Double.round(decimals: Int): Double =
        Math.round(this * (10.0 * decimals)) / (10.0 * decimals)

}
