/*
 * Holds a USB driver, a work queue and a context, and turns each request into a UsbDriverTask
 * added to the queue. Access is tied to a connection id. getInstance gives every caller a new,
 * strictly increasing id and makes it the only current one. Every request and every queued task
 * checks its id, so a superseded caller gets INVALID_USB_REFERENCE (or OK for disconnect) instead
 * of reaching the driver. connect waits for its task's result. The other operations return the
 * queue's Future, or an already-finished ErrorFuture when the id check fails.
 */
package com.zentetor.thermalsdk.androidsdk.live.connectivity;

import android.content.Context;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.live.Identity;
import com.zentetor.thermalsdk.live.connectivity.VisualChannelListener;
import com.zentetor.thermalsdk.log.ThermalLog;
import com.zentetor.thermalsdk.utils.Pair;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Handles communication with the usb device to ensure connections are closed properly and commands are executed
 * in a sequential way
 */
class UsbHandler {

    private static final String TAG = "UsbHandler";
    /**
     * Shared instance, created lazily by getInstance under the class lock.
     */
    private static UsbHandler usbHandler;

    /**
     * Atomic, so tasks running off the caller's thread see the latest id without taking the
     * handler's lock. It stays zero until getInstance or setCurrentConnectionId assigns an id.
     */
    private AtomicLong currentConnectionId = new AtomicLong(0);
    private UsbConnectorQueue workQueue;
    private UsbDriverInterface usbDriver;
    private Context context;

    /**
     * Given to every task. It reads this handler's live fields, so an id or context change made
     * after queuing is seen when the task runs.
     */
    private UsbHandlerInformation usbHandlerInformation;

    /**
     * Builds a handler around a given driver and context without going through getInstance. No id
     * is assigned, so the current id stays 0 until setCurrentConnectionId is called.
     */
    UsbHandler(UsbDriverInterface usbDriver, Context context) {
        this.context = null;
        this.workQueue = new UsbConnectorQueue();
        // getUsbDriver returns the driver only for the current id. Any other id gets null, which
        // the tasks report as INVALID_PARAMETERS.
        this.usbHandlerInformation = new UsbHandlerInformation() {
            @Override
            public UsbDriverInterface getUsbDriver(long connectionId) {
                //A call was made from a thread that doesn't belong to a connection
                if (currentConnectionId.get() != connectionId) {
                    return null;
                }
                return UsbHandler.this.usbDriver;
            }

            @Override
            public long currentConnectionId() {
                return currentConnectionId.get();
            }

            @Override
            public Context getContext() {
                return UsbHandler.this.context;
            }
        };
        this.usbDriver = usbDriver;
        this.context = context;
    }

    //A private constructor is needed so we can't get more than one UsbHandler
    private UsbHandler() {
        this.workQueue = new UsbConnectorQueue();
        // The handler made here uses the driver from UsbDriver.getInstance. The context field
        // stays null until getInstance fills it in.
        this.usbDriver = UsbDriver.getInstance();
        this.usbHandlerInformation = new UsbHandlerInformation() {
            @Override
            public UsbDriverInterface getUsbDriver(long connectionId) {
                //A call was made from a thread that doesn't belong to a connection
                if (currentConnectionId.get() != connectionId) {
                    return null;
                }
                return UsbHandler.this.usbDriver;
            }

            @Override
            public long currentConnectionId() {
                return currentConnectionId.get();
            }

            @Override
            public Context getContext() {
                return context;
            }
        };
    }

    /**
     * Replaces the current id directly, so requests and tasks holding any other id become stale
     * from then on.
     */
    public void setCurrentConnectionId(long connectionId) {
        this.currentConnectionId.set(connectionId);
    }

    /**
     * Each call issues a new id and makes it current. Whoever called earlier loses access: their
     * queued tasks and later requests fail the id check.
     */
    public static synchronized Pair<UsbHandler, Long> getInstance(Context context) {
        if (usbHandler == null) {
            usbHandler = new UsbHandler();
        }
        usbHandler.currentConnectionId.set(getConnectionId());
        // Stores the application context rather than the one passed in, and overwrites the context
        // from any earlier call.
        usbHandler.context = context.getApplicationContext();
        // The id is returned so the caller can pass it to every later request on this handler.
        return new Pair<>(usbHandler, usbHandler.currentConnectionId.get());
    }

    /**
     * Blocks until the ConnectTask has run while holding this handler's lock, so other
     * synchronized methods wait until the connect finishes. The task's ErrorCode is returned as
     * is, and only an exception while waiting becomes GENERAL_IO_ERROR.
     */
    public synchronized ErrorCode connect(Identity usbDevice, InternalUsbTransportLayerCallback internalUsbTransportLayerCallback, long connectionId) {
        if (!isCurrentConnectionId(connectionId)) {
            ThermalLog.e(TAG, "connect(), verifyConnectionId failed for identity: " + usbDevice);
            return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_USB_REFERENCE);
        }

        Future<ErrorCode> future = workQueue.add(new UsbDriverTask.ConnectTask(usbHandlerInformation, usbDevice, internalUsbTransportLayerCallback, connectionId));
        try {
            return future.get();
        } catch (ExecutionException | InterruptedException e) {
            ThermalLog.e(TAG, "connect, caught an exception, exception:" + e);
        }
        return UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.GENERAL_IO_ERROR);
    }

    /**
     * A stale id returns an already-finished Future holding OK, which matches how DisconnectTask
     * treats a stale id.
     */
    public synchronized Future<ErrorCode> disconnect(long connectionId) {
        if (!isCurrentConnectionId(connectionId)) {
            return ErrorFuture.make(UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.OK));
        }

        return workQueue.add(new UsbDriverTask.DisconnectTask(usbHandlerInformation, connectionId));
    }

    /**
     * The id is checked here on submit and again by the task when it runs, because the id can
     * change while the task waits in the queue.
     */
    public synchronized Future<ErrorCode> sendFileIOdata(byte[] data, long connectionId) {
        Future<ErrorCode> errorCodeFuture = verifyConnectionId(connectionId, "sendFileIOdata()");
        if (errorCodeFuture != null) {
            return errorCodeFuture;
        }
        return workQueue.add(new UsbDriverTask.SendFileIOTask(usbHandlerInformation, connectionId, data));
    }

    public synchronized Future<ErrorCode> sendConfigData(byte[] data, long connectionId) {
        Future<ErrorCode> errorCodeFuture = verifyConnectionId(connectionId, "sendConfigData()");
        if (errorCodeFuture != null) {
            return errorCodeFuture;
        }
        return workQueue.add(new UsbDriverTask.SendConfigDataTask(usbHandlerInformation, connectionId, data));
    }

    /**
     * startFrame and stopFrame differ only in the message type given to SendFrameTask, which picks
     * the driver call from it.
     */
    public synchronized Future<ErrorCode> startFrame(long connectionId) {
        Future<ErrorCode> errorCodeFuture = verifyConnectionId(connectionId, "startFrame()");
        if (errorCodeFuture != null) {
            return errorCodeFuture;
        }
        return workQueue.add(new UsbDriverTask.SendFrameTask(usbHandlerInformation, UsbConnectorQueue.MessageType.START_FRAME, connectionId));
    }

    public synchronized Future<ErrorCode> stopFrame(long connectionId) {
        Future<ErrorCode> errorCodeFuture = verifyConnectionId(connectionId, "stopFrame()");
        if (errorCodeFuture != null) {
            return errorCodeFuture;
        }
        return workQueue.add(new UsbDriverTask.SendFrameTask(usbHandlerInformation, UsbConnectorQueue.MessageType.STOP_FRAME, connectionId));
    }

    /**
     * Queues a disconnect for the current id and returns without waiting. The Future returned by
     * disconnect is not kept.
     */
    public synchronized void close(long connectionId) {
        if (!isCurrentConnectionId(connectionId)) {
            return;
        }

        disconnect(connectionId);
    }

    /**
     * Not guarded by a connection id: any holder of the handler can ask the driver for a device's
     * status by name.
     */
    public synchronized UsbDriverInterface.UsbConnectionStatus getStatus(String usbDeviceName) {
        return usbDriver.getStatus(usbDeviceName);
    }

    public synchronized boolean isCurrentConnectionId(long connectionId) {
        return currentConnectionId.get() == connectionId;
    }

    public synchronized ErrorCode setExternalVisualDataReadListener(VisualChannelListener externalUsbReadListener, long connectionId) {
        throw new RuntimeException("setExternalVisualDataReadListener is not implimented");
    }

    /**
     * Returns null when the id is current, meaning the caller should go on. Otherwise it logs and
     * returns a finished Future with INVALID_USB_REFERENCE for the caller to hand back.
     */
    private Future<ErrorCode> verifyConnectionId(long connectionIdToVerify, String callerInformation) {
        if (!isCurrentConnectionId(connectionIdToVerify)) {
            ThermalLog.w(TAG, callerInformation + ", connection id was not current " + connectionIdToVerify);
            return ErrorFuture.make(UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_USB_REFERENCE));
        }

        return null;
    }

    // Last id handed out; only read and written under the class lock held by getInstance.
    private static long lastConnectionId = 0;

    /**
     * Takes the larger of the previous id plus one and the current time in milliseconds, so ids
     * only go up even when the clock stalls or moves back. With a previous id of 1000 and a clock
     * of 1000, the result is 1001. With a clock of 5000, it is 5000.
     */
    private static long getConnectionId() {
        //maybe should be figured out in a different way to be extra safe
        lastConnectionId = Math.max(lastConnectionId + 1, System.currentTimeMillis());
        return lastConnectionId;
    }

    /**
     * A Future that is finished from the start and holds a fixed ErrorCode. Its future field is
     * only ever set to null here, so every method takes the fallback path.
     */
    private static class ErrorFuture implements Future<ErrorCode> {
        private final ErrorCode errorCode;
        private final Future<Pair<ErrorCode, UsbDriver>> future;

        ErrorFuture(ErrorCode errorCode) {
            this.errorCode = errorCode;
            this.future = null;
        }

        /**
         * Makes a new Future object with the specified ErrorCode
         *
         * @param errorCode - the ErrorCode to be wrapped
         * @return Future
         */
        public static Future<ErrorCode> make(ErrorCode errorCode) {
            return new ErrorFuture(errorCode);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            if (future != null) {
                return future.cancel(mayInterruptIfRunning);
            }
            return false;
        }

        @Override
        public boolean isCancelled() {
            if (future != null) {
                return future.isCancelled();
            }
            return false;
        }

        @Override
        public boolean isDone() {
            if (future != null) {
                return future.isDone();
            }
            return true;
        }

        @Override
        public ErrorCode get() throws ExecutionException, InterruptedException {
            if (future != null) {
                return future.get().first;
            }
            // Returns the stored code without blocking.
            return errorCode;
        }

        @Override
        public ErrorCode get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
            if (future != null) {
                return future.get(timeout, unit).first;
            }
            // The timeout is not used on this path, and the stored code is returned at once.
            return errorCode;
        }
    }

    /**
     * The view of handler state given to tasks: the current id, the driver for an id, and the
     * context.
     */
    interface UsbHandlerInformation {
        UsbDriverInterface getUsbDriver(long currentConnectionId);

        long currentConnectionId();

        Context getContext();
    }
}
