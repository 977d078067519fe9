package com.zentetor.thermalsdk.live.importing;

/**
 * Folder reference unambiguously identifying a folder on a camera.
 */
public class FolderReference implements Comparable<FolderReference> {

    /**
     * Native object owned by this instance. finalize frees it and then zeroes it, so it is
     * released at most once.
     */
    private long nativeReference;

    /**
     * Creates a new instance.
     *
     * @param location Location where the folder is.
     * @param path     Path to the folder, usually absolute.
     */
    public FolderReference(Location location, String path) {
        this.nativeReference = createNative(location, path);
    }

    /**
     * Wraps an existing handle, and this instance becomes responsible for freeing it.
     */
    private FolderReference(long nativeReference) {
        this.nativeReference = nativeReference;
    }

    /**
     * Gets the location where the folder is.
     *
     * @return Location where the folder is.
     */
    public Location getLocation() {
        return getLocationNative(nativeReference);
    }

    /**
     * Gets the path to the folder, usually absolute, along with the folder name.
     *
     * @return Path to the folder, usually absolute, along with the folder name.
     */
    public String getPath() {
        return getPathNative(nativeReference);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality follows the native comparison, which keeps equals consistent with compareTo and
        // with hashNative.
        return compareTo((FolderReference) o) == 0;
    }

    @Override
    public int hashCode() {
        return hashNative(nativeReference);
    }

    @Override
    public String toString() {
        return "FolderReference{" + "location=" + getLocation() + ", path='" + getPath() + '\'' + '}';
    }

    @Override
    public int compareTo(FolderReference other) {
        // Reading the handle of a null argument throws NullPointerException.
        return compareNative(this.nativeReference, other.nativeReference);
    }

    @Override
    protected void finalize() {
        // Zero marks a handle that is already freed or was never created.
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
