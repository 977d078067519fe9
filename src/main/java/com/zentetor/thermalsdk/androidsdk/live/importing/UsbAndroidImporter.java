/*
 * Reads JPEG images and folders from the first USB mass storage device attached to an Android
 * host, treating its top-level DCIM folder as the root of every path. Each public call first runs
 * ensureStorageReady, which caches the DCIM directory on its first success. If preparation fails,
 * listing calls rethrow the recorded exception and import calls report MASS_STORAGE_NOT_READY
 * through their error callback. Listings walk the tree through getFiles and getWorkfolders,
 * building slash-separated paths relative to DCIM. Imports resolve those paths back with
 * locateFile and copy the bytes in 4096-byte chunks, and a volatile flag lets cancelAll stop a
 * copy between chunks.
 */
package com.zentetor.thermalsdk.androidsdk.live.importing;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zentetor.thermalsdk.live.importing.CollisionOption;
import com.zentetor.thermalsdk.live.importing.FileInfo;
import com.zentetor.thermalsdk.live.importing.FileReference;
import com.zentetor.thermalsdk.live.importing.FolderInfo;
import com.zentetor.thermalsdk.live.importing.FolderReference;
import com.zentetor.thermalsdk.live.importing.Importer;
import com.zentetor.thermalsdk.live.importing.ListFlag;
import com.zentetor.thermalsdk.live.importing.Location;
import com.zentetor.thermalsdk.live.importing.OnCompletion;
import com.zentetor.thermalsdk.live.importing.OnError;
import com.zentetor.thermalsdk.live.importing.OnFileCompletion;
import com.zentetor.thermalsdk.live.importing.OnFileError;
import com.zentetor.thermalsdk.live.importing.OnReceived;
import com.zentetor.thermalsdk.live.importing.ProgressCallback;
import com.zentetor.thermalsdk.live.remote.LocalDateTime;
import com.zentetor.thermalsdk.log.ThermalLog;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.partition.Partition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Android USB importer implementation
 */
class UsbAndroidImporter implements Importer {

    private static final String TAG = "UsbAndroidImporter";

    /**
     * Chunk size for each read from the USB file; the last chunk of a file is shortened to the
     * bytes that remain.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Compared case-insensitively with the names in the file system root, so dcim or Dcim also
     * qualifies.
     */
    private static final String USB_IMAGES_ROOT_DIR_NAME = "DCIM";


    private Context mContext;
    /**
     * Reason for the latest failed preparation, rethrown by the listing methods.
     */
    private IOException mLastException;

    /**
     * Null until preparation succeeds; every FileReference and FolderReference path is resolved
     * relative to this folder.
     */
    private UsbFile mMassStorageImagesRoot; // holds root dir of MassStorage (DCIM)

    /**
     * Set by cancelAll and cleared when a new import starts. Once set, running imports stop at
     * their next check.
     */
    private volatile boolean cancelled;


    /**
     * Name tests used by getFiles and getWorkfolders: the extension test ignores case, and both
     * tests return false for a null name.
     */
    private static class FileChecker {
        private static final String FILE_EXTENSION_IMAGE_IR = ".jpg";
        private static final String FILE_EXTENSION_IMAGE_IR_ALT = ".jpeg";
        private static final String HIDDEN_FILE_PREFIX = ".";

        private static boolean isJpegType(String name) {
            if(name != null){
                name = name.toLowerCase();
                return name.endsWith(FILE_EXTENSION_IMAGE_IR) || name.endsWith(FILE_EXTENSION_IMAGE_IR_ALT);
            }
            return false;
        }

        private static boolean isHiddenType(String name) {
            if(name != null){
                name = name.toLowerCase();
                return name.startsWith(HIDDEN_FILE_PREFIX);
            }
            return false;
        }
    }


    UsbAndroidImporter(Context context) {
        this.mContext = context;
    }

    @Deprecated
    @Override
    public List<FileInfo> listImages(FolderReference path, ListFlag... flags) throws IOException {
        // The exception is never null here, because every path through prepareMassStorage that
        // leaves the root unset also records a reason.
        if (!ensureStorageReady()) {
            throw mLastException;
        }
        // A null directory makes getFiles start from the folder named by path, or from DCIM when
        // path is null; an empty flags array still goes to ListFlag.
        return getFiles(null, path, flags);
    }

    @Override
    public List<FileInfo> listImages(FolderReference omittedPath) throws IOException {
        if (!ensureStorageReady()) {
            throw mLastException;
        }
        // The cast passes a one-element array holding null, not a null array, so getFiles still
        // consults ListFlag instead of its own defaults.
        return getFiles(null, omittedPath, (ListFlag) null);
    }

    @Deprecated
    @Override
    public List<FolderInfo> listWorkfolders(FolderReference path, ListFlag... flags) throws IOException {
        if (!ensureStorageReady()) {
            throw mLastException;
        }
        return getWorkfolders(null, path, flags);
    }

    @Override
    public List<FolderInfo> listWorkfolders() throws IOException {
        if (!ensureStorageReady()) {
            throw mLastException;
        }
        // Starts from the DCIM root itself, addressed as "/" under IMAGE_BASE.
        FolderReference fr = getDefaultFolder();
        return getWorkfolders(null, fr, (ListFlag) null);
    }

    @Override
    public void importFiles(List<FileReference> fileRefs, String path, CollisionOption collisionOption, OnFileCompletion onFileCompletion, OnFileError onFileError, ProgressCallback progressCallback) {
        // Clearing the flag here means a cancelAll issued before this call does not stop it; only
        // a cancel during the loop does.
        cancelled = false;
        if (!ensureStorageReady()) {
            // A storage failure is reported once, with a null file reference, and no file is
            // attempted.
            onFileError.onFileError(null, ImportErrorCategory.createErrorCode(ImportErrorCategory.Errc.MASS_STORAGE_NOT_READY));
            // it is probably not important what path was in first place since
            // we have notified with MASS_STORAGE_NOT_READY error
            return;
        }
        // .. iterate over refs and reuse importFile() method to get the flow
        for (FileReference fileRef : fileRefs) {
            // Each importFile call resets cancelled at its start, so this check catches only a
            // cancel that arrived during the previous file's copy.
            if (cancelled) {
                break;
            }
            // Wraps the per-file callbacks so each completion or error carries its own reference;
            // files are copied one after another on the calling thread.
            importFile(fileRef, path, collisionOption, () -> onFileCompletion.onFileCompletion(fileRef)
                    , error -> onFileError.onFileError(fileRef, error)
                    , progressCallback);
        }
    }

    @Override
    public void importFile(FileReference fileRef, String path, CollisionOption collisionOption, OnCompletion onCompletion, OnError onError, ProgressCallback progressCallback) {
        cancelled = false;
        if (!ensureStorageReady()) {
            onError.onError(ImportErrorCategory.createErrorCode(ImportErrorCategory.Errc.MASS_STORAGE_NOT_READY));
            return;
        }
        try {
            // parse fileRef
            UsbFile fileToReceive = locateFile(fileRef.getLocation(), fileRef.getPath());
            // locateFile returns null when search finds nothing; raising FileNotFoundException
            // routes that case to the FILE_NOT_FOUND callback.
            if (fileToReceive == null) {
                throw new FileNotFoundException();
            }
            // copy file to destination
            File destFile = new File(path, fileToReceive.getName());
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            // The output file takes the source file's own name inside the directory path, so an
            // existing file of that name is written over.
            FileOutputStream fileOutputStream = new FileOutputStream(destFile);
            // Stays false until the whole file is written, so after a cancel or a read error the
            // finally block deletes the partial file.
            boolean copied = false;
            try {
                long sizeToReveive = fileToReceive.getLength();
                long current = 0;
                while (current < sizeToReveive) {
                    if (cancelled) {
                        // Returning here still runs the finally block, which closes and deletes
                        // the partial file; a cancelled copy reports neither completion nor error.
                        return;
                    }
                    // Caps the chunk at the remaining bytes: a 10000-byte file is read with limits
                    // 4096, 4096 and then 1808.
                    buffer.limit((int) Math.min(buffer.capacity(), sizeToReveive - current));
                    fileToReceive.read(current, buffer);
                    // Writes buffer.array() from offset 0 up to the limit, which is the chunk just
                    // read, because the buffer is heap-backed and filled from its start.
                    fileOutputStream.write(buffer.array(), 0, buffer.limit());
                    buffer.clear();
                    // After clear the limit is back to full capacity, so current grows by 4096
                    // each time. In the 10000-byte example it reaches 12288 after the last chunk,
                    // which still ends the loop.
                    current += buffer.limit();
                }
                copied = true;
            } finally {
                fileOutputStream.close();
                if (!copied) {
                    destFile.delete();
                }
            }
        } catch (FileNotFoundException e) {
            // Errors raised after a cancel are dropped, so a cancelled import produces no callback
            // at all.
            if (!cancelled) {
                onError.onError(ImportErrorCategory.createErrorCode(ImportErrorCategory.Errc.FILE_NOT_FOUND));
            }
            return;
        } catch (IOException e) {
            if (!cancelled) {
                onError.onError(ImportErrorCategory.createErrorCode(ImportErrorCategory.Errc.GENERAL_IO_ERROR));
            }
            return;
        }

        // Reached only when the copy finished without a cancel or an exception.
        onCompletion.onCompletion();
    }

    @Override
    public void importFile(FileReference fileRef, OnReceived<byte[]> onReceived, OnError onError, ProgressCallback progressCallback) {
        cancelled = false;
        if (!ensureStorageReady()) {
            onError.onError(ImportErrorCategory.createErrorCode(ImportErrorCategory.Errc.MASS_STORAGE_NOT_READY));
            return;
        }
        try {
            // parse fileRef
            UsbFile fileToReceive = locateFile(fileRef.getLocation(), fileRef.getPath());
            // copy file into memory, using output ByteArrayStream  :-)
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            // The whole file is held in memory, and its length sets the stream's initial capacity.
            int sizeToReveive = (int) fileToReceive.getLength();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(sizeToReveive);
            long current = 0;
            while (current < sizeToReveive) {
                if (cancelled) {
                    return;
                }
                buffer.limit((int) Math.min(buffer.capacity(), sizeToReveive - current));
                fileToReceive.read(current, buffer);
                byteArrayOutputStream.write(buffer.array(), 0, buffer.limit());
                buffer.clear();
                current += buffer.limit();
            }
            byteArrayOutputStream.close();
            // A cancel that arrives after the last chunk still suppresses delivery of the bytes.
            if (!cancelled) {
                onReceived.onReceived(byteArrayOutputStream.toByteArray());
            }
        } catch (FileNotFoundException e) {
            if (!cancelled) {
                onError.onError(ImportErrorCategory.createErrorCode(ImportErrorCategory.Errc.FILE_NOT_FOUND));
            }
            return;
        } catch (IOException e) {
            if (!cancelled) {
                onError.onError(ImportErrorCategory.createErrorCode(ImportErrorCategory.Errc.GENERAL_IO_ERROR));
            }
            return;
        }
    }

    @Override
    public void cancelAll() {
        // Only sets the flag: running copies notice it at their next chunk, and listings ignore
        // it.
        cancelled = true;
    }

    /**
     * Every path handed out by the listings is relative to DCIM under IMAGE_BASE; locateFile
     * rejects any other location.
     */
    private static FolderReference getDefaultFolder() {
        // "/" is the mass storage images root (DCIM) directory
        return new FolderReference(Location.IMAGE_BASE, "/");
    }

    /**
     * Drops one trailing slash from path and one leading slash from name, so exactly one separator
     * joins them. For example, "/" and "IMG.jpg" give "/IMG.jpg", and "/100CAM/" and "/IMG.jpg"
     * give "/100CAM/IMG.jpg".
     */
    private static String joinPaths(String path, String name) {
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        return path + "/" + name; // path concatenation must allways have '/' to be proper path format
    }

    /**
     * Falls back to the DCIM root when the reference cannot be resolved, whether locateFile throws
     * or returns null; the exception is only printed.
     */
    private UsbFile getStartingDir(FolderReference omittedPath) {
        UsbFile startingDir = null;
        try {
            startingDir = locateFile(omittedPath.getLocation(), omittedPath.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (startingDir == null) {
            return mMassStorageImagesRoot;
        } else {
            return startingDir;
        }
    }

    private List<FileInfo> getFiles(UsbFile dir, FolderReference omittedPath, ListFlag... flags) {
        UsbFile startingDir = dir;
        FolderReference startingPath = omittedPath;
        // A null directory marks the top-level call. Recursive calls pass the subdirectory with
        // its matching reference, so the reference path and the UsbFile stay in step.
        if (dir == null) {
            if (omittedPath == null) {
                startingPath = getDefaultFolder();
            }
            startingDir = getStartingDir(startingPath);
        }

        ThermalLog.d(TAG, ">> getFiles() for dir: " + startingDir.getName());
        List<FileInfo> fileinfos = new ArrayList<>();
        // Defaults that hold only when flags is a null array: recurse, and skip dot-prefixed
        // names.
        boolean recursive = true;
        boolean showDotFiles = false;
        // handle flags
        if (flags != null) {
            recursive = ListFlag.isRecursive(flags);
            showDotFiles = ListFlag.isShowHidden(flags);
        }
        // recursively enumerate files
        try {
            UsbFile[] files = startingDir.listFiles();
            for (UsbFile file : files) {
                printFileInfo(file);
                String filename = file.getName();
                String subdirPath = joinPaths(startingPath.getPath(), filename);
                // Subfolders are descended whatever their name, because the hidden test below
                // applies only to files.
                if (file.isDirectory() && recursive) {
                    // recurse deeper
                    fileinfos.addAll(getFiles(file, new FolderReference(startingPath.getLocation(), subdirPath), flags));
                } else {
                    // is file
                    boolean isInExtensionSet = FileChecker.isJpegType(filename);
                    // Lists a file ending in .jpg or .jpeg in any case, unless its name starts
                    // with a dot and show-hidden is off; for example, .IR.jpg appears only with
                    // that flag.
                    if (isInExtensionSet && (showDotFiles || !FileChecker.isHiddenType(filename))) {
                        // The reference keeps the path relative to DCIM, which locateFile later
                        // resolves back to this same file.
                        FileReference fileRef = new FileReference(startingPath.getLocation(), subdirPath);
                        LocalDateTime dt = LocalDateTime.of(file.lastModified());
                        long size = file.getLength();
                        fileinfos.add(new FileInfo(filename, fileRef, dt, size));
                    }
                }
            }
        } catch (IOException e) {
            // a read error ends the listing with what was collected so far
        }
        ThermalLog.d(TAG, "<< getFiles() for dir: " + startingDir.getName());
        return fileinfos;
    }

    private List<FolderInfo> getWorkfolders(UsbFile dir, FolderReference omittedPath, ListFlag... flags) {
        UsbFile startingDir = dir;
        if (dir == null) {
            startingDir = getStartingDir(omittedPath);
        }

        ThermalLog.d(TAG, ">> getWorkfolders() for dir: " + startingDir.getName());
        List<FolderInfo> folderinfos = new ArrayList<>();
        boolean recursive = true;
        boolean showDotFolders = false;
        // handle flags
        if (flags != null) {
            recursive = ListFlag.isRecursive(flags);
            showDotFolders = ListFlag.isShowHidden(flags);
        }
        // recursively enumerate folders
        try {
            UsbFile[] files = startingDir.listFiles();
            for (UsbFile file : files) {
                printFileInfo(file);
                boolean isDir = file.isDirectory();
                // Hidden folders are neither listed nor descended into unless show-hidden is set,
                // so nothing beneath them appears.
                if (isDir && (showDotFolders || !FileChecker.isHiddenType(file.getName()))) {
                    String dirPath = file.getName();
                    String subPath = joinPaths(omittedPath.getPath(), dirPath);
                    FolderReference folderRef = new FolderReference(omittedPath.getLocation(), subPath);
                    LocalDateTime dt = LocalDateTime.of(file.lastModified());
                    // Each folder is added before its own subfolders, giving a depth-first,
                    // parent-first order.
                    folderinfos.add(new FolderInfo(dirPath, folderRef, dt));
                    // recurse deeper
                    if (recursive) {
                        folderinfos.addAll(getWorkfolders(file, folderRef, flags));
                    }
                }
            }
        } catch (IOException e) {
            // a read error ends the listing with what was collected so far
        }
        ThermalLog.d(TAG, "<< getWorkfolders() for dir: " + startingDir.getName());
        return folderinfos;
    }

    /**
     * Requires the DCIM root to be set, which callers ensure by running ensureStorageReady first.
     * Only IMAGE_BASE is accepted, and one leading slash is dropped. Thus "/" and "" both yield
     * the DCIM root, while "/100CAM/IMG.jpg" is searched as "100CAM/IMG.jpg" below DCIM.
     */
    private UsbFile locateFile(Location fileRefLocation, String fileRefPath) throws IOException {
        // check location
        if (fileRefLocation != Location.IMAGE_BASE) {
            throw new FileNotFoundException();
        }
        // check path
        if (fileRefPath.startsWith("/")) {
            fileRefPath = fileRefPath.substring(1);
        }
        if (!fileRefPath.isEmpty()) {
            return mMassStorageImagesRoot.search(fileRefPath);
        } else {
            return mMassStorageImagesRoot;
        }
    }

    /**
     * Each failure records its reason in mLastException and returns with the root still null.
     * Success shows only as mMassStorageImagesRoot being set. If no DCIM folder is found, the root
     * stays null and that failure is recorded too.
     */
    private void prepareMassStorage(Context context) {
        ThermalLog.d(TAG, ">> prepareMassStorage()");
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
        UsbDevice device = null;

        if (deviceList != null && !deviceList.isEmpty()) {
            // Takes whichever device the map's iterator yields first; any other attached devices
            // are ignored.
            device = deviceList.values().iterator().next();
        } else {
            String errmsg = "Unable to communicate with USB device. No device attached.";
            mLastException = new IOException(errmsg);
            ThermalLog.e(TAG, errmsg);
            return;
        }

        if (device == null) {
            String errmsg = "Unable to communicate with USB device";
            mLastException = new IOException(errmsg);
            ThermalLog.e(TAG, errmsg);
            return;
        }

        // Permission must already have been granted; this method only checks it and does not ask
        // for it.
        if (!usbManager.hasPermission(device)) {
            String errmsg = "USB permission not obtained.";
            mLastException = new IOException(errmsg);
            ThermalLog.e(TAG, "Exception while preparing mass storage: " + errmsg);
            return;
        }

        UsbMassStorageDevice[] storageDevices = UsbMassStorageDevice.getMassStorageDevices(context);
        if (storageDevices == null || storageDevices.length <= 0) {
            String errmsg = "Unable to find any UsbMassStorageDevice.";
            mLastException = new IOException(errmsg);
            ThermalLog.e(TAG, "Exception while preparing mass storage: " + errmsg);
            return;
        }
        // for now use just the first one device
        UsbMassStorageDevice storageDevice = storageDevices[0];

        try {
            storageDevice.init();
        } catch (IOException e) {
            String errmsg = "Exception while preparing mass storage: " + e.getMessage();
            ThermalLog.e(TAG, errmsg);
            e.printStackTrace();
            mLastException = e;
            return;
        }

        // for now use just the first partition
        if (storageDevice.getPartitions().size() == 0) {
            String errmsg = "No supported file system.";
            mLastException = new IOException(errmsg);
            ThermalLog.e(TAG, "Exception while preparing mass storage: " + errmsg);
            storageDevice.close();
            return;
        }
        Partition currentPart = storageDevice.getPartitions().get(0);
        FileSystem currentFs = currentPart.getFileSystem();
        if (currentFs == null) {
            String errmsg = "Unable to read the camera file system.";
            mLastException = new IOException(errmsg);
            ThermalLog.e(TAG, "Exception while preparing mass storage: " + errmsg);
            storageDevice.close();
            return;
        }

        // get the root directory
        UsbFile rootDir = currentFs.getRootDirectory();

        // get DCIM directory only instead of iterating all directories on a camera
        //== find our root DCIM dir ==
        // list all root files
        UsbFile[] files;
        try {
            files = rootDir.listFiles();
        } catch (IOException e) {
            String errmsg = "Unable to list files on ROOT.";
            mLastException = new IOException(errmsg);
            ThermalLog.e(TAG, "Exception while preparing mass storage: " + errmsg);
            e.printStackTrace();
            storageDevice.close();
            return;
        }
        // filter dir which matches DCIM dir name
        for (UsbFile file : files) {
            ThermalLog.d(TAG, "Check for root: " + file.getName());
            // Only the first matching top-level entry is taken, and its subtree becomes the root
            // of every path.
            if (USB_IMAGES_ROOT_DIR_NAME.equalsIgnoreCase(file.getName())) {
                mMassStorageImagesRoot = file;
                ThermalLog.d(TAG, "Found mass storage images root: " + mMassStorageImagesRoot.getName());
                break;
            }
        }
        // Every failure after a successful init closes the device, as this one does, so the device
        // stays open only when DCIM was found.
        if (mMassStorageImagesRoot == null) {
            String errmsg = "Unable to find the images root folder.";
            mLastException = new IOException(errmsg);
            ThermalLog.e(TAG, "Exception while preparing mass storage: " + errmsg);
            storageDevice.close();
        }
    }

    /**
     * Once the root is set, later calls skip preparation. Otherwise every call retries it. Returns
     * false when no DCIM folder was found.
     */
    private boolean ensureStorageReady() {
        if (mMassStorageImagesRoot != null) {
            return true;
        }
        // Clearing first keeps the reason from an earlier failed attempt from marking this attempt
        // as failed.
        mLastException = null;
        prepareMassStorage(mContext);
        return mLastException == null && mMassStorageImagesRoot != null;
    }

    private void printFileInfo(UsbFile file) {
        ThermalLog.d(TAG, ">> printFileInfo()");
        if (file == null) {
            ThermalLog.d(TAG, "file is null");
        } else {
            if (file.isDirectory()) {
                // The root directory logs only its marker and returns early, skipping the parent,
                // date and closing log lines.
                if (file.isRoot()) {
                    ThermalLog.d(TAG, "file is ROOT");
                    return;
                }
                ThermalLog.d(TAG, "name=" + file.getName());
                ThermalLog.d(TAG, "IS directory");
            } else {
                ThermalLog.d(TAG, "name=" + file.getName());
                ThermalLog.d(TAG, "IS file");
                ThermalLog.d(TAG, "len=" + file.getLength());
            }
            ThermalLog.d(TAG, "parent=" + file.getParent());
            ThermalLog.d(TAG, "created=" + file.createdAt());
            ThermalLog.d(TAG, "accessed=" + file.lastAccessed());
            ThermalLog.d(TAG, "modif=" + file.lastModified());
        }
        ThermalLog.d(TAG, "<< printFileInfo()");
    }
}
