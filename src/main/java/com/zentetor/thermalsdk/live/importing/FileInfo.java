package com.zentetor.thermalsdk.live.importing;

import com.zentetor.thermalsdk.live.remote.LocalDateTime;

import java.util.Objects;

/**
 * Information about file located on a camera.
 */
public class FileInfo {

    /**
     * File's file name, without specifying its parent directory's name or other path information.
     */
    public final String name;

    /**
     * File's reference.
     */
    public final FileReference reference;

    /**
     * File's last modify date and time.
     */
    public final LocalDateTime time;

    /**
     * File's size in bytes.
     */
    public final long size;

    /**
     * Whether this item is a file (when false) or a directory (when true).
     */
    public final boolean isDirectory;

    /**
     * Every field is left at its empty value: null name, reference and time, size 0, and not a
     * directory. Final fields still have to be assigned in this constructor.
     */
    private FileInfo() {
        this.name = null;
        this.reference = null;
        this.time = null;
        this.size = 0;
        this.isDirectory = false;
    }

    /**
     * Creates a new instance for a file.
     *
     * @param name      File's file name, without specifying its parent directory's name or other path information.
     * @param reference File's full location information to be able to unambiguously access the file.
     * @param time      File's last modify date and time.
     * @param size      File's size in bytes.
     */
    public FileInfo(final String name, final FileReference reference, final LocalDateTime time, final long size) {
        // The four-argument form always describes a plain file, never a directory.
        this(name, reference, time, size, false);
    }

    /**
     * Creates a new instance for either a file or directory (folder).
     *
     * @param name        File or folder's file name or folder name, without specifying its parent directory's name or other path information.
     * @param reference   File or folder's full location information to be able to unambiguously access the file or folder.
     * @param time        File's last modify date and time.
     * @param size        File's size in bytes.
     * @param isDirectory Whether this item is a file (when false) or a directory (when true).
     */
    public FileInfo(final String name, final FileReference reference, final LocalDateTime time, final long size, final boolean isDirectory) {
        this.name = name;
        this.reference = reference;
        this.time = time;
        this.size = size;
        this.isDirectory = isDirectory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileInfo fileInfo = (FileInfo) o;
        // Two instances are equal only when they are the same class and all five fields agree.
        return Objects.equals(time, fileInfo.time) &&
                size == fileInfo.size &&
                isDirectory == fileInfo.isDirectory &&
                Objects.equals(name, fileInfo.name) &&
                Objects.equals(reference, fileInfo.reference);
    }

    @Override
    public int hashCode() {
        // Null fields are allowed here, because Objects.hash counts a null element as hash 0.
        return Objects.hash(name, reference, time, size, isDirectory);
    }

    @Override
    public String toString() {
        // The reference is printed through its own toString, which queries native code. A null
        // reference prints as null.
        return "FileInfo{" +
                "name='" + name + '\'' +
                ", reference='" + reference + '\'' +
                ", time=" + time +
                ", size=" + size +
                ", isDirectory=" + isDirectory +
                '}';
    }
}
