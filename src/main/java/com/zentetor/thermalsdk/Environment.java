package com.zentetor.thermalsdk;

import java.io.File;

final class Environment {

    /**
     * Cached result of the class-loader probe; null means the probe has not run yet.
     */
    private static Boolean mIsAndroid;

    /**
     * Null until fixed once, by setTempDirectory or by the first getTempDirectory call. After
     * getTempDirectory has run, setTempDirectory always throws.
     */
    private static String mTemporaryDirectory;

    /**
     * Configures a folder the SDK will use as a temporary folder.
     * The directory can be set only once.
     *
     * @param directory - the directory as string.
     * @throws IllegalStateException if the temporary directory is already set.
     */
    public static void setTempDirectory(String directory) {
        if(mTemporaryDirectory == null) {
            mTemporaryDirectory = directory;
        } else {
            throw new IllegalStateException("setTempDirectory, the temp dir is already set");
        }
    }

    /**
     * Detects the environment by checking whether the Android SDK build config class can be loaded.
     *
     * @return 'android' if running on Android environment, else 'java'.
     */
    static String getBuildEnvironment(){

        if(mIsAndroid == null) {

            // The probe uses the thread's context class loader, so the result depends on which
            // loader is current at the first call.
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            try {
                classLoader.loadClass("com.zentetor.thermalsdk.androidsdk.BuildConfig");
                mIsAndroid = true;
            } catch (ClassNotFoundException e) {
                mIsAndroid = false;
            }
        }
        String serverOs = mIsAndroid ? "android" : "java";
        return serverOs;
    }

    /**
     * Returns a cross platform working directory where you can store temporary files.
     * If a directory was set with {@link com.zentetor.thermalsdk.Environment#setTempDirectory(String)} that value is returned.
     * Otherwise it appends a time stamp to a root temp folder set by the system property "temp-jar-dir",
     * or to "java.io.tmpdir" when that property is empty.
     * The new temporary directory is marked for deletion on the application exit.
     * @return the temporary working directory as String
     */
    public static String getTempDirectory(){
        if (mTemporaryDirectory != null) {
            return mTemporaryDirectory;
        }

        String rootTempDir = System.getProperty("temp-jar-dir", "");

        final String JAR_TEMP_FOLDER_NAME = "FLIR-JAR-LIB-FOLDER";
        // The millisecond time stamp gives each process its own folder name, e.g.
        // "FLIR-JAR-LIB-FOLDER" followed by the current millis value.
        String uniqueName = JAR_TEMP_FOLDER_NAME + System.currentTimeMillis();

        if (rootTempDir.isEmpty() ) {
            rootTempDir = System.getProperty("java.io.tmpdir");
        }

        File workingFolder = new File(rootTempDir, uniqueName);
        // An existing directory with the same name is reused instead of failing.
        if (!workingFolder.isDirectory()) {
            boolean success = workingFolder.mkdir();
            if (!success) {
                String errorMsg = "getTempDirectory, can't create a temporary directory for dir:" + workingFolder.getAbsolutePath();
                throw new RuntimeException(errorMsg);
            }
        }

        // File.delete removes only an empty directory, so files left inside keep this folder on
        // disk after exit.
        workingFolder.deleteOnExit();

        mTemporaryDirectory = workingFolder.getAbsolutePath();
        return mTemporaryDirectory;
    }


    /**
     * Checks if the environment is java
     * @return true if yes, else false
     */
    public static boolean isJava(){
        return getBuildEnvironment().equalsIgnoreCase("java");
    }

    /**
     * Checks if the environment is android
     * @return true if yes, else false
     */
    public static boolean isAndroid() { return getBuildEnvironment().equalsIgnoreCase("android"); }
}
