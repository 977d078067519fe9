package com.ixbevo.remoteeye

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.view.Surface
import com.ixbevo.remoteeye.integrations.PartnerIntegrator

/**
 * What this device is and what it can do, read from Build and the package manager. Every choice
 * the app makes per device model goes through here.
 */
object DeviceInformation {

    /** Email given for the last guest-expert invitation. */
    @JvmField
    var EMAIL: String = ""

    /** Set when MediaPipe failed to start; face masking is then no longer offered. */
    @JvmField
    var mediapipeCrashed = false

    private val manufacturer: String get() = (Build.MANUFACTURER ?: "").uppercase()
    private val model: String get() = (Build.MODEL ?: "").uppercase()

    /** The device's id (ANDROID_ID), null before the application exists. */
    val UID: String?
        @SuppressLint("HardwareIds")
        get() = BaseApplication.getInstance()?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }

    /** The id the company's server knows the device by. */
    @get:JvmName("uidParamsValue")
    val uidParams: String get() = getUidParams()

    fun getUidParams(): String = UID ?: ""

    @Suppress("DEPRECATION")
    val SERIAL_NUMBER: String
        @SuppressLint("HardwareIds")
        get() = if (Build.SERIAL == null || Build.SERIAL == Build.UNKNOWN) getUidParams() else Build.SERIAL

    fun getDeviceType(): String = Build.MANUFACTURER + " " + Build.MODEL

    fun getVersionCode(): Long {
        val app = BaseApplication.getInstance() ?: return 0
        return try {
            app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }

    // Device families
    fun isDalvefen() = manufacturer == "DALVEFEN"
    fun isDalvefenBlade2() = isDalvefen() && model.replace(" ", "").contains("BLADE2")
    fun isDalvefenM300ORM3000() = isDalvefen() && model.contains("M300")
    fun isDalvefenM400M4000() = isDalvefen() && model.contains("M400")
    fun isDalvefenMSeries() = isDalvefenM300ORM3000() || isDalvefenM400M4000()
    fun isDalvefenShield() = isDalvefen() && model.contains("SHIELD")
    fun isDalvefenLX1() = isDalvefen() && model.contains("LX1")
    fun isDorriTix() = manufacturer == "DORRITIX"
    fun isDorriTixOS() = isDorriTix()
    fun isDorritix500520() = isDorriTix() && (model.contains("500") || model.contains("520"))
    fun isMoverio() = manufacturer == "EPSON" && !isMoverioBt40()
    fun isMoverioBt40() = manufacturer == "EPSON" && model.contains("BT-40")
    fun isMoziware() = manufacturer == "MOZIWARE"
    fun isQualerix() = manufacturer == "QUALERIX"
    fun isAlmer() = manufacturer == "ALMER"
    fun isArc() = isAlmer() && model.contains("ARC")
    fun isMobile() = !(isDalvefen() || isDorriTix() || manufacturer == "EPSON" || isMoziware() || isQualerix() || isAlmer())

    @get:JvmName("isDalvefenValue") val isDalvefen get() = isDalvefen()
    @get:JvmName("isDalvefenBlade2Value") val isDalvefenBlade2 get() = isDalvefenBlade2()
    @get:JvmName("isDorriTixOSValue") val isDorriTixOS get() = isDorriTixOS()
    @get:JvmName("isMoverioValue") val isMoverio get() = isMoverio()
    @get:JvmName("isMoverioBt40Value") val isMoverioBt40 get() = isMoverioBt40()
    @get:JvmName("isAlmerValue") val isAlmer get() = isAlmer()
    @get:JvmName("isMobileValue") val isMobile get() = isMobile()
    val isSmartglass get() = !isMobile()

    /** An OTG USB camera is plugged in and serves the video. */
    fun isOtgCamera() = PartnerIntegrator.otgCamera.isConnected()

    // Capabilities
    fun isSeeThrough() = isMoverio() || isMoverioBt40() || isQualerix() || isDalvefenBlade2() || isArc()
    fun isAlwaysTransparent() = isArc()
    fun hasTwoCameras() = isMobile() || isMoziware()
    fun hasFlashLight() = isMobile() || isDorriTix() || isDalvefenMSeries() || isMoziware()
    fun canMaskFaces() = !mediapipeCrashed && !isMoverio()
    fun canWriteChat() = isMobile() || isMoverioBt40()
    fun sendFiles() = !isDalvefenBlade2()
    fun showRecordVideoButton() = !isDalvefenBlade2()
    fun showTakePhotoButton() = !isDalvefenBlade2()
    fun showZoomButtonInDevice() = isMobile() || isDorriTix() || isDalvefenMSeries()
    fun showVoiceCommandsButtonsText() = isDorriTix() || isDalvefen() || isQualerix() || isMoziware() || isAlmer()

    /** Moverio cameras are mounted upside down. */
    fun cameraMakesPicturesUpsideDown() = isMoverio()

    fun getCameraPictureQuality() = if (isMobile()) 90 else 80

    /** Degrees of the display rotation given as a Surface.ROTATION_ constant. */
    fun getRealOrientation(rotation: Int): Int = when (rotation) {
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> 0
    }
}
