/*
 * Drives camera firmware updates: a read-only subscribable update status, a command that starts an
 * update for a list of target names, a command that cancels it, and two commands that reboot the
 * camera into upgrade or operational mode. Every accessor returns a new anonymous wrapper whose
 * methods forward to instance native methods of this object, so no state is kept on the Java side.
 * The class is package-private, so only code in this package can reach it.
 */
package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.live.Camera;

import java.util.List;

/**
 * Provides access to firmware update related functions.
 */
final class FirmwareUpdate {

    private Camera mCamera;

    private FirmwareUpdate() {
    }

    /**
     * Firmware update status.
     */
    public enum Status {
        /**
         * Status values delivered by updateStatus() getters and subscribers; the code attaches no
         * meaning or order to them beyond the enum.
         */
        INFO,
        FAILURE,
        SUCCESS,
        REBOOTING,
        START_WRITING_PACKAGE,
        DONE_WRITING_PACKAGE,
        FAILURE_WRITING_PACKAGE,
        START_EXECUTING_UPDATE,
        DONE_EXECUTING_UPDATE,
        FAILURE_INVALID_MODE
    }

    /**
     * Gets the current update status. This is a read-only property. To update the firmware, call updateFirmware().
     */
    public Property<Status> updateStatus() {
        // Each call returns a new PropertyReadOnly whose get, getSync, subscribe and unsubscribe
        // map one to one onto the status natives below.
        return new PropertyReadOnly<Status>() {
            @Override
            public boolean isAvailable() {
                return nativeUpdateStatusIsAvailable();
            }

            @Override
            public void get(OnReceived<Status> onReceived, OnRemoteError onRemoteError) {
                nativeUpdateStatusGet(onReceived, onRemoteError);
            }

            @Override
            public Status getSync() {
                return nativeUpdateStatusGetSync();
            }

            @Override
            public ErrorCode subscribe(OnReceived<Status> onReceived) {
                // Subscription failure comes back as an ErrorCode rather than an exception.
                return nativeUpdateStatusSubscribe(onReceived);
            }

            @Override
            public void unsubscribe() {
                nativeUpdateStatusUnsubscribe();
            }
        };
    }

    private native boolean nativeUpdateStatusIsAvailable();

    private native void nativeUpdateStatusGet(OnReceived<Status> onReceived, OnRemoteError onRemoteError);

    private native Status nativeUpdateStatusGetSync();

    private native ErrorCode nativeUpdateStatusSubscribe(OnReceived<Status> onReceived);

    private native void nativeUpdateStatusUnsubscribe();

    /**
     * Commences a firmware update for the given targets.
     */
    public Command1Arg<Void, List<String>> updateFirmware() {
        // The List parameter is why this is a Command1Arg: both execute paths take the targets as
        // their extra argument.
        return new Command1Arg<Void, List<String>>() {
            @Override
            public boolean isAvailable() {
                return nativeUpdateFirmwareIsAvailable();
            }

            @Override
            public void execute(OnReceived<Void> onReceived, OnRemoteError onRemoteError, List<String> targets) {
                // Native code takes a String[]; toArray with a zero-length array allocates a new
                // array of the list's size, and a null targets list throws NullPointerException
                // here before any native call.
                String[] s = targets.toArray(new String[0]);
                nativeUpdateFirmwareExecute(onReceived, onRemoteError, s);
            }

            @Override
            public Void executeSync(List<String> targets) {
                // Same conversion as execute; the list is copied, so later changes to it do not
                // reach the native call.
                String[] s = targets.toArray(new String[0]);
                return nativeUpdateFirmwareExecuteSync(s);
            }
        };
    }

    private native boolean nativeUpdateFirmwareIsAvailable();

    private native void nativeUpdateFirmwareExecute(OnReceived<Void> onReceived, OnRemoteError onRemoteError, String[] targets);

    private native Void nativeUpdateFirmwareExecuteSync(String[] targets);

    /**
     * Cancels an ongoing firmware update.
     */
    public final Command<Void> cancelUpdate() {
        // Cancel has its own availability native, separate from the update command's.
        return new Command<Void>() {
            @Override
            public boolean isAvailable() {
                return nativeCancelUpdateIsAvailable();
            }

            @Override
            public void execute(OnReceived<Void> onReceived, OnRemoteError onRemoteError) {
                nativeCancelUpdateExecute(onReceived, onRemoteError);
            }

            @Override
            public Void executeSync() {
                return nativeCancelUpdateExecuteSync();
            }
        };
    }

    private native boolean nativeCancelUpdateIsAvailable();

    private native void nativeCancelUpdateExecute(OnReceived<Void> onReceived, OnRemoteError onRemoteError);

    private native Void nativeCancelUpdateExecuteSync();

    /**
     * Reboots the camera into upgrade mode.
     */
    public final Command<Void> rebootIntoUpgradeMode() {
        // Both reboot commands share one native trio and differ only in the upgradeMode flag: true
        // here, false in rebootIntoOperationalMode().
        return new Command<Void>() {
            @Override
            public boolean isAvailable() {
                // The same availability native serves both reboot commands, so isAvailable cannot
                // tell the two modes apart.
                return nativeRebootDeviceIntoModeIsAvailable();
            }

            @Override
            public void execute(OnReceived<Void> onReceived, OnRemoteError onRemoteError) {
                nativeRebootDeviceIntoModeExecute(onReceived, onRemoteError, true);
            }

            @Override
            public Void executeSync() {
                return nativeRebootDeviceIntoModeExecuteSync(true);
            }
        };
    }

    /**
     * Reboots the camera into normal operational mode.
     */
    public final Command<Void> rebootIntoOperationalMode() {
        return new Command<Void>() {
            @Override
            public boolean isAvailable() {
                return nativeRebootDeviceIntoModeIsAvailable();
            }

            @Override
            public void execute(OnReceived<Void> onReceived, OnRemoteError onRemoteError) {
                // false selects operational mode on both the asynchronous and synchronous paths.
                nativeRebootDeviceIntoModeExecute(onReceived, onRemoteError, false);
            }

            @Override
            public Void executeSync() {
                return nativeRebootDeviceIntoModeExecuteSync(false);
            }
        };
    }

    private native boolean nativeRebootDeviceIntoModeIsAvailable();

    private native void nativeRebootDeviceIntoModeExecute(OnReceived<Void> onReceived, OnRemoteError onRemoteError, boolean upgradeMode);

    private native Void nativeRebootDeviceIntoModeExecuteSync(boolean upgradeMode);

}
