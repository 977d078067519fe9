package com.ixbevo.remoteeye.events

import com.ixbevo.remoteeye.integrations.thermalCameraDorritix.ThermalGradientValues

/*
Event for notifying the terminals every time a new image from the Thermal Camera
is generated.
 */
class OnThermalCameraTemperatureChange(gradientsValues: ThermalGradientValues) {
    /**
     * Keeps the gradient values object that was passed in.
     */
    val thermalGradientValues = gradientsValues
}
