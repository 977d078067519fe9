/*
 * Reads three camera settings from the system settings app over broadcasts, forces its own values,
 * and can later put back the values it read. The order is queryCameraSettings first, then
 * restoreCameraSettings. The query registers the shared receiver and sends an explicit GET
 * broadcast. The reply fills the three saved fields and triggers setCameraSettings. The restore
 * step sends SET broadcasts built from those saved fields.
 */
package com.dorritix.acs.thermal.util.thermal

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

object CameraSettingsUtils {

    /**
     * Saved values from the GET reply. Each stays null until a reply arrives, and also if the
     * reply lacks that extra.
     */
    private var stabilizationSetting: String? = null
    private var binningValue: String? = null
    private var fovSetting: String? = null

    enum class Stabilization(val value: String) {
        ON("on"), OFF("off")
    }

    enum class SensorMode(val value: String) {
        BINNING("binning"), FULL("full")
    }

    enum class Fov(val value: String) {
        /**
         * WIDE is sent as "off" and NARROW as "on", so a saved fov value of "on" means narrow.
         */
        WIDE("off"), NARROW("on")
    }

    private const val INTENT_GET_CAMERA_SETTINGS = "com.android.settings.dorritix_camera_GET"
    private const val INTENT_SET_CAMERA_SETTINGS = "com.android.settings.dorritix_camera_SET"
    private const val RW_CAMERA_GET_RECEIVER = "com.android.settings.DorritixCameraGetReceiver"
    private const val RW_CAMERA_SET_RECEIVER = "com.android.settings.DorritixCameraSetReceiver"
    private const val ANDROID_SETTINGS_PKG = "com.android.settings"
    private const val STABILIZATION_LABEL = "eis"
    private const val EXTRA_SENSOR = "sensor"
    private const val FOV_LABEL = "fov"

    /**
     * Only values that differ from the ones setCameraSettings forces are re-sent. For example, a
     * saved eis of "on" sends eis=on, while a saved "off" sends nothing because it is already off.
     * If no reply has arrived, nothing is sent.
     */
    fun restoreCameraSettings(context: Context) {
        stabilizationSetting?.let { savedValue ->
            if (savedValue == Stabilization.ON.value) {
                setSystemSetting(STABILIZATION_LABEL, savedValue, context)
            }
        }
        binningValue?.let { savedValue ->
            if (savedValue == SensorMode.FULL.value) {
                setSystemSetting(EXTRA_SENSOR, savedValue, context)
            }
        }
        fovSetting?.let { savedValue ->
            if (savedValue == Fov.NARROW.value) {
                setSystemSetting(FOV_LABEL, savedValue, context)
            }
        }
    }

    /**
     * Each call sends its own explicit broadcast carrying a single extra, with the setting name as
     * key and the state as value.
     */
    private fun setSystemSetting(setting: String, state: String, context: Context) {
        Intent(INTENT_SET_CAMERA_SETTINGS).apply {
            putExtra(setting, state)
            component = ComponentName(ANDROID_SETTINGS_PKG, RW_CAMERA_SET_RECEIVER)
            context.sendBroadcast(this)
        }
    }

    /**
     * Forces eis off, sensor to binning and fov to "off" (wide), as three separate broadcasts.
     */
    private fun setCameraSettings(context: Context) {
        setSystemSetting(STABILIZATION_LABEL, Stabilization.OFF.value, context)
        setSystemSetting(EXTRA_SENSOR, SensorMode.BINNING.value, context)
        setSystemSetting(FOV_LABEL, Fov.WIDE.value, context)
    }

    /**
     * A single shared instance is used. On the GET reply it stores the extras before
     * setCameraSettings changes them, so the original values are kept. It then unregisters, so
     * only the first reply is stored.
     */
    private val cameraBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == INTENT_GET_CAMERA_SETTINGS) {
                stabilizationSetting = intent.getStringExtra(STABILIZATION_LABEL)
                binningValue = intent.getStringExtra(EXTRA_SENSOR)
                fovSetting = intent.getStringExtra(FOV_LABEL)
                context.unregisterReceiver(this)
            }
            setCameraSettings(context)
        }
    }

    /**
     * The receiver is registered before the request is sent, so the reply cannot arrive unheard.
     * It is exported because the reply comes from the settings package, not this app.
     */
    fun queryCameraSettings(context: Context) {
        context.registerReceiver(
            cameraBroadcastReceiver,
            IntentFilter(INTENT_GET_CAMERA_SETTINGS),
            Context.RECEIVER_EXPORTED
        )

        Intent(INTENT_GET_CAMERA_SETTINGS).apply {
            component = ComponentName(ANDROID_SETTINGS_PKG, RW_CAMERA_GET_RECEIVER)
            context.sendBroadcast(this)
        }
    }

}
