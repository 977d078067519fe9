/*
 * Saves, reads and deletes custom device names in the app's default SharedPreferences, using the
 * MAC address string itself as the key and the name as a String value. Each helper fetches the
 * default preferences for the given Context on every call. Every write goes through an editor
 * ending in apply(), which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.zentetor.thermalsdk.androidsdk.meterlink;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * SharedPreferenceManager for managing {@link android.content.SharedPreferences SharedPreferences}
 * objects for saving objects
 */
final class SharedPreferencesManager {

    public static void storeCustomDeviceName(Context context, String macAddress, String deviceName){
        setStringPreference(context, macAddress, deviceName);
    }

    /**
     * Returns null when no name has been stored for this address, since null is the default passed
     * to getString.
     */
    public static String getCustomDeviceName(Context context, String macAddress){
        return getStringPreference(context, macAddress);
    }

    /**
     * Removing an address that was never stored leaves the preferences unchanged.
     */
    public static void removeDevice(Context context, String macAddress) {
        deletePreference(context, macAddress);
    }

    /**
     * Clears every key in the default preferences file, not only the stored device names, because
     * the names share that file with any other default preferences.
     */
    public static void clearAllStoredDevices(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }

    private static void setIntPreference(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    private static int getIntPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    private static void setLongPreference(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    private static long getLongPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0L);
    }


    private static void setBooleanPreference(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    private static boolean getBooleanPreference(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    private static void setStringPreference(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    private static String getStringPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    private static void deletePreference(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }
}
