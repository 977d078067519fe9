/*
 * Stores per-device switches in one private SharedPreferences file: whether remote recording is
 * allowed, whether see-through mode is transparent, whether permission prompts are still shown,
 * and two integer ids. Getters read a key with a fallback default. Setters write with apply(), so
 * the new value can be read at once while the disk write happens in the background. Turning remote
 * recording on or off also replaces the on-screen toast and reports the new state to the server
 * through ServerRequest.
 */
package com.ixbevo.remoteeye

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import org.json.JSONObject

/**
 * Archiwizacja (wybór czy telefon jest transparentny) i allow remote recording
 */
class DevicePreferences(context: Context, activity: MainActivity?) {
    private val context: Context = context
    private val activity: MainActivity? = activity
    private val PREFERENCES_FILENAME = "devicePreferences"
    /**
     * The file is looked up by name, so every instance created in the app reads and writes the
     * same stored values.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE)
    private val PREFERENCES_REMOTE_RECORDING = "allowRemoteRecording"
    private val PREFERENCES_VIDEO_TRANSPARENT = "seeThroughModeTransparent"
    private val PREFERENCES_REQUEST_PERMISSION = "requestPermission"
    private val PREFERENCES_MOZIWARE_LASER_PERMISSION = "mozilaserPermission"
    private val PREFERENCES_NOTIFICATION_ID = "notificationId"
    private val PREFERENCES_EXPERT_ID = "expertId"
    /**
     * Kept as a field so each new message can cancel the one before it. It starts as an empty
     * toast that is never shown, so the first cancel() has something to act on.
     */
    private var toast: Toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
 
    /**
     * @return czy telefon na koniec ma być zarchiwizowany
     */
    fun isRemoteRecordingAllowed(): Boolean {
        // On first read the default true is written, so the key exists from then on. With nothing
        // stored the result is true either way.
        if (preferences.contains(PREFERENCES_REMOTE_RECORDING) == false) {
            preferences.edit().putBoolean(PREFERENCES_REMOTE_RECORDING, true).apply()
        }
        return preferences.getBoolean(PREFERENCES_REMOTE_RECORDING, true)
    }
 
    fun allowRemoteRecording() {
        preferences.edit().putBoolean(PREFERENCES_REMOTE_RECORDING, true).apply()
        // Cancelling first stops messages from stacking up when the user toggles the setting
        // quickly.
        toast.cancel()
        toast = Toast.makeText(context, R.string.remoteRecordingOn, Toast.LENGTH_SHORT)
        toast.show()
        // The server is told only after the local value has been applied and the toast shown.
        sendRemoteRecordingLogger(true)
    }
 
    fun disableRemoteRecording() {
        preferences.edit().putBoolean(PREFERENCES_REMOTE_RECORDING, false).apply()
        toast.cancel()
        toast = Toast.makeText(context, R.string.remoteRecordingOff, Toast.LENGTH_SHORT)
        toast.show()
        sendRemoteRecordingLogger(false)
    }
 
    private fun sendRemoteRecordingLogger(active: Boolean) {
        val params = JSONObject()
        params.put("active", active)
        // Each report sends the device identity from DeviceInformation together with the new
        // state.
        params.put("uidApi", DeviceInformation.getUidParams())
        ServerRequest.sendWithoutDialogs(context, "https://api.service-host.example/ExternalApps/RemoteRecordingActivation", "remoteRecordingActivation", params)
    }
 
    //transparentna czy NIE :P
    fun isSeeThroughModeTransparent(): Boolean {
        // Follows the same first-read pattern as remote recording, but here the default is false,
        // meaning not transparent.
        if (preferences.contains(PREFERENCES_VIDEO_TRANSPARENT) == false) {
            preferences.edit().putBoolean(PREFERENCES_VIDEO_TRANSPARENT, false).apply()
        }
        return preferences.getBoolean(PREFERENCES_VIDEO_TRANSPARENT, false)
    }
 
    fun setSeeThroughModeDefault() {
        preferences.edit().putBoolean(PREFERENCES_VIDEO_TRANSPARENT, false).apply()
    }
 
    fun setSeeThroughModeTransparent() {
        preferences.edit().putBoolean(PREFERENCES_VIDEO_TRANSPARENT, true).apply()
    }
 
    fun requestPermission(): Boolean {
        // Defaults to true, so the permission explanation keeps appearing until
        // setRequestPermission(false) is stored.
        return preferences.getBoolean(PREFERENCES_REQUEST_PERMISSION, true)
    }
 
    fun setRequestPermission(request: Boolean) {
        preferences.edit().putBoolean(PREFERENCES_REQUEST_PERMISSION, request).apply()
    }
 
    fun requestPermissionMoziLaser(): Boolean {
        return preferences.getBoolean(PREFERENCES_MOZIWARE_LASER_PERMISSION, true)
    }
 
    fun setPermissionMoziLaser(request: Boolean) {
        preferences.edit().putBoolean(PREFERENCES_MOZIWARE_LASER_PERMISSION, request).apply()
    }
 
    fun getNotificationId(): Int {
        // A value of -1 means no id is stored, and resetFirebaseCallIds writes -1 back to both
        // keys.
        return preferences.getInt(PREFERENCES_NOTIFICATION_ID, -1)
    }
 
    fun getExpertId(): Int {
        return preferences.getInt(PREFERENCES_EXPERT_ID, -1)
    }
 
    fun resetFirebaseCallIds() {
        // Each apply() commits its own edit, so both keys end at -1.
        preferences.edit().putInt(PREFERENCES_NOTIFICATION_ID, -1).apply()
        preferences.edit().putInt(PREFERENCES_EXPERT_ID, -1).apply()
    }
 
}
