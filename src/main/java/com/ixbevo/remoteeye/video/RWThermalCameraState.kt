package com.ixbevo.remoteeye.video

/**
 * This class is used in order to check when the thermal camera is ready for capture
 */
class RWThermalCameraState {
    /**
     * Holds a single state, so each setter replaces the other; both checks never return true
     * together.
     */
    private var thermalState = ThermalState.NONE


    fun sessionReady() {
        thermalState = ThermalState.SESSION_READY
    }

    fun cameraPermissionsReady() {
        thermalState = ThermalState.PERMISSION_READY
    }

    fun isSessionReady() : Boolean =
        thermalState == ThermalState.SESSION_READY

    fun isCameraPermissionsReady() : Boolean =
        thermalState == ThermalState.PERMISSION_READY

    /**
     * After this, both readiness checks return false.
     */
    fun restart() {
        thermalState = ThermalState.NONE
    }

    enum class ThermalState {
        NONE,
        SESSION_READY,
        PERMISSION_READY
    }
}
