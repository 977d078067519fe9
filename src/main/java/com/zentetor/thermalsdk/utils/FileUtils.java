package com.zentetor.thermalsdk.utils;

import com.zentetor.thermalsdk.log.ThermalLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public final class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Prefer using <code>prepareUniqueFileName(...)</code> method!
     * <p>
     * Prepares unique filename for copy of file with <code>path</code> by appending copy number to
     * file name.
     */
    public static String prepareFileNameCopy(String path, String ext) {
        // The path must have a parent directory that can be listed; otherwise folder, or listFiles
        // in containsFile, is null.
        File folder = new File(path).getParentFile();

        int copyCount = 1;
        String name = FileUtils.plainName(FileUtils.absolutePathToName(path));
        String finalName;

        do {
            // Numbering starts at 1: "/d/img.jpg" gives "/d/img_1.jpg", then "_2" while that name
            // exists.
            finalName = name + "_" + copyCount + "." + ext;
            copyCount++;
        } while (FileUtils.containsFile(folder, finalName));

        return folder.getAbsolutePath().concat(File.separator).concat(finalName);
    }

    public static String prepareFileNameCopy(String path) {
        String ext =  FileUtils.plainExt(FileUtils.absolutePathToName(path));
        return prepareFileNameCopy(path, ext);
    }

    /**
     * Prepares unique file name from given <code>directoryPath</code>, <code>filePrefix</code>
     * and <code>fileExtension</code>.
     * File name is composed of <code>filePrefix</code>, date of now, and file extension.
     * Protects the original file from overwriting by adding a number at the end of file name.
     * <p>
     * The format is:  <code>filePrefix + date(now) + postfix + "." + fileExt</code>
     * where date(now) has format: <code>yyyy_MM_dd_HH-mm-ss</code> (month counted from 00)
     * and postfix, added only if the name already exists, has format: <code>-1, -2, -3...</code>
     * <p>
     * If providing directory that has not been yet created, it will be created.
     *
     * @param directoryPath Absolute path to the parent directory of file we want unique name for
     * @param filePrefix Prefix of the complete file name; it is combined with current date
     *                   (and added number if file exists)
     * @param fileExtension File extension; a leading dot is added if missing.
     *                      Must not be empty nor null.
     * @return Prepared file name.
     *
     * @throws IllegalArgumentException When one of several arguments is invalid or null.
     */
    public static String prepareUniqueFileName(String directoryPath, String filePrefix,
                                               final String fileExtension) {
        if (directoryPath == null) {
            throw new IllegalArgumentException("Parent directory path cannot be null!");
        }
        File parentDirectory = new File(directoryPath);
        // A missing directory is accepted and created below; only an existing non-directory is
        // rejected.
        if (parentDirectory.exists() && !parentDirectory.isDirectory()) {
            throw new IllegalArgumentException("Given path does not point to a directory: " +
                    directoryPath);
        }
        if (filePrefix == null) {
            throw new IllegalArgumentException("File prefix cannot be null! It may be empty instead.");
        }
        if (fileExtension == null || fileExtension.isEmpty()) {
            throw new IllegalArgumentException("File extension cannot be null or empty.");
        }
        String dotExt = fileExtension;
        if (!fileExtension.startsWith(".")) {
            dotExt = "." + fileExtension;
        }

        if (!parentDirectory.exists()) {
            parentDirectory.mkdirs();
        }
        String namePrefix = filePrefix + getDateString();
        final String filterExt = dotExt;
        String[] existingTransferedFiles =
                parentDirectory.list((directory, name) -> name.endsWith(filterExt));
        String preparedFileName = namePrefix;
        preparedFileName = findUniqueName(existingTransferedFiles, preparedFileName, dotExt);
        // Built from directoryPath as given, not from the absolute or normalized path.
        return directoryPath + File.separator + preparedFileName + dotExt;
    }

    private static String getDateString() {
        // Calendar.MONTH is zero-based, so the first month is written as "00".
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) + "_" +
                timePadding(now.get(Calendar.MONTH)) + "_" +
                timePadding(now.get(Calendar.DATE)) + "_" +
                timePadding(now.get(Calendar.HOUR_OF_DAY)) + "-" +
                timePadding(now.get(Calendar.MINUTE)) + "-" +
                timePadding(now.get(Calendar.SECOND));
    }

    private static String timePadding(int unit) {
        // Pads to two digits: 7 becomes "07", 12 stays "12".
        return unit > 9 ? String.valueOf(unit) : ("0" + unit);
    }

    public static boolean saveToFile(String fileName, String content) {
        try {
            File file = new File(fileName);
            // Has no effect if the file exists. FileOutputStream then truncates it, so old content
            // is replaced.
            file.createNewFile();
            // Writes with the platform default charset.
            try (OutputStreamWriter output = new OutputStreamWriter(new FileOutputStream(file))) {
                output.write(content);
                output.flush();
                output.close();
            }
            return true;
        } catch (IOException e) {
            ThermalLog.e(TAG, "IOException: saveToFile() failed: " + e.toString());
            return false;
        }
    }

    public static boolean saveToFile(String fileName, byte[] content) {
        try {
            File file = new File(fileName);
            file.createNewFile();
            try (FileOutputStream output = new FileOutputStream(file)) {
                output.write(content);
                output.flush();
                output.close();
            }
            return true;
        } catch (IOException e) {
            ThermalLog.e(TAG, "IOException: saveToFile() failed: " + e.toString());
            return false;
        }
    }

    private static String findUniqueName(String[] existingTransferedFiles, String namePrefix,
                                         String fileExtension) {
        if (existingTransferedFiles == null || existingTransferedFiles.length == 0) {
            return namePrefix;
        }
        String uniqueName = namePrefix;
        int index = 1;
        int i = 0;
        // After a match, the scan restarts from the first entry, so every entry is checked again
        // against the new suffix. With entries "x" and "x-1" in that order, the result is "x-2".
        while (i < existingTransferedFiles.length) {
            String fileName = existingTransferedFiles[i];
            String fileNameWithoutExt =
                    fileName.substring(0, fileName.length() - fileExtension.length());
            if (fileNameWithoutExt.equals(uniqueName)) {
                if (index == 1) {
                    uniqueName += "-" + index;
                } else {
                    int nameSize = index > 10 ? 2 : 1;// previous number suffix has two digits from 10 on
                    // Replaces the old numeric suffix: "x-9" becomes "x-10" after dropping one
                    // digit, and "x-10" becomes "x-11" after dropping two.
                    uniqueName = uniqueName.substring(0, uniqueName.length() - nameSize) + index;
                }
                index++;
                i = 0;
            } else {
                i++;
            }
        }
        return uniqueName;
    }

    /**
     * Extracts file name from url
     *
     * @param url path to file
     */
    public static String urlToName(String url) {
        // Only one trailing slash is removed: "a/b/c/" gives "c".
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        int lastIndex = url.lastIndexOf("/");

        return url.substring(lastIndex + 1);
    }

    /**
     * Extracts file name from remote path
     *
     * @param path remote path to file
     * @return File name from path
     */
    public static String remotePathToName(String path) {
        if (path.endsWith("/") || path.endsWith("\\")) {
            path = path.substring(0, path.length() - 1);
        }
        // Accepts both separators: "dir\\sub\\f.txt" gives "f.txt".
        int lastIndex = Math.max(path.lastIndexOf("/"), path.lastIndexOf("\\"));

        return path.substring(lastIndex + 1);
    }

    public static String absolutePathToName(String path) {
        return new File(path).getName();
    }

    public static String addNameSuffix(String source, String suffix) {
        String name = plainName(source);
        String ext = plainExt(source);

        // "img.jpg" with suffix "_x" gives "img_x.jpg".
        return name + suffix + "." + ext;
    }

    private static String plainName(String source) {
        int lastDotIndex = source.lastIndexOf(".");

        // A dot at index 0 does not count as an extension, so ".hidden" keeps its full name and
        // plainExt returns "".
        return (lastDotIndex > 0) ? source.substring(0, lastDotIndex) : source;
    }

    private static String plainExt(String source) {
        int lastDotIndex = source.lastIndexOf(".");

        return (lastDotIndex > 0) ? source.substring(lastDotIndex + 1) : "";
    }

    private static boolean containsFile(File folder, String fileName) {
        for (File file : folder.listFiles()) {
            if (file.getName().equals(fileName)) return true;
        }

        return false;
    }
}
