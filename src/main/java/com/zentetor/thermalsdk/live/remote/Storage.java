/*
 * Gives access to camera picture storage through two capture commands and one read-only property
 * for the latest stored image, each delegating to a native method on this instance. The capture to
 * camera storage returns a StoredImage. The local-file capture writes to a path the caller chooses
 * and also hands the native side a second path derived from it with a "_vis" suffix. Both captures
 * share one availability check, and the last-stored-image property can be subscribed to but not
 * set.
 */
package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.live.Camera;
import com.zentetor.thermalsdk.utils.FileUtils;

/**
 * Access the storage for persisting pictures
 */
public final class Storage {

    /**
     * Take a picture and store it in the camera storage.
     * Once image is stored it is possible to fetch the image by using @lastStoredImage
     */
    public final Command<StoredImage> snapshot() {
        return new Command<StoredImage>() {
            @Override
            public boolean isAvailable() {
                return nativeSnapshotIsAvailable();
            }

            @Override
            public void execute(OnReceived<StoredImage> onResponse, OnRemoteError onError) {
                nativeSnapshotExecute(onResponse, onError);
            }

            @Override
            public StoredImage executeSync() {
                return nativeSnapshotExecuteSync();
            }
        };
    }

    /**
     * Take a picture and save the content to a local file.
     * A second path, with the "_vis" suffix added to the name, is passed along as well.
     */
    public final Command1Arg<Void, String> snapshotToLocalFile() {
        return new Command1Arg<Void, String>() {
            @Override
            public boolean isAvailable() {
                // Reuses the snapshot availability check, so both capture commands always report
                // the same availability.
                return nativeSnapshotIsAvailable();
            }

            @Override
            public void execute(OnReceived<Void> onResponse, OnRemoteError onError, String dstPath) {
                // The second path is derived on every call, so the async and sync variants pass
                // the same pair of paths for the same dstPath.
                String dstTempPath = FileUtils.addNameSuffix(dstPath, "_vis");
                nativeSnapshotToLocalFileExecute(onResponse, onError, dstPath, dstTempPath);
            }

            @Override
            public Void executeSync(String dstPath) {
                String dstTempPath = FileUtils.addNameSuffix(dstPath, "_vis");
                // Returns whatever the native method gives back, which as a Void can only be null.
                return nativeSnapshotToLocalFileExecuteSync(dstPath, dstTempPath);
            }
        };
    }

    /**
     * Get last created file when using @snapshot
     */
    public final Property<StoredImage> lastStoredImage() {
        // Read-only, yet subscribe and unsubscribe are implemented, so listeners can be registered
        // even though no setter exists.
        return new PropertyReadOnly<StoredImage>() {
            @Override
            public boolean isAvailable() {
                return nativeLastStoredImageIsAvailable();
            }

            @Override
            public void get(OnReceived<StoredImage> onValue, OnRemoteError onError) {
                nativeLastStoredImageGet(onValue, onError);
            }

            @Override
            public StoredImage getSync() {
                return nativeLastStoredImageGetSync();
            }

            @Override
            public ErrorCode subscribe(OnReceived<StoredImage> listener) {
                // The outcome of registering comes back as a native ErrorCode rather than as an
                // exception.
                return nativeLastStoredImageSubscribe(listener);
            }

            @Override
            public void unsubscribe() {
                nativeLastStoredImageUnsubscribe();
            }
        };
    }

    /////////////////////////////////////////////////////////////////////
    // Native interface
    /////////////////////////////////////////////////////////////////////
    private Camera mCamera;

    /**
     * Private constructor, so other Java classes cannot create a Storage.
     */
    private Storage() {
    }

    private native boolean nativeSnapshotIsAvailable();

    private native void nativeSnapshotExecute(OnReceived<StoredImage> response, OnRemoteError onError);

    private native StoredImage nativeSnapshotExecuteSync();

    private native void nativeSnapshotToLocalFileExecute(OnReceived<Void> response, OnRemoteError onError, String dstPath, String dstTempPath);

    private native Void nativeSnapshotToLocalFileExecuteSync(String dstPath, String dstTempPath);

    private native boolean nativeLastStoredImageIsAvailable();

    private native void nativeLastStoredImageGet(OnReceived<StoredImage> onValue, OnRemoteError onError);

    private native StoredImage nativeLastStoredImageGetSync();

    private native ErrorCode nativeLastStoredImageSubscribe(OnReceived<StoredImage> listener);

    private native void nativeLastStoredImageUnsubscribe();
}
