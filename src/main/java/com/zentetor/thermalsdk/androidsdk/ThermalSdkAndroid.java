package com.zentetor.thermalsdk.androidsdk;

import android.content.Context;
import android.os.Build;

import com.zentetor.thermalsdk.log.ThermalLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * This class is responsible for initialisation of Android platform related
 * components and for proper loading of native libraries.
 */
public class ThermalSdkAndroid {

    /**
     * Holds the application context. Non-null means init has run. It is never reset, so
     * initialization happens once per process.
     */
    private static Context initContext;

    /**
     * Private constructor prevents client from directly creating an object instance of this type.
     */
    private ThermalSdkAndroid() {
    }

    /**
     * Initializes the SDK. Should be called before any other calls to other SDK elements.
     * Can be invoked many times during process's life time. But the log level can be initialized only once during process's live.
     *
     * @param context - your Android application context.
     */
    public static void init(Context context) {
        init(context, ThermalLog.LogLevel.NONE);
    }

    /**
     * Initializes the SDK. Should be called before any other calls to other SDK elements.
     * Can be invoked many times during process's life time. But the log level can be initialized only once during process's live.
     *
     * @param context  - your Android application context.
     * @param logLevel - the native logger log level after initialization.
     */
    public static void init(Context context, ThermalLog.LogLevel logLevel) {
        // If log level was already initialized and new level not equal to old - fail.
        if (initContext != null && ThermalLog.getLogLevel() != logLevel) {
            throw new IllegalStateException("SDK was already initialized with log level:" + ThermalLog.getLogLevel().name());
        }
        // prevent from double call of this method.
        if (initContext != null) {
            // A repeat call with the same log level returns quietly, and the new context is
            // ignored.
            return;
        }

        // Keeps the application context rather than the one passed in, so a passed Activity is not
        // retained for the life of the process.
        initContext = context.getApplicationContext();

        // Check if running on emulator.
        boolean isPlugAndPlayActive = !isAndroidEmulator();

        // The files directory becomes the native appPath. Replay is always false here. Native init
        // runs before the Android components are registered.
        callThermalSdkInit(initContext.getFilesDir().getAbsolutePath(), logLevel, isPlugAndPlayActive, false);

        // Each helper is looked up by class name. If one is missing, a RuntimeException is thrown
        // and the later helpers are skipped, while initContext stays set, so a retry returns
        // early.
        initAndroidComponents(initContext); // perform android-specific initialisation
    }

    /**
     *
     * @return the test context to be used when running tests
     */
    @SuppressWarnings("unused")
    private static Context getTestContext() {
        // Null until init has run.
        return initContext;
    }

    /**
     * @return version of the native library
     */
    public static String getVersion() {
        return callThermalSdkGetVersion();
    }

    /**
     * @return hexadecimal representation of the commit hash identifying the
     * version of the repository at the time of native SDK build
     */
    public static String getCommitHash() {
        return callThermalSdkGetCommitHash();
    }

    /**
     * Call all Android dependent components here to perform proper initialization.
     *
     * @param context the application context.
     */
    private static void initAndroidComponents(Context context) {
        // Configure authentication storage directory
        reflectionCallStatic("com.zentetor.thermalsdk.live.AuthenticationFileStorage", "init", context.getFilesDir());

        // Register Android ScannerFactory
        reflectionCallStatic("com.zentetor.thermalsdk.androidsdk.live.discovery.ScannerFactoryAndroidHelper", "registerAndroidScanners", context);

        // Register Android ConnectorFactory
        reflectionCallStatic("com.zentetor.thermalsdk.androidsdk.live.connectivity.ConnectorFactoryAndroidHelper", "registerAndroidConnectors", context);

        // Register IntegratedConnectorFactory
        reflectionCallStatic("com.zentetor.thermalsdk.androidsdk.live.connectivity.integrated.ConnectorFactoryAndroidIntegratedHelper", "registerAndroidConnectors", context);

        // Register Android ImporterFactory
        reflectionCallStatic("com.zentetor.thermalsdk.androidsdk.live.importing.ImporterFactoryAndroidHelper", "registerAndroidImporters", context);
    }

    /**
     * The parameter types must match ThermalSdk.init exactly. The flags use boolean.class, not
     * Boolean.class.
     */
    private static void callThermalSdkInit(String appPath, ThermalLog.LogLevel logLevel, boolean isPlugAndPlayActive, boolean isReplayActive) {
        reflectionCallStatic(
                "com.zentetor.thermalsdk.ThermalSdk",
                "init",
                new Class[]{String.class, ThermalLog.LogLevel.class, boolean.class, boolean.class},
                new Object[]{appPath, logLevel, isPlugAndPlayActive, isReplayActive});
    }

    private static String callThermalSdkGetVersion() {
        return (String) reflectionCallStatic("com.zentetor.thermalsdk.ThermalSdk", "getVersion", new Class[] {}, new Object[] {});
    }

    private static String callThermalSdkGetCommitHash() {
        return (String) reflectionCallStatic("com.zentetor.thermalsdk.ThermalSdk", "getCommitHash",  new Class[] {}, new Object[] {});
    }

    private static void reflectionCallStatic(String className, String method, Context param) throws RuntimeException {
        reflectionCallStatic(
                className,
                method,
                new Class[]{Context.class},
                new Object[]{param});
    }

    private static void reflectionCallStatic(String className, String method, File param) throws RuntimeException {
        reflectionCallStatic(
                className,
                method,
                new Class[]{File.class},
                new Object[]{param});
    }

    /**
     * setAccessible is needed because the ThermalSdk targets are private. The null receiver works
     * only for static methods. Exceptions thrown by the target arrive as InvocationTargetException
     * and are rewrapped with the class, method, types and arguments in the message.
     */
    private static Object reflectionCallStatic(String className, String method, Class[] params, Object[] arguments) throws RuntimeException {
        try {
            Class<?> aClass = Class.forName(className);
            Method declaredMethod = aClass.getDeclaredMethod(method, params);
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(null, arguments);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
            throw new RuntimeException(ex.getClass().getName() + ", Unable to call " + className + "." + method + "(" + Arrays.toString(params) + ") with arguments:" + Arrays.toString(arguments), ex);
        }
    }

    /**
     * Heuristic detection of running on an emulator, based on build properties.
     * Never use this method for any security reason.
     *
     * @return true if running on Android emulator, else false.
     */
    private static boolean isAndroidEmulator() {
        // && binds tighter than ||, so BRAND and DEVICE must both start with "generic", while any
        // one of the other tests is enough. The result only decides isPlugAndPlayActive.
        return Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") || Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.PRODUCT.contains("sdk_google") || Build.PRODUCT.contains("google_sdk") || Build.PRODUCT.contains("sdk") ||
                Build.PRODUCT.contains("sdk_x86") || Build.PRODUCT.contains("vbox86p") || Build.PRODUCT.contains("emulator") || Build.PRODUCT.contains("simulator");
    }
}
