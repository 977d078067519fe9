/*
 * Talks to a system thermal camera service through raw Binder transactions, building each Parcel
 * by hand. tryGetService finds the service by name through the hidden ServiceManager and keeps
 * that name as the interface token for every call. The power, I2C, frame and calibration methods
 * each write the token and arguments, send one transaction, unpack the reply and recycle both
 * Parcels. Calibration data travels through a temporary file in the app's external files
 * directory, which the service reads or writes by path.
 */
package com.zentetor.thermalsdk.androidsdk.live.connectivity.integrated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

final class LeptonServiceV1Polyfill {
    /**
     * Transaction codes are offsets from FIRST_CALL_TRANSACTION and must match the service's
     * method order; changing one sends a different call.
     */
    private static final int WRITE_I2C_CMD = IBinder.FIRST_CALL_TRANSACTION + 2;
    private static final int READ_I2C_CMD = IBinder.FIRST_CALL_TRANSACTION + 3;
    private static final int WRITE_CALIBRATION = IBinder.FIRST_CALL_TRANSACTION + 4;
    private static final int READ_CALIBRATION = IBinder.FIRST_CALL_TRANSACTION + 5;
    private static final int IOCTL_READ_FRAME = IBinder.FIRST_CALL_TRANSACTION + 6;
    private static final int IOCTL_GET_FRAME_STATUS = IBinder.FIRST_CALL_TRANSACTION + 7;
    private static final int IOCTL_START_SPI = IBinder.FIRST_CALL_TRANSACTION + 8;
    private static final int IOCTL_STOP_SPI = IBinder.FIRST_CALL_TRANSACTION + 9;
    /**
     * Power levels for setPower, which maps them to the start and stop SPI transactions.
     */
    private static final int LEPTON_POWER_ON = 1;
    private static final int LEPTON_POWER_OFF = 0;

    private final @NonNull String interfaceToken;
    /**
     * Frame storage reused across readFrame calls; it stays null until the first reply sizes it.
     */
    private byte[] frameBuffer;
    private final @NonNull IBinder binder;
    private final @NonNull Context context;

    /**
     * Returns null when the class, both lookup methods or both service names fail. On success, the
     * name that answered (ThermalCameraService first, then LeptonCameraService) becomes the
     * interface token.
     */
    @Nullable
    public static LeptonServiceV1Polyfill tryGetService(@NonNull Context context) {
        String serviceName = "ThermalCameraService";
        IBinder test = null;
        try {
            // ServiceManager is unsupported API, accessed via reflection
            @SuppressLint("PrivateApi")
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            // getServiceOrThrow is tried first, and getService is used only when that method is
            // absent. Any exception thrown inside a lookup arrives as InvocationTargetException;
            // for the first name the second name is then tried, otherwise it yields null.
            Method getServiceOrThrowMethod;
            try {
                getServiceOrThrowMethod = serviceManager.getMethod("getServiceOrThrow", String.class);
                try {
                    test = (IBinder)getServiceOrThrowMethod.invoke(null, serviceName);
                } catch (InvocationTargetException ignored) { }
                if (test == null) {
                    serviceName = "LeptonCameraService";
                    // An exception from this second lookup reaches the outer catch, which leaves
                    // test null so the method returns null.
                    test = (IBinder)getServiceOrThrowMethod.invoke(null, serviceName);
                }
            } catch (NoSuchMethodException e) {
                Method getServiceMethod;
                try {
                    getServiceMethod = serviceManager.getMethod("getService", String.class);
                    test = (IBinder)getServiceMethod.invoke(null, serviceName);
                    if (test == null) {
                        serviceName = "LeptonCameraService";
                        test = (IBinder)getServiceMethod.invoke(null, serviceName);
                    }
                } catch (NoSuchMethodException ignored) { }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException ignored) { }

        if (test != null) {
            return new LeptonServiceV1Polyfill(context, test, serviceName);
        }
        return null;
    }

    public LeptonServiceV1Polyfill(@NonNull Context context, @NonNull IBinder binder, @NonNull String interfaceToken) {
        this.context = context;
        this.binder = binder;
        this.interfaceToken = interfaceToken;
    }

    /**
     * Powers the sensor on by starting SPI and returns setPower's result.
     */
    public int open(IBinder token, String opPackageName) throws RemoteException {
        return setPower(LEPTON_POWER_ON);
    }

    public void release() throws RemoteException {
        // setPower already rethrows a remote exception; this check adds a RemoteException for a
        // nonzero result.
        if (setPower(LEPTON_POWER_OFF) != 0) {
            throw new RemoteException("Power off lepton failed");
        }
    }

    public int getFrameStatus() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(interfaceToken);
            binder.transact(IOCTL_GET_FRAME_STATUS, data, reply, 0);
            return reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public int i2cWrite(int cmd, byte[] bytes) throws RemoteException {
        // The command code is sent as a one-character string ending in NUL; for example, cmd
        // 0x0481 becomes U+0481 followed by U+0000.
        final String commandString = Character.toString((char)cmd) + '\0';
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(interfaceToken);
            data.writeString(commandString);
            StringBuilder stringBuilder = new StringBuilder();
            // Byte pairs are packed little-endian into 16-bit chars, so {0x34, 0x12} becomes
            // 0x1234. The char cast drops the sign extension of the high byte, and an odd last
            // byte is not sent.
            for (int i = 0; i < bytes.length / 2; i++) {
                stringBuilder.append((char)((bytes[i * 2] & 0xFF) | (bytes[i * 2 + 1] << 8)));
            }
            data.writeString(stringBuilder.toString());
            // The count sent is in 16-bit words, not bytes.
            data.writeInt(bytes.length / 2);
            binder.transact(WRITE_I2C_CMD, data, reply, 0);
            return reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * length counts 16-bit words and the result holds length*2 bytes. Null is returned when the
     * service reports a different word count.
     */
    public byte[] i2cRead(int cmd, int length) throws RemoteException {
        final String commandString = Character.toString((char)cmd) + '\0';
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(interfaceToken);
            data.writeString(commandString);
            data.writeInt(length);
            binder.transact(READ_I2C_CMD, data, reply, 0);
            if (reply.readInt() != length) {
                return null;
            }
            byte[] result = new byte[length*2];
            int i = 0;
            // Each reply int carries two words, low byte first. For length 3 the result has 6
            // bytes: the first int fills bytes 0 to 3, and the second fills bytes 4 and 5. Its
            // upper half is skipped because i + 2 equals 6.
            while (i < length*2) {
                int r = reply.readInt();
                result[i] = (byte)(r & 0xFF);
                result[i+1] = (byte)((r >> 8) & 0xFF);
                if (i + 2 < result.length) {
                    result[i+2] = (byte)((r >> 16) & 0xFF);
                    result[i+3] = (byte)((r >> 24) & 0xFF);
                }
                i += 4;
            }
            return result;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public byte[] readFrame() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(interfaceToken);
            binder.transact(IOCTL_READ_FRAME, data, reply, 0);
            // The first reply sizes the buffer, and later replies must have the same length
            // because Parcel.readByteArray throws on a mismatch. The same array is returned every
            // time, so a caller that keeps a frame must copy it before the next call.
            if (frameBuffer == null) {
                frameBuffer = reply.createByteArray();
            } else {
                reply.readByteArray(frameBuffer);
            }
            return frameBuffer;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public int writeCalibrationData(@NonNull byte[] data) throws RemoteException, IOException {
        @Nullable String calibrationFilesPath = getCameraFilesPath(context);
        // Returns -1 without contacting the service when no external files directory is available.
        if (calibrationFilesPath == null) {
            return -1;
        }
        @NonNull String calibrationSourcePath = calibrationFilesPath + "cf.zip";
        // The data goes to cf.zip so the service can take it from that path. If this write throws
        // IOException, no transaction is sent.
        Files.write(Paths.get(calibrationSourcePath), data);
        try {
            saveCalibration(calibrationSourcePath);
        } finally {
            // always delete file that was placed in app-specific storage directory
            new File(calibrationSourcePath).delete();
        }
        return 0;
    }

    @Nullable
    private static String getCameraFilesPath(Context context) {
        if (context == null) {
            return null;
        } else {
            File directory = context.getExternalFilesDir(null);
            if (directory == null) {
                return null;
            }
            // The trailing slash lets callers append a file name directly.
            return context.getExternalFilesDir(null).getAbsolutePath() + "/";
        }
    }

    @Nullable
    public byte[] readCalibrationData() throws RemoteException, IOException {
        @Nullable String calibrationFilesPath = getCameraFilesPath(context);
        if (calibrationFilesPath == null) {
            return null;
        }
        @NonNull String calibrationDestinationPath = calibrationFilesPath + "cf.zip";
        // The service writes the calibration archive to this path, and it is then read into
        // memory. The finally deletes the file even when reading fails.
        copyCalibration(calibrationDestinationPath);
        try {
            return Files.readAllBytes(Paths.get(calibrationDestinationPath));
        } finally {
            // always delete file that was placed in app-specific storage directory
            new File(calibrationDestinationPath).delete();
        }
    }

    /**
     * Chooses the visual camera id from the build's model and manufacturer strings: 2 when any of
     * these three checks match, otherwise 0.
     */
    public int getVisCamId() {
        if (Build.MODEL.contains("BV9")
                || (Build.MODEL.startsWith("Armor") && Build.MODEL.endsWith("9"))
                || Build.MANUFACTURER.equals("alps")) {
            return 2;
        } else {
            return 0;
        }
    }

    public String getModelId() {
        return Build.MODEL;
    }

    /**
     * Only LEPTON_POWER_ON and LEPTON_POWER_OFF send a transaction. readException rethrows any
     * exception the service wrote into the reply; otherwise the method returns 0.
     */
    private int setPower(int power) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(interfaceToken);
            if (power == LEPTON_POWER_ON) {
                binder.transact(IOCTL_START_SPI, data, reply, 0);
            }
            if (power == LEPTON_POWER_OFF) {
                binder.transact(IOCTL_STOP_SPI, data, reply, 0);
            }
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
        return 0;
    }

    private void copyCalibration(@NonNull String path) throws RemoteException {
        final byte nullTerminator = (byte)0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(interfaceToken);
            // The path goes as a length-prefixed byte array in the platform default charset,
            // followed by a separate zero byte. saveCalibration uses the same layout with the
            // write code.
            data.writeByteArray(path.getBytes());
            data.writeByte(nullTerminator);
            binder.transact(READ_CALIBRATION, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    private void saveCalibration(@NonNull String path) throws RemoteException {
        final byte nullTerminator = (byte)0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(interfaceToken);
            data.writeByteArray(path.getBytes());
            data.writeByte(nullTerminator);
            binder.transact(WRITE_CALIBRATION, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
