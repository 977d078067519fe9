package com.ixbevo.remoteeye;

import android.util.Log;

import com.zentetor.thermalsdk.log.ThermalLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The thermal SDK's native logger, on the host's side: messages at or above the level set go to
 * Android's log.
 */
@Implements(value = ThermalLog.class, isInAndroidSdk = false)
public class HostThermalLog {
    private static ThermalLog.LogLevel level = ThermalLog.LogLevel.INFO;

    @Resetter
    public static void reset() {
        level = ThermalLog.LogLevel.INFO;
    }

    @Implementation
    protected static void nativeSetLogLevel(ThermalLog.LogLevel logLevel) {
        level = logLevel;
    }

    @Implementation
    protected static ThermalLog.LogLevel nativeGetLogLevel() {
        return level;
    }

    private static void log(ThermalLog.LogLevel at, int priority, String tag, String message) {
        if (at.ordinal() <= level.ordinal()) Log.println(priority, tag, message);
    }

    @Implementation
    protected static void nativeDebug(String tag, String message) {
        log(ThermalLog.LogLevel.DEBUG, Log.DEBUG, tag, message);
    }

    @Implementation
    protected static void nativeError(String tag, String message) {
        log(ThermalLog.LogLevel.ERROR, Log.ERROR, tag, message);
    }

    @Implementation
    protected static void nativeInfo(String tag, String message) {
        log(ThermalLog.LogLevel.INFO, Log.INFO, tag, message);
    }

    @Implementation
    protected static void nativeVerbose(String tag, String message) {
        log(ThermalLog.LogLevel.VERBOSE, Log.VERBOSE, tag, message);
    }

    @Implementation
    protected static void nativeWarning(String tag, String message) {
        log(ThermalLog.LogLevel.WARNING, Log.WARN, tag, message);
    }
}
