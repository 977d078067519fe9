package com.zentetor.thermalsdk.live;

import java.io.File;

/**
 * Path in file system where authentication data will be stored
 */
abstract class AuthenticationFileStorage
{
    /**
     * Set at most once per process; null until init() runs.
     */
    private static File fullPath;

    /**
     * Sets the directory in the file system where the authentication files will be stored.
     *
     * @param path Cannot be changed later.
     */
    public static void init(File path) {
        // Any second call throws, even with the same path.
        if (fullPath != null) {
            throw new IllegalStateException("Authentication file storage path is already set");
        }
        // Recorded before the directory is made, so later calls still throw whatever mkdir
        // returns.
        fullPath = path;
        if (!path.mkdir() && !path.isDirectory()) {
            final String msg =
                    "Authentication file storage path couldn't be created, path:" + fullPath.getAbsolutePath();
            throw new IllegalStateException(msg);
        }
    }

    public static String getFullPath()
    {
        // Callers get null before init().
        if (fullPath == null)
            return null;

        return fullPath.getAbsolutePath();
    }

    public static File getStorage() {
        return fullPath;
    }
}
