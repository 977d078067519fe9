/*
 * Reads the temperature at the centre of the frame by adding a spot measurement. It pairs that
 * reading with the streamer's current scale range, then clears the frame's measurements.
 */
package com.ixbevo.remoteeye.integrations.thermalCameraDorritix

import com.zentetor.thermalsdk.image.TemperatureUnit
import com.zentetor.thermalsdk.image.ThermalImage
import com.zentetor.thermalsdk.live.streaming.ThermalStreamer

object TemperatureCalculationUtils {

    private val TAG = TemperatureCalculationUtils::class.qualifiedName

    fun getSpotMeterTemp(thermalImageFrame:ThermalImage, thermalStreamer: ThermalStreamer):ThermalGradientValues?{
        val measurements = thermalImageFrame.measurements
        // Centre point: a 640x480 frame gives (320, 240). The get(0) below reads the first spot in
        // the list.
        measurements?.addSpot(thermalImageFrame.width/2,thermalImageFrame.height/2)
        val spot = measurements?.spots?.get(0)

        val temperatureUnitType: TemperatureUnitType = when (spot?.value?.unit) {
            TemperatureUnit.CELSIUS-> TemperatureUnitType.CELSIUS
            TemperatureUnit.FAHRENHEIT -> TemperatureUnitType.FAHRENHEIT
            TemperatureUnit.KELVIN -> TemperatureUnitType.KELVIN
            // A missing spot or value ends the call with null before clear() runs. This branch
            // also lets spot be used as non-null below.
            null -> return null
        }

        val thermalGradientValues = ThermalGradientValues(
            maxValue = thermalStreamer.scaleRangeMax.value,
            minValue = thermalStreamer.scaleRangeMin.value,
            centerValue = spot.value.value,
            temperatureUnitType = temperatureUnitType
        )
        measurements?.clear()

        return thermalGradientValues
    }
}
