package com.ixbevo.remoteeye;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps what it downloads and takes: documents, update packages and photos.
 */
public class Directories {

    /** Downloaded files of the app, update packages among them. */
    public static String getFilesPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /** Update packages are downloaded with the app's other files, so a later start can delete them. */
    public static String getApkPath(Context context) {
        return getFilesPath(context);
    }

    /** Documents the expert shows. */
    public static String getPDFFilePath(Context context) {
        return getFilesPath(context) + "/documents";
    }

    /** Photos taken to send to an expert. */
    public static File savePhotoPath() {
        File dir = new File(getFilesPath(BaseApplication.getInstance()), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }
}
