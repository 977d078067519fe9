/*
 * Keeps settings in one app-private SharedPreferences file: a terms-accepted flag, a deep-link
 * referrer and volatile status stored as strings, and thermal camera properties stored as one
 * Gson-serialised JSON string. Every write uses apply(), which updates the in-memory values at
 * once and saves to disk asynchronously. The single-field thermal setters load the whole object,
 * change one field and write the whole object back.
 */
package com.ixbevo.remoteeye

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.ixbevo.remoteeye.integrations.thermalCameraDorritix.TemperatureUnitType
import com.ixbevo.remoteeye.integrations.thermalCameraDorritix.ThermalCameraProperties
import com.ixbevo.remoteeye.integrations.thermalCameraDorritix.ThermalPaletteType

class SharedPreferencesManager(context: Context) {
    private val PREFERENCES_FILENAME = "devicePreferences"
    private val PREFERENCES_CHECK_TERMS_CONDITIONS = "checkTermsConditions"
    private val PREFERENCES_DEEPLINK_REFERRER = "deeplinkReferrer"
    private val PREFERENCES_DEEPLINK_VOLATILE = "deeplinkVolatile"
    private val PREFERENCES_THERMAL_CAMERA_PROPERTIES = "preferencesThermalCameraProperties"

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private var preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE)

    /**
     * Retrieve if terms and conditions is accepted or not
     */
    fun checkTermConditionAcceptation(): Boolean {
        // Returns false until a value has been stored.
        return preferences.getBoolean(PREFERENCES_CHECK_TERMS_CONDITIONS, false)
    }

    /**
     * Sets acceptation of the terms and conditions
     *
     * @param isAccepted
     */
    fun setTermConditionAcceptation(isAccepted: Boolean){
        preferences.edit().putBoolean(PREFERENCES_CHECK_TERMS_CONDITIONS, isAccepted).apply()
    }

    /**
     * Saves referrer for deep link
     *
     * @param referrer the referrer
     */
    fun saveDeepLinkReferrer(referrer: String) {
        preferences.edit().putString(PREFERENCES_DEEPLINK_REFERRER, referrer).apply()
    }

    /**
     * Retrieves deep link referrer
     */
    fun retrieveDeeplinkReferrer(): String {
        // The !! relies on the non-null default being returned when no referrer has been saved.
        return preferences.getString(PREFERENCES_DEEPLINK_REFERRER, "")!!
    }

    /**
     * Saves the deep link status
     *
     * @param isVolatile the status
     */
    fun saveDeepLinkVolatile(isVolatile: String) {
        preferences.edit().putString(PREFERENCES_DEEPLINK_VOLATILE, isVolatile).apply()
    }

    /**
     * Gets the deep link status
     */
    fun retrieveDeeplinkVolatile(): String {
        // The status is text, so callers must compare strings; "false" is returned when nothing
        // has been saved.
        return preferences.getString(PREFERENCES_DEEPLINK_VOLATILE, "false")!!
    }

    fun saveThermalCameraProperties(thermalCameraProperties: ThermalCameraProperties) {
        // Each save replaces the stored JSON with the complete serialised object.
        preferences.edit().putString(PREFERENCES_THERMAL_CAMERA_PROPERTIES, Gson().toJson(thermalCameraProperties)).apply()
    }

    fun getThermalCameraProperties(): ThermalCameraProperties {
        // Null means the properties have never been saved.
        val propertiesJsonObject = preferences.getString(PREFERENCES_THERMAL_CAMERA_PROPERTIES,null)
        return if (propertiesJsonObject == null) {
            // The defaults (3, Celsius, IRONBOW) are returned but not written; they are stored
            // only when a save method runs.
            ThermalCameraProperties(3,TemperatureUnitType.CELSIUS,
                ThermalPaletteType.IRONBOW)
        } else Gson().fromJson(propertiesJsonObject, ThermalCameraProperties::class.java)
    }

    fun saveThermalCameraBlendingLevel(blendingLevel: Int) {
        // When nothing has been saved yet, this starts from the defaults, so the default values of
        // the other fields are persisted together with the new blending level.
        val properties = getThermalCameraProperties()
        properties.blendingLevel = blendingLevel
        saveThermalCameraProperties(properties)
    }

    fun saveThermalCameraTemperatureUnits(temperatureUnitType: TemperatureUnitType) {
        // Works the same way as the blending setter: it reads the full properties, replaces the
        // unit, and writes everything back.
        val properties = getThermalCameraProperties()
        properties.temperatureUnitType = temperatureUnitType
        saveThermalCameraProperties(properties)
    }
}
