package com.zentetor.thermalsdk;

import com.zentetor.thermalsdk.log.ThermalLog;

/**
 * This class used for internal initialisation of sdk core.
 * There are also the log setup to be done through this class init() methods.
 *
 * It is advised to use the dedicated per-platform initialisation classes, like ThermalSdkAndroid.
 */
final class ThermalSdk {

    static {
        // The static block runs on first use of the class, so the Android native library is loaded
        // before any native method here is called. On the Java build this block loads nothing.
        if (Environment.isJava()) {
            // no native library is loaded here for the Java build
        } else if (Environment.isAndroid()) {
            loadAndroidLibrary();
        } else {
            throw new RuntimeException("Unknown build environment, can't load FLIR Thermal SDK, build environment: " + Environment.getBuildEnvironment());
        }
    }

    /**
     * Private constructor prevents client from directly creating an object instance of this type.
     */
    private ThermalSdk() {
    }

    private native static String getVersion();

    private native static String getCommitHash();
    private native static void initNative(String appPath, boolean isPlugAndPlayActive, boolean isReplayActive);

    /**
     * Initiate the native Thermal SDK. The SDK will work with LogLevel.NONE, which means it will not output any logs.
     */
    @SuppressWarnings("unused")
    private static void init(boolean isPlugAndPlayActive, boolean isReplayActive) {
        init("", ThermalLog.LogLevel.NONE, isPlugAndPlayActive, isReplayActive);
    }

    /**
     * Initiate the native Thermal SDK.
     *
     * @param logLevel spcifies the log level used to configure log file. Possible values are listed in {@link ThermalLog.LogLevel}. In order to disable logs - pass  {@link ThermalLog.LogLevel#NONE NONE} value.
     */
    @SuppressWarnings("unused")
    private static void init(ThermalLog.LogLevel logLevel, boolean isPlugAndPlayActive, boolean isReplayActive) {
        init("", logLevel, isPlugAndPlayActive, isReplayActive);
    }

    /**
     * ThermalSdkAndroid finds this overload by reflection, using its exact parameter types.
     * Changing the signature breaks that call at runtime, not at compile time. Logging is
     * configured before initNative is called.
     */
    private static void init(String appPath, ThermalLog.LogLevel logLevel, boolean isPlugAndPlayActive, boolean isReplayActive) {
        if(logLevel != ThermalLog.LogLevel.NONE){
            ThermalLog.enableLogging();
            ThermalLog.setLogLevel(logLevel);
        }else{
            ThermalLog.disableLogging();
        }
        ThermalSdk.initNative(appPath, isPlugAndPlayActive, isReplayActive);
    }

    /**
     * The release name is tried first. If both names fail, both traces are printed and the release
     * error is rethrown.
     */
    private static void loadAndroidLibrary() {
        try {
            // try to load the release
            System.loadLibrary("atlas_native");
        } catch (UnsatisfiedLinkError error) {
            try {
                // try to load the debug build
                System.loadLibrary("atlas_native_d");
            } catch (UnsatisfiedLinkError error2) {
                error.printStackTrace();
                error2.printStackTrace();
                throw error;
            }
        }
    }
}
