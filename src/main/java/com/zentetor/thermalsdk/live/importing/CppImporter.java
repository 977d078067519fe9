/*
 * Lists and imports files from a camera's file system by forwarding each Importer call to static
 * native functions, passing the handle held in mNativeInstance as the first argument. Every public
 * method first checks that the handle is non-zero and throws NullPointerException otherwise.
 * Listing methods turn the returned native arrays into fixed-size lists, while import methods
 * return nothing and report through the supplied callbacks. Batch imports are split into arrays of
 * at most 100 references, and each array gets its own native call.
 */
package com.zentetor.thermalsdk.live.importing;

import com.zentetor.thermalsdk.log.ThermalLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementation of importing from camera's file system, when the file system functionality is implemented in C++.
 */
class CppImporter implements Importer {

    private static final String TAG = CppImporter.class.getSimpleName();

    /**
     * Opaque native handle, set only by the private constructor here; zero counts as no instance
     * in checkNativeInstance.
     */
    private long mNativeInstance;

    private CppImporter(long nativeInstanceParam) {
        mNativeInstance = nativeInstanceParam;
    }

    /**
     * @inheritDoc
     **/
    @Deprecated
    @Override
    public List<FileInfo> listImages(FolderReference toListFrom, ListFlag... flags) throws IOException {
        checkNativeInstance("listImages()");

        // The flag varargs are reduced to two booleans so the native call takes plain primitives
        // instead of the ListFlag array.
        boolean recursive = ListFlag.isRecursive(flags);
        boolean showHidden = ListFlag.isShowHidden(flags);

        FileInfo[] files = nativeListImages(mNativeInstance, toListFrom, recursive, showHidden);
        // Arrays.asList wraps the array in a fixed-size list backed by it, so add or remove on the
        // result throws UnsupportedOperationException.
        return Arrays.asList(files);
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<FileInfo> listImages(FolderReference toListFrom) throws IOException {
        checkNativeInstance("listImages()");

        // Same native call as the flagged overload with both flags false: no subfolders and no
        // hidden files.
        FileInfo[] files = nativeListImages(mNativeInstance, toListFrom, false, false);
        return Arrays.asList(files);
    }

    /**
     * @inheritDoc
     */
    @Deprecated
    @Override
    public List<FolderInfo> listWorkfolders(FolderReference toListFrom, ListFlag... flags) throws IOException {
        checkNativeInstance("listWorkfolders()");

        // Only the handle is passed, so the result matches the no-argument overload.
        FolderInfo[] folders = nativeListWorkfolders(mNativeInstance);
        return Arrays.asList(folders);
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<FolderInfo> listWorkfolders() throws IOException {
        checkNativeInstance("listWorkfolders()");

        FolderInfo[] folders = nativeListWorkfolders(mNativeInstance);
        return Arrays.asList(folders);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void importFile(FileReference toFetch, String toFolderPath, CollisionOption collisionOption, OnCompletion onCompletion, OnError onError, ProgressCallback onProgress) {
        checkNativeInstance("importFile()");
        nativeImportFile(mNativeInstance, toFetch, toFolderPath, collisionOption, onCompletion, onError, onProgress);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void importFiles(List<FileReference> toFetch, String toFolderPath, CollisionOption collisionOption,
                            OnFileCompletion onCompletion, OnFileError onError, ProgressCallback onProgress) {
        checkNativeInstance("importFile()");

        int splitCounter = 0;
        // Chunks of at most 100 references are sent in order, each in its own native call with the
        // same callbacks; 250 references make three calls of 100, 100 and 50. An empty list still
        // yields one empty chunk and so one native call.
        for (FileReference[] fileReferences : splitListIntoMultipleArrays(toFetch, 100)) {
            ThermalLog.d(TAG, "nativeImportFiles() chunk=" + splitCounter + ", size=" + fileReferences.length);

            nativeImportFiles(
                    mNativeInstance,
                    fileReferences,
                    toFolderPath,
                    collisionOption,
                    onCompletion,
                    onError,
                    onProgress);

            splitCounter++;
        }
    }

    /**
     * Copies source into typed arrays of at most arrayItemsMaxCount elements, keeping the original
     * order; a null source throws NullPointerException at the first size() call.
     */
    private List<FileReference[]> splitListIntoMultipleArrays(List<FileReference> source, int arrayItemsMaxCount) {
        ThermalLog.d(TAG, "splitListIntoMultipleArrays() input list size=" + source.size() + ", chunk size=" + arrayItemsMaxCount);

        // Rejects zero, which would otherwise divide by zero further down for any non-empty list.
        if (arrayItemsMaxCount <= 0) {
            throw new IllegalArgumentException("Parameter arrayItemsMaxCount must be greater than 0");
        }

        // Used for List.toArray() method call
        FileReference[] fileReferencesArrayTemplate = new FileReference[0];

        // List is short enough, just return it's array version inside another one
        if (source.size() <= arrayItemsMaxCount) {
            ThermalLog.d(TAG, "Input list size=" + source.size() + " - returning whole list, no need to split it");

            List<FileReference[]> outputList = new ArrayList<>(1);
            // Covers the empty list too: the result then holds a single zero-length array.
            outputList.add(source.toArray(fileReferencesArrayTemplate));
            return outputList;
        }

        int fullChunks = source.size() / arrayItemsMaxCount;
        int lastChunkSize = source.size() % arrayItemsMaxCount;
        // Ceiling division: 250 items with size 100 give fullChunks 2, lastChunkSize 50,
        // totalChunks 3; 200 items leave remainder 0 and give exactly 2 chunks.
        int totalChunks = (lastChunkSize != 0) ? fullChunks + 1 : fullChunks;

        ThermalLog.d(TAG, "Input " + source.size() + " items divided into " + totalChunks + " chunks");
        ThermalLog.d(TAG, "Full chunks (size=" + arrayItemsMaxCount + "): " + fullChunks + ", lastChunkSize=" + lastChunkSize);

        List<FileReference[]> outputList = new ArrayList<>(totalChunks);

        for (int i = 0; i < totalChunks; i++) {
            int fromIndexInclusive = i * arrayItemsMaxCount;
            // Caps the last chunk at the list end, so chunk 2 of 250 items covers 200 to 250
            // rather than 300.
            int toIndexExclusive = Math.min(fromIndexInclusive + arrayItemsMaxCount, source.size());

            ThermalLog.d(TAG, "Populate chunk #" + i + ", LargeList-fromIndex (inclusive):"
                    + fromIndexInclusive + ", LargeList-toIndex (exclusive):"
                    + toIndexExclusive);

            List<FileReference> subList = source.subList(fromIndexInclusive, toIndexExclusive);
            // subList is only a view of source, but toArray copies its elements into a new array,
            // so the chunks do not follow later changes to source.
            outputList.add(subList.toArray(fileReferencesArrayTemplate));
        }

        return outputList;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void importFile(FileReference toFetch, OnReceived onReceived, OnError onError, ProgressCallback onProgress) {
        checkNativeInstance("importFileToMemory()");
        nativeImportFileToMemory(mNativeInstance, toFetch, onReceived, onError, onProgress);
    }

    @Override
    public void cancelAll() {
        checkNativeInstance("cancelAll()");
        nativeCancelAll(mNativeInstance);
    }

    /**
     * Runs before every native call, so none of them receives a zero handle; the thrown message
     * names the label passed by the caller.
     */
    private void checkNativeInstance(String methodName) {
        if (mNativeInstance == 0) {
            throw new NullPointerException("Native instance pointer is null when calling " + methodName);
        }
    }

    private static native FileInfo[] nativeListImages(long nativeObjectPointer, FolderReference toListFrom, boolean includeSubDirs, boolean includeHiddenSystemFiles);
    private static native FolderInfo[] nativeListWorkfolders(long nativeObjectPointer);
    private static native void nativeImportFile(long nativeObjectPointer, FileReference toFetch, String toFolderPath, CollisionOption collisionOption, OnCompletion onCompletion, OnError onError, ProgressCallback onProgress);
    private static native void nativeImportFiles(long nativeObjectPointer, FileReference[] toFetch, String toFolderPath, CollisionOption collisionOption, OnFileCompletion onCompletion, OnFileError onError, ProgressCallback onProgress);
    private static native void nativeImportFileToMemory(long nativeObjectPointer, FileReference toFetch, OnReceived onReceived, OnError onError, ProgressCallback onProgress);
    private static native void nativeCancelAll(long nativeObjectPointer);
}
