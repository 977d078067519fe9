package com.zentetor.thermalsdk.live.importing;

/**
 * File reference unambiguously identifying a file on a camera.
 */
public class FileReference implements Comparable<FileReference> {

    /**
     * Native object owned by this instance. finalize frees it and then sets it to zero, so it is
     * freed at most once.
     */
    private long nativeReference;

    /**
     * Creates a new instance.
     *
     * @param location Location where the file is.
     * @param path     Path to the file, usually absolute, along with the file name.
     */
    public FileReference(Location location, String path) {
        this.nativeReference = createNative(location, path);
    }

    /**
     * Wraps an existing handle. From then on this instance owns it and frees it on finalization.
     */
    private FileReference(long nativeReference) {
        this.nativeReference = nativeReference;
    }

    /**
     * Gets the location where the file is.
     *
     * @return Location where the file is.
     */
    public Location getLocation() {
        return getLocationNative(nativeReference);
    }

    /**
     * Gets the path to the file, usually absolute, along with the file name.
     *
     * @return Path to the file, usually absolute, along with the file name.
     */
    public String getPath() {
        return getPathNative(nativeReference);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality is decided by the native comparison, so equals agrees with compareTo.
        // hashNative must therefore give equal hashes for references that compare equal.
        return compareTo((FileReference) o) == 0;
    }

    @Override
    public int hashCode() {
        return hashNative(nativeReference);
    }

    @Override
    public String toString() {
        return "FileReference{" + "location=" + getLocation() + ", path='" + getPath() + '\'' + '}';
    }

    @Override
    public int compareTo(FileReference other) {
        // A null argument throws NullPointerException when its handle is read.
        return compareNative(this.nativeReference, other.nativeReference);
    }

    @Override
    protected void finalize() {
        // Zero means the handle was already freed or was never created.
        if (nativeReference != 0) {
            deleteNative(nativeReference);
            nativeReference = 0;
        }
    }

    private static native long createNative(Location location, String path);

    private static native Location getLocationNative(long nativePointer);

    private static native String getPathNative(long nativePointer);

    private static native int compareNative(long nativePointerThis, long nativePointerOther);

    private static native int hashNative(long nativePointer);

    private static native void deleteNative(long nativePointer);
}
