package com.zentetor.thermalsdk.androidsdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * An Files utility class that helps to process common scenarios with files,
 * mainly on Android platform.
 */
public class AndroidFilesUtil {

    /**
     * Only names ending in this suffix are listed. The match is case-sensitive, so ".JPG" is
     * skipped.
     */
    private static final String THERMAL_IMAGE_EXTENSION = ".jpg";

    /**
     * Sort flag for the {@link #listFilesUnderDir(String, ListSortFlag)}.
     */
    public enum ListSortFlag {
        /**
         * Sorts found items by {@code File.lastModified()}.
         */
        SORT_BY_LAST_MODIFIED,

        /**
         * Sorts found items in ascending alphabetical order.
         */
        SORT_BY_NAME
    }

    /**
     * Finds all thermal image files under the given directory.
     *
     * @param dirPath a path to look for images
     * @return a list of found items. Note that method will not search under any sub folders.
     * In case the given directory have no accessible files the method returns empty list.
     * Null will returned if the given dir doesn't exist.
     */
    public static String[] listFilesUnderDir(String dirPath) {
        // With no sort, entries come in File.list order, which is unspecified.
        return listFilesUnderDir(dirPath, null);
    }

    /**
     * Finds all thermal image files under the given directory.
     *
     * @param dirPath a path to look for images
     * @param sort    an optional sort criteria to order the result list as needed.
     * @return a list of found items. Note that method will not search under any sub folders.
     * In case the given directory have no accessible files the method returns empty list.
     * Null will returned if the given dir doesn't exist.
     */
    public static String[] listFilesUnderDir(String dirPath, ListSortFlag sort) {
        File parent = new File(dirPath);
        if (!parent.exists() || !parent.isDirectory()) {
            return null;
        }

        // File.list can return null on an I/O error even after the checks above. With no sort,
        // that null is returned as is.
        String[] children = parent.list((dir, name) -> name.endsWith(THERMAL_IMAGE_EXTENSION));

        if (null == sort) {
            return children;
        }
        if (null == children) {
            return new String[0];
        }

        switch (sort) {
            case SORT_BY_NAME:
                Arrays.sort(children);
                break;
            case SORT_BY_LAST_MODIFIED:
                // Oldest first. Each comparison reads both timestamps from disk, and a file that
                // has vanished reads as 0, so it sorts first.
                Arrays.sort(children, (s1, s2) -> {
                    File file1 = new File(parent, s1);
                    File file2 = new File(parent, s2);
                    return Long.compare(file1.lastModified(), file2.lastModified());
                });
                break;
        }

        return children;
    }

    /**
     * Copy files from one directory to another regardless if the destination directory exists or no.
     * In case the destination directory doesn't exist this method creates it.
     *
     * @param srcDir path to read files from
     * @param dstDir path to copy fies to
     * @return number of files successfully copied, zero in case the source directory is empty,
     * -1 in case the source directory doesn't exist
     */
    public static int copyFiles(String srcDir, String dstDir, boolean copyOverExisted) {
        File source = new File(srcDir);
        File destination = new File(dstDir);
        if (!source.exists() || !source.isDirectory()) {
            return -1;
        }
        // The mkdirs result is not checked. If the directory can't be created, each copy fails and
        // the count stays 0.
        destination.mkdirs();

        int ret = 0;
        // Only ".jpg" files directly under srcDir are copied. Subfolders and other files are
        // skipped.
        String[] sources = listFilesUnderDir(srcDir);
        if(sources != null) {
            for (String src : sources) {
                if (!copyOverExisted && new File(destination, src).exists()) {
                    continue;
                }
                // A failed copy is not counted, and the loop goes on with the next file.
                if (copyFile(srcDir, src, dstDir)) {
                    ret++;
                }
            }
        }

        return ret;
    }

    private static boolean copyFile(String srcDir, String filePath, String dstDir) {
        try (InputStream in = new FileInputStream(srcDir + File.separator + filePath);
             // FileOutputStream truncates an existing destination file, so it is overwritten.
             OutputStream out = new FileOutputStream(dstDir + File.separator + filePath)) {
            // Copies in 1024-byte chunks. For example, a 3000-byte file takes reads of 1024, 1024
            // and 952.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            // A failure is reported only by the stack trace and the false result.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gets thumbnail for the given file
     *
     * @param filePath path to the file to get thumbnail for
     * @return thumbnail or null if thumbnail isn't available for the given file
     */
    public static Bitmap getThumbnail(ContentResolver contentResolver, String filePath) {
        Bitmap thumbNailImage = null;
        // Looks up the MediaStore row whose DATA column equals the path exactly. A file not yet
        // scanned has no row, so the result is null.
        Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?",
                new String[]{filePath},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // Only the id is needed, so the cursor is closed before the thumbnail query.
            cursor.close();
            // MICRO_KIND is the smallest thumbnail kind. The call can still return null.
            thumbNailImage = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return thumbNailImage;
    }

    /**
     * Scans one file asynchronously. Useful to add newly created file to the MediaStore.
     *
     * @param context  an application context
     * @param filePath path to file to scan
     */
    public static void scanMedia(Context context, String filePath) {
        // A one-element set lets the single-file case share the set-based scan.
        Set<String> filePaths = new HashSet<>(1);
        filePaths.add(filePath);
        scanMedia(context, filePaths);
    }

    /**
     * Scans files asynchronously. Useful to add newly created file to the MediaStore.
     *
     * @param context   an application context
     * @param filePaths set of paths to files to scan
     */
    public static void scanMedia(Context context, Set<String> filePaths) {
        // The callback is empty, so completion is never reported. This method returns before the
        // scan finishes.
        MediaScannerConnection.scanFile(context, filePaths.toArray(new String[]{}), null,
                (path, uri) -> {
                    // do nothing
                });
    }
}
