package com.zentetor.thermalsdk.image;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class for storing thermal image loaded from a file
 *
 */
public class ThermalImageFile extends ThermalImage {
    /**
     * The file is opened in the constructor. A failed open throws IOException, and no object is
     * returned.
     */
    ThermalImageFile(String filePath) throws IOException {
        open(filePath);
    }

    /**
     * The array goes to open(byte[]), which loads it through openFromBytesNative as file data.
     */
    ThermalImageFile(byte[] filePathBytes) throws IOException {
        open(filePathBytes);
    }

    /**
     * Tests if a given file is a valid thermal image
     *
     * @param filePath Path to file to test
     * @return True if a valid thermal image, else false
     */
    public static boolean isThermalImage(String filePath) {
        return isThermalImageFileNative(filePath);
    }

    /**
     * Tests if a given file is a valid thermal image
     *
     * @param bytes Bytes from file to test
     * @return True if a valid thermal image, else false
     */
    public static boolean isThermalImage(byte[] bytes) {
        return isThermalImageBytesNative(bytes);
    }

    /**
     * Tests if a given file is a valid thermal image
     *
     * @param stream Stream opened at the beginning of the file data
     * @return True if a valid thermal image, else false
     * @hide
     */
    private static boolean isThermalImage(InputStream stream) {
        return isThermalImageStreamNative(stream);
    }

    /**
     * Loads the given byte array
     *
     * @param dataBytes Byte representation of the file to load
     * @throws IOException If the file isn't a valid thermal image
     */
    private void open(byte[] dataBytes) throws IOException {
        long pointer = openFromBytesNative(dataBytes);
        // This object owns the native image it opened, so closing it releases that image.
        setNativeObject(pointer, true);
    }

    /**
     * Loads the given file in to memory
     *
     * @param path The full path to the file to load
     * @throws IOException If the file isn't a valid thermal image
     */
    private void open(String path) throws IOException {
        // A null or empty path is rejected before openNative is reached.
        throwIfTrue(path == null || path.isEmpty(), "Can't open a file without a path");

        long pointer = openNative(path);
        // The pointer returned by openNative is owned by this object, the same as with a byte
        // array.
        setNativeObject(pointer, true);
    }
    /**
     * Overwrites the current file with the thermal image data
     */
    public void save() throws IOException {
        // This writes back to the path reported by getAbsolutePath. A null photo keeps the photo
        // already in the file.
        saveNative(getAbsolutePath(), null);
    }

    /**
     * Overwrites the current file with the thermal image data. It will use the custom photo instead of the default one included in the file.
     * @param photo the photo to save with the data
     */
    public void save(JavaImageBuffer photo) throws IOException {
        // The given photo replaces the default one only in the data written here.
        saveNative(getAbsolutePath(), photo);
    }

    /**
     * Get the filename without the rest of the path included
     *
     * @return the file name
     */
    public native String getFileName();

    /**
     * Get the absolute path for the current file loaded in memory
     * @return the full path
     */
    public native String getAbsolutePath();

    /**
     * Gets the title stored in the IR file, if any
     * @hide
     * @return the title
     */
    native String getTitle();

    /**
     * @param title The new title
     * @hide
     */
    native void setTitle(String title);

    /**
     * @return whether the image contains UltraMax data
     */
    native boolean containsUltraMax();

    /**
     * Converts the image to UltraMax.
     */
    native void convertToUltraMax();

    private static native boolean isThermalImageFileNative(String path);
    private static native boolean isThermalImageBytesNative(byte[] bytes);
    private static native boolean isThermalImageStreamNative(InputStream stream);

    private native long openNative(String path) throws IOException;
    private native long openFromBytesNative(byte[] bytes) throws IOException;
}
