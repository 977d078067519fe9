/*
 * Wraps each USB driver operation (connect, disconnect, sending config or file IO data, starting
 * or stopping frames) as a Callable that returns an ErrorCode, to be queued by UsbHandler on its
 * UsbConnectorQueue. Every task captures the connection id that was current when it was built.
 * When it runs, it checks that id again against UsbHandlerInformation and fetches the driver
 * through the same interface, so work queued by a caller whose id has since been replaced never
 * reaches the driver. Failures found by the tasks' own checks come back as ErrorCode values from
 * UsbConnectorErrorCategory, not as exceptions.
 */
package com.zentetor.thermalsdk.androidsdk.live.connectivity;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.live.Identity;
import com.zentetor.thermalsdk.log.ThermalLog;

import java.util.concurrent.Callable;

/**
 * The task to run on the UsbDriver worker thread
 */
abstract class UsbDriverTask implements Callable<ErrorCode> {
    private static final String TAG = "UsbDriverTask";

    /**
     * Shared view of the handler's state: the tasks read the live connection id, driver and
     * context from it when they run, not when they are built.
     */
    protected final UsbHandler.UsbHandlerInformation usbHandlerInformation;
    protected final UsbConnectorQueue.MessageType type;
    /**
     * The id that was current when the task was created. It is compared with the live id each time
     * the task runs.
     */
    protected final long connectionId;

    UsbDriverTask(UsbHandler.UsbHandlerInformation usbHandlerInformation, UsbConnectorQueue.MessageType type, long connectionId) {
        this.usbHandlerInformation = usbHandlerInformation;
        this.type = type;
        this.connectionId = connectionId;
    }

    /**
     * True only while no newer id has been set on the handler. UsbHandler.getInstance assigns a
     * new id on every call, which makes this false for tasks created under the old id.
     */
    protected boolean isCurrentConnectionId() {
        return usbHandlerInformation.currentConnectionId() == connectionId;
    }

    static class DisconnectTask extends UsbDriverTask {
        DisconnectTask(UsbHandler.UsbHandlerInformation usbHandlerInformation, long connectionId) {
            super(usbHandlerInformation, UsbConnectorQueue.MessageType.DISCONNECT, connectionId);
        }

        @Override
        public ErrorCode call() throws Exception {
            // Locks on this task object, so it serializes calls on the same task instance only,
            // not calls across different tasks.
            synchronized (this) {
                // A stale id means another caller now holds the handler, so disconnect has nothing
                // to do and reports OK. The other tasks report INVALID_USB_REFERENCE in this case.
                if (!isCurrentConnectionId()) {
                    return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.OK);
                }

                // getUsbDriver applies its own id check, so null here can also mean the id was
                // replaced between the check above and this call.
                UsbDriverInterface usbDriver = usbHandlerInformation.getUsbDriver(connectionId);
                if (usbDriver == null) {
                    ThermalLog.w(TAG, "disconnect unable to get usbdriver for connection id:" + connectionId);
                    return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_PARAMETERS);
                }

                // The result is OK whatever close does, unless close throws.
                usbDriver.close();
                return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.OK);
            }
        }
    }

    /**
     * Opens the device that matches the identity and hands the open connection to the driver. Each
     * step needs what the step before produced, and the first failure returns its own error code
     * without going further.
     */
    static class ConnectTask extends UsbDriverTask {
        private final Identity identity;
        private final InternalUsbTransportLayerCallback internalUsbTransportLayerCallback;

        public ConnectTask(UsbHandler.UsbHandlerInformation usbHandlerInformation, Identity identity,
                           InternalUsbTransportLayerCallback internalUsbTransportLayerCallback, long connectionId) {
            super(usbHandlerInformation, UsbConnectorQueue.MessageType.CONNECT, connectionId);
            this.identity = identity;
            this.internalUsbTransportLayerCallback = internalUsbTransportLayerCallback;
        }

        @Override
        public ErrorCode call() {
            synchronized (this) {
                if (!isCurrentConnectionId()) {
                    ThermalLog.w(TAG, "connect(), not the current connection id:" + connectionId);
                    return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_USB_REFERENCE);
                }
                UsbDriverInterface usbDriver = usbHandlerInformation.getUsbDriver(connectionId);
                if (usbDriver == null) {
                    ThermalLog.e(TAG, "connect(), unable to get usbdriver for connection id:" + connectionId);
                    return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_PARAMETERS);
                }
                // The context comes from the handler's field, which getInstance sets from the
                // application context. The device lookup and the permission check below both need
                // it.
                Context context = usbHandlerInformation.getContext();
                if (context == null) {
                    ThermalLog.e(TAG, "connect(), context is not current:" + connectionId);
                    return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_PARAMETERS);
                }

                UsbDevice usbDevice = ConnectionUtil.findDevice(identity, context);
                if (usbDevice == null) {
                    ThermalLog.e(TAG, "connect(), unable to connect, can't find a UsbDevice for identity:" + identity);
                    return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_PARAMETERS);
                }

                // Permission is checked after the device is found and before it is opened, so a
                // missing grant is reported as USB_PERMISSIONS_NOT_GRANTED_FOR_DEVICE rather than
                // as a failed open.
                if (!ConnectionUtil.hasFlirOnePermission(identity, context)) {
                    ThermalLog.e(TAG, "connect(), no permissions");
                    return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.USB_PERMISSIONS_NOT_GRANTED_FOR_DEVICE);
                }

                UsbDeviceConnection connection = usbDriver.openConnection(context, usbDevice);
                if (connection == null) {
                    ThermalLog.e(TAG, "connect(), unable to open usb device");
                    return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.CANT_OPEN_USB_DEVICE);
                }
                // The raw connection is wrapped before it reaches the driver, and the callback is
                // passed through unchanged. The driver's own ErrorCode becomes the task's result.
                return usbDriver.connect(usbDevice, new FLIRUsbDeviceConnection(connection), internalUsbTransportLayerCallback);
            }
        }
    }

    /**
     * Passes the byte array to the driver's sendConfigData. The field holds the caller's array by
     * reference, so the contents at run time are what gets sent.
     */
    static class SendConfigDataTask extends UsbDriverTask {
        private final byte[] data;

        public SendConfigDataTask(UsbHandler.UsbHandlerInformation usbHandlerInformation, long connectionId, byte[] data) {
            super(usbHandlerInformation, UsbConnectorQueue.MessageType.SEND_CONFIG_DATA, connectionId);
            this.data = data;
        }

        @Override
        public ErrorCode call() throws Exception {
            synchronized (this) {
                if (!isCurrentConnectionId()) {
                    return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_USB_REFERENCE);
                }

                UsbDriverInterface usbDriver = usbHandlerInformation.getUsbDriver(connectionId);
                if (usbDriver == null) {
                    ThermalLog.w(TAG, "send config data, unable to get usbdriver for connection id:" + connectionId);
                    return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_PARAMETERS);
                }

                return usbDriver.sendConfigData(data);
            }
        }
    }

    /**
     * Same flow as SendConfigDataTask, but the bytes go to sendFileioData and a missing driver is
     * logged as an error rather than a warning.
     */
    static class SendFileIOTask extends UsbDriverTask {
        private final byte[] data;

        public SendFileIOTask(UsbHandler.UsbHandlerInformation usbHandlerInformation, long connectionId, byte[] data) {
            super(usbHandlerInformation, UsbConnectorQueue.MessageType.SEND_FILE_IO, connectionId);

            this.data = data;
        }

        @Override
        public ErrorCode call() throws Exception {
            synchronized (this) {
                if (!isCurrentConnectionId()) {
                    return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_USB_REFERENCE);
                }

                UsbDriverInterface usbDriver = usbHandlerInformation.getUsbDriver(connectionId);
                if (usbDriver == null) {
                    ThermalLog.e(TAG, "send file IO, unable to get usbdriver for connection id:" + connectionId);
                    return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_PARAMETERS);
                }

                return usbDriver.sendFileioData(data);
            }
        }
    }

    /**
     * One class serves both starting and stopping the frame stream, and the message type picks
     * which one.
     */
    static class SendFrameTask extends UsbDriverTask {
        private final String function;

        public SendFrameTask(UsbHandler.UsbHandlerInformation usbHandlerInformation, UsbConnectorQueue.MessageType type, long connectionId) {
            super(usbHandlerInformation, type, connectionId);
            // Any type other than START_FRAME or STOP_FRAME is rejected at construction, so a bad
            // type fails where the task is created rather than when it runs.
            boolean isStartFrame = type.equals(UsbConnectorQueue.MessageType.START_FRAME);
            boolean isStopFrame = type.equals(UsbConnectorQueue.MessageType.STOP_FRAME);
            if (!isStartFrame && !isStopFrame) {
                throw new IllegalArgumentException("invalid message type found for start/stop frame, " + type);
            }

            // The name is used only to prefix log messages.
            function = isStartFrame ? "startFrame" : "stopFrame";
        }

        @Override
        public ErrorCode call() throws Exception {
            synchronized (this) {
                if (!isCurrentConnectionId()) {
                    return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_USB_REFERENCE);
                }

                UsbDriverInterface usbDriver = usbHandlerInformation.getUsbDriver(connectionId);
                if (usbDriver == null) {
                    ThermalLog.e(TAG, function + ", unable to get usbdriver for connection id:" + connectionId);
                    return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_PARAMETERS);
                }

                ErrorCode errorCode = null;
                // The constructor admits only the two frame types, so one of these cases sets
                // errorCode. The default branch would leave it null.
                switch (type) {
                    case STOP_FRAME:
                        errorCode = usbDriver.stopFrames();
                        break;
                    case START_FRAME:
                        errorCode = usbDriver.startFrames();
                        break;
                    default:
                        ThermalLog.e(TAG, function + "invalid type:" + type);
                }

                return errorCode;
            }
        }
    }
}
