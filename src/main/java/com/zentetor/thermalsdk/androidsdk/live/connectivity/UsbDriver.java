/*
 * Drives a USB link to a device through Android's USB host API. connect claims every interface
 * that has endpoints, binds three inbound endpoints to UsbRequests and records two outbound ones,
 * and fails unless all five are found. A shared atomic status drives the state machine: NOT_INIT,
 * INITIALIZING, INITIALIZED, DATA_CONNECTING, DATA_CONNECTED, then DATA_DISCONNECTING and
 * DATA_DISCONNECTED on teardown, with BAD_STATE on I/O failure; most calls check it first. While
 * connected, a background thread waits on completed reads, hands each buffer to the transport
 * callback tagged by protocol and re-queues it. Frame and file streams are switched by a control
 * transfer plus a flag; the config request doubles as the lock between the polling thread and
 * those toggles.
 */
package com.zentetor.thermalsdk.androidsdk.live.connectivity;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.log.ThermalLog;

import java.io.Closeable;
import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Connects to an attached FLIR camera over USB.
 */
class UsbDriver implements Closeable, UsbDriverInterface {
    /**
     * Count of endpoints verifyEndPoints requires: three inbound (config, file I/O, frame) and two
     * outbound (config, file I/O); also used as the initial capacity of the claimed-interfaces
     * list.
     */
    public static final int NUMBER_OF_USB_IF_EP = 5;
    /**
     * These IDs are matched against UsbEndpoint.getEndpointNumber(), which carries no direction
     * bit, so mapInterfaceEndpoint checks direction separately before matching.
     */
    static final int CONFIG_READ_ENDPOINT_ID = 1;
    static final int FRAME_READ_ENDPOINT_ID = 5;
    static final int FILEIO_READ_ENDPOINT_ID = 3;
    static final int CONFIG_WRITE_ENDPOINT_ID = 2;
    static final int FILEIO_WRITE_ENDPOINT_ID = 4;
    private static final int SET_INTERFACE = 0x0B;
    /**
     * Milliseconds given to controlTransfer when a stream is toggled.
     */
    private static final int CTRL_TRANSFER_TIMEOUT = 200;
    /**
     * Applies to each bulkTransfer call, so a message sent in several chunks can take longer in
     * total.
     */
    public static final int BULK_TRANSFER_TIMEOUT_MS = 500; // 0.5s
    /**
     * Each read buffer size is also the length passed to UsbRequest.queue, so one completed read
     * yields at most this many bytes for its endpoint.
     */
    private final int CONFIG_BUFFER_SIZE = 4 * 1024;
    private final int FRAME_BUFFER_SIZE = 128 * 1024;
    private final int FILE_BUFFER_SIZE = 1024 * 1024;
    private static final String TAG = "UsbDriver";
    /**
     * Each buffer belongs to one inbound request: it is cleared before every queue and read with
     * getData only after requestWait returns that request.
     */
    private FLIRByteBuffer configBuffer = FLIRByteBuffer.allocate(CONFIG_BUFFER_SIZE);
    private FLIRByteBuffer frameBuffer = FLIRByteBuffer.allocate(FRAME_BUFFER_SIZE);
    private FLIRByteBuffer fileBuffer = FLIRByteBuffer.allocate(FILE_BUFFER_SIZE);

    /**
     * Holds only the interfaces claimInterface actually claimed, so releaseInterface releases
     * exactly those.
     */
    private ArrayList<UsbInterface> claimedInterfacesEndpoints = new ArrayList<UsbInterface>(NUMBER_OF_USB_IF_EP);
    /**
     * These default requests are bound to endpoints by initialize in mapInterfaceEndpoint, or
     * replaced wholesale through setupUsb.
     */
    private UsbRequest frameReadRequest = new UsbRequest();
    private UsbRequest fileioReadRequest = new UsbRequest();

    /**
     * Besides reading config data, this object is the monitor that keeps buffer clear-and-queue
     * pairs apart across the polling thread, toggleCommunication and pause.
     */
    private UsbRequest configReadRequest = new UsbRequest();
    /**
     * Volatile because toggleCommunication writes these on the caller's thread while pollEndpoints
     * reads them on the polling thread to decide whether a finished frame or file read is queued
     * again.
     */
    private volatile boolean expectFrameData = false;
    private volatile boolean expectFileData = false;

    private InternalUsbTransportLayerCallback internalUsbTransportLayerCallback;
    private Thread pollingEndPointThread;
    private UsbEndpoint configWriteEndpoint; // sending commands
    private UsbEndpoint fileioWriteEndpoint = null; // sending file io
    /**
     * Driver state read by every guard and by the polling loop's exit check; atomic so changes
     * made on one thread are seen on the other.
     */
    private AtomicReference<UsbConnectionStatus> currentUsbConnectionStatus = new AtomicReference<>(UsbConnectionStatus.NOT_INIT);

    /**
     * Created lazily by getInstance on first use.
     */
    static UsbDriver usbDriver;
    private FLIRUsbDeviceConnection connection;

    /**
     * Leaves status at NOT_INIT, the only state connect accepts for a fresh connection.
     */
    UsbDriver() {
    }

    /**
     * Returns the same object on every call after the first.
     */
    static UsbDriver getInstance() {
        if (usbDriver == null) {
            usbDriver = new UsbDriver();
        }
        return usbDriver;
    }

    /**
     * Moves status straight from NOT_INIT to INITIALIZED without claiming interfaces or mapping
     * endpoints, so the send calls find null write endpoints unless setupUsb supplies them. The
     * check on NOT_INIT only logs on mismatch; the status is set either way.
     */
    UsbDriver(FLIRUsbDeviceConnection connection,
              InternalUsbTransportLayerCallback internalUsbTransportLayerCallback) {
        verifyConnectionStatus(UsbConnectionStatus.NOT_INIT, "during construction");
        setUsbConnectionStatus(UsbConnectionStatus.INITIALIZING);
        setUsbConnectionStatus(UsbConnectionStatus.INITIALIZED);
        this.internalUsbTransportLayerCallback = internalUsbTransportLayerCallback;
        this.connection = connection;
    }

    /**
     * Decodes a fixed hex string into raw command bytes through ConnectionUtil.hex2Byte.
     */
    static byte[] getInitCmd() {
        return ConnectionUtil.hex2Byte("CC010000010000003E0000003203AB33");
    }

    /**
     * Returns null when the USB service is missing or openDevice fails; both cases are logged, so
     * callers must check the result before using it.
     */
    @Override
    public UsbDeviceConnection openConnection(Context context, UsbDevice usbDevice) {
        ThermalLog.w(TAG, "openConnection usbDevice: " + usbDevice);
        UsbDeviceConnection usbDeviceConnection = null;
        UsbManager usbManager = getUsbManger(context);
        if (usbManager == null) { //already logged inside the call
            ThermalLog.e(TAG, "openConnection(), can't get Android usb service");
        } else {
            usbDeviceConnection = usbManager.openDevice(usbDevice);
            if (usbDeviceConnection == null) {
                ThermalLog.e(TAG, "openConnection(), can't open device:" + usbDevice);
            }
        }
        return usbDeviceConnection;
    }

    /**
     * Looks up the system USB service, logging and returning null when it is unavailable.
     */
    private static UsbManager getUsbManger(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            ThermalLog.e(TAG, "getUsbManger(), can not get Android usb service");
        }
        return usbManager;
    }

    /**
     * Injects requests and write endpoints directly, bypassing endpoint discovery; status is not
     * touched and the requests are not initialized here.
     */
    void setupUsb(UsbRequest frameReadRequest, UsbRequest fileioReadRequest,
                  UsbRequest configReadRequest, UsbEndpoint configWriteEndpoint,
                  UsbEndpoint fileioWriteEndpoint){
        this.frameReadRequest = frameReadRequest;
        this.fileioReadRequest = fileioReadRequest;
        this.configReadRequest = configReadRequest;
        this.configWriteEndpoint = configWriteEndpoint;
        this.fileioWriteEndpoint = fileioWriteEndpoint;

    }

    /**
     * Allowed only from NOT_INIT. If claiming or endpoint checks fail, status stays INITIALIZING,
     * which close() treats as a state whose interfaces and requests must be released.
     */
    private ErrorCode init(UsbDevice usbDevice) {
        ErrorCode errorCode = verifyConnectionStatus(UsbConnectionStatus.NOT_INIT,
                "init(), unable to init, current state:" + currentUsbConnectionStatus);
        if (isNotOk(errorCode)) { // if the driver is on the wrong state, we can't initialize
            ThermalLog.e(TAG, "init(), can't initialize when current status is:"
                    + currentUsbConnectionStatus);
        } else {
            setUsbConnectionStatus(UsbConnectionStatus.INITIALIZING);
            // Uses this.connection for claiming and request initialization, which is why connect
            // stores the connection just before calling init.
            errorCode = initInterfaceEndpoints(usbDevice); // init claim interfaces located on device
            if (isNotOk(errorCode)) {
                ThermalLog.e(TAG, "init(), unable to initInterfaceEndpoints, errorCode:"
                        + errorCode);
            } else {
                setUsbConnectionStatus(UsbConnectionStatus.INITIALIZED);
                errorCode = getReturnCodeOk();
            }
        }
        return errorCode;
    }

    /**
     * Order matters: the connection is stored before init because claiming uses it; both streams
     * are stopped before file I/O starts so the device begins from a known state; DATA_CONNECTED
     * is set before the polling thread starts because its loop runs only in that state. Every
     * failure after storing the connection calls close() to release what was acquired. Frames are
     * not started here; startFrames does that.
     */
    @Override
    public ErrorCode connect(UsbDevice usbDevice, FLIRUsbDeviceConnection connection,
                             InternalUsbTransportLayerCallback internalUsbTransportLayerCallback
    ) {
        ThermalLog.w(TAG, "connect device: " + usbDevice);
        // The callback is stored even when the parameters turn out invalid, replacing any earlier
        // one.
        this.internalUsbTransportLayerCallback = internalUsbTransportLayerCallback;
        ErrorCode errorCode;
        if (usbDevice == null || connection == null) {
            errorCode = UsbConnectorErrorCategory
                    .createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_PARAMETERS);
            ThermalLog.e(TAG, "connect(), invalid parameter, exiting, usb device was null:"
                    + (usbDevice == null) + " usb connection was null:" + (connection == null));
        } else {
            // A repeat connect while connected returns OK and ignores the new device and
            // connection.
            if (currentUsbConnectionStatus.get() == UsbConnectionStatus.DATA_CONNECTED) {
                errorCode = getReturnCodeOk(); // already connected
            } else {
                errorCode = verifyConnectionStatus(UsbConnectionStatus.NOT_INIT,
                        "invalid status before connect()");
                if (isNotOk(errorCode)) {
                    ThermalLog.e(TAG, "connect(), can't create a connection, current state is wrong:"
                            + currentUsbConnectionStatus);
                } else {
                    this.connection = connection;
                    errorCode = init(usbDevice);
                    if (isNotOk(errorCode)) {
                        ThermalLog
                            .e(TAG, "connect(), unable to initialize usb interfaces, errorCode:"
                                    + errorCode);
                        // close() from INITIALIZING releases any interfaces already claimed and
                        // closes the requests and connection.
                        close();
                    } else {
                        errorCode = verifyConnectionStatus(UsbConnectionStatus.INITIALIZED, "invalid status before connect()"); // after init()
                        if (isNotOk(errorCode)) {
                            close();
                        } else {
                            // DATA_CONNECTING makes close() run pause() if one of the following
                            // steps fails.
                            setUsbConnectionStatus(UsbConnectionStatus.DATA_CONNECTING);
                            // A failed toggle sets BAD_STATE inside toggleCommunication, and
                            // close() then pauses from that state before releasing.
                            errorCode = stopCommunication(ProtocolType.FILE_IO);
                            if (isNotOk(errorCode)) {
                                ThermalLog.e(TAG, "connect(), stopped FILE_IO communication, "
                                        + "error code:" + errorCode);
                                close();
                            } else { // FILE io was stopped, attempt to stop the FRAME
                                errorCode = stopCommunication(ProtocolType.FRAME);
                                if (isNotOk(errorCode)) {
                                    ThermalLog
                                            .e(TAG, "connect(), stopped FRAME communication, "
                                                    + "error code:" + errorCode);
                                    close();
                                } else {
                                    errorCode = startCommunication(ProtocolType.FILE_IO);
                                    if (isNotOk(errorCode)) {
                                        ThermalLog.e(TAG, "connect(), start FILE IO failed, error"
                                                + " code:" + errorCode);
                                        close();
                                    } else {
                                        setUsbConnectionStatus(UsbConnectionStatus.DATA_CONNECTED);
                                        // Started only after DATA_CONNECTED is set, since
                                        // pollEndpoints exits at once in any other state.
                                        startPollEndpoints();
                                        // Rechecked because the polling thread may already have
                                        // moved status to BAD_STATE.
                                        errorCode = verifyConnectionStatus(UsbConnectionStatus.DATA_CONNECTED, "invalid status after connect()"); // after start
                                        if (isNotOk(errorCode)) {
                                            close();
                                        } else {
                                            errorCode = UsbConnectorErrorCategory.createErrorCode(UsbConnectorErrorCategory.Errc.OK);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return errorCode;
    }

    /**
     * Teardown in two stages within one call: from any data state pause() stops streams and leaves
     * DATA_DISCONNECTED, which then satisfies the second check so interfaces, requests and the
     * connection are released. From NOT_INIT nothing happens; from DATA_DISCONNECTING neither
     * branch runs and only the final check logs.
     */
    @Override
    public void close() {
        if (isConnectionStatus(UsbConnectionStatus.DATA_CONNECTED)
                || isConnectionStatus(UsbConnectionStatus.DATA_CONNECTING)
                || isConnectionStatus(UsbConnectionStatus.BAD_STATE)) {
            pause();
        }
        if (isConnectionStatus(UsbConnectionStatus.INITIALIZING)
                || isConnectionStatus(UsbConnectionStatus.INITIALIZED)
                || isConnectionStatus(UsbConnectionStatus.DATA_DISCONNECTED)) {
            releaseInterface();
            // Requests are closed after the interfaces are released and before the connection
            // itself is closed.
            configReadRequest.close();
            fileioReadRequest.close();
            frameReadRequest.close();
            connection.close();
            // Cleared so that a later connect must supply a fresh connection.
            connection = null; // nullify connection ref
            setUsbConnectionStatus(UsbConnectionStatus.NOT_INIT);
        }
        // Only logs; close never reports failure to its caller.
        ErrorCode errorCode =
            verifyConnectionStatus(UsbConnectionStatus.NOT_INIT,
                    "invalid connection state during close()");
        if (isNotOk(errorCode)) {
            ThermalLog.e(TAG, "<< close(), invalid state after close()");
        }
    }

    /**
     * Allowed only in DATA_CONNECTED. Sets expectFrameData, queues the first frame read and sends
     * the enable control transfer; after that the polling thread keeps re-queuing frame reads.
     */
    @Override
    public ErrorCode startFrames() {
        ErrorCode errorCode = verifyConnectionStatus(UsbConnectionStatus.DATA_CONNECTED,
                "can't start frames in current connection state");
        if (isNotOk(errorCode)) {
            // Can't start frames in this state.
        } else {
            errorCode = startCommunication(ProtocolType.FRAME);
        }
        return errorCode;
    }

    /**
     * Clears expectFrameData, so the next completed frame read is still delivered but not queued
     * again, then sends the disable control transfer.
     */
    @Override
    public ErrorCode stopFrames() {
        ErrorCode errorCode = verifyConnectionStatus(UsbConnectionStatus.DATA_CONNECTED,
                "can't stop frames in current connection state");
        if (isNotOk(errorCode)) {
            // Cant stop frames in this state.
        }  else {
            errorCode = stopCommunication(ProtocolType.FRAME);
        }
        return errorCode;
    }

    /**
     * Goes out on the config write endpoint. Returns INCORRECT_USB_STATE outside DATA_CONNECTED,
     * INVALID_PARAMETERS if no config endpoint was mapped, and CANT_SEND_DATA if a bulk transfer
     * fails.
     */
    @Override
    public ErrorCode sendConfigData(byte[] data) {
        ErrorCode errorCode = verifyConnectionStatus(UsbConnectionStatus.DATA_CONNECTED,
                " invalid connection state for sending config data");
        if (isNotOk(errorCode)) {
            //return immediately, can't send data in this state
        } else {
            errorCode = sendDataToDevice(data, ProtocolType.CONFIGURATION);
        }
        return errorCode;
    }

    /**
     * Same checks and errors as sendConfigData, but the data goes to the file I/O write endpoint.
     */
    @Override
    public ErrorCode sendFileioData(byte[] data) {
        ErrorCode errorCode = verifyConnectionStatus(UsbConnectionStatus.DATA_CONNECTED,
                " invalid connection state for sending file i/o data");
        if (isNotOk(errorCode)) {
            //can't send data in this state
        } else {
            errorCode = sendDataToDevice(data, ProtocolType.FILE_IO);
        }
        return errorCode;
    }

    @Override
    public UsbConnectionStatus getStatus(String reason) {
        return currentUsbConnectionStatus.get();
    }

    /**
     * Overwrites status with no transition check; any value other than DATA_CONNECTED makes the
     * polling loop stop after its current wait and makes the data calls fail their guard.
     */
    @Override
    public void setStatus(UsbConnectionStatus usbConnectionStatus) {
        currentUsbConnectionStatus.set(usbConnectionStatus);
    }

    private void setUsbConnectionStatus(UsbConnectionStatus usbConnectionStatus) {
        currentUsbConnectionStatus.set(usbConnectionStatus);
    }

    /**
     * Releases only what claimInterface recorded, then empties the list so a repeat call does
     * nothing.
     */
    private void releaseInterface() {
        for (UsbInterface usbInterface : claimedInterfacesEndpoints) {
            connection.releaseInterface(usbInterface);
        }
        claimedInterfacesEndpoints.clear();
    }

    /**
     * Claims each interface that has endpoints, sorts its endpoints into the checklist by number
     * and direction, then verifies the list. A claim failure returns at once; interfaces claimed
     * before it stay recorded so close() can release them. Keys are endpoint names, so a number
     * seen twice in one direction overwrites the earlier entry instead of adding one.
     */
    ErrorCode initInterfaceEndpoints(UsbDevice usbDevice) {
        int interfaceCount = usbDevice.getInterfaceCount();
        HashMap<String, Boolean> endPointCheckList = new HashMap<>(NUMBER_OF_USB_IF_EP);
        ErrorCode errorCode;
        for (int interfaceIndex = 0; interfaceIndex < interfaceCount; interfaceIndex++) {
            UsbInterface usbInterface = usbDevice.getInterface(interfaceIndex);
            // Interfaces without endpoints are neither claimed nor recorded.
            if (usbInterface.getEndpointCount() != 0) {
                errorCode = claimInterface(usbInterface);
                if (isNotOk(errorCode)) {
                    ThermalLog.e(TAG, "initInterfaceEndpoints(), unable to claim interface "
                            + usbInterface.getName() + " errorCode:" + errorCode);
                    return errorCode;
                }
                int endpointCount = usbInterface.getEndpointCount();
                for(int endpointIndex = 0; endpointIndex < endpointCount; endpointIndex++){
                    UsbEndpoint usbEndpoint = usbInterface.getEndpoint(endpointIndex);
                    mapInterfaceEndpoint(usbEndpoint, endPointCheckList);
                }
            }
        }
        errorCode = verifyEndPoints(endPointCheckList);
        if(isNotOk(errorCode)){
            ThermalLog.e(TAG, "initInterfaceEndpoints(), unable to verify "
                    + "verifyEndPoints with endpoints:" + endPointCheckList.toString());
        }else{
            errorCode = getReturnCodeOk();
        }
        return errorCode;
    }

    /**
     * isOk compares with equals against a newly built OK code, so any code not equal to OK counts
     * as a failure.
     */
    private static boolean isNotOk(ErrorCode errorCode) {
        return !isOk(errorCode);
    }

    private static boolean isOk(ErrorCode errorCode) {
        return getReturnCodeOk().equals(errorCode);
    }

    private static ErrorCode getReturnCodeOk() {
        return UsbConnectorErrorCategory
                .createErrorCode(UsbConnectorErrorCategory.Errc.OK);
    }

    private boolean isConnectionStatus(UsbConnectionStatus status) {
        return (currentUsbConnectionStatus.get().hashCode() == status.hashCode());
    }

    /**
     * Checks in order: empty map, a size other than five, then any false entry; each case yields
     * UNABLE_TO_CLAIM_INTERFACE. A device exposing only the two config endpoints gives size 2 and
     * fails the second check; five entries with a failed frame-read initialize fail the third.
     */
    ErrorCode verifyEndPoints(HashMap<String, Boolean> endPointCheckList) {
        ErrorCode errorCode;
        if(endPointCheckList.values().isEmpty()){
            errorCode = UsbConnectorErrorCategory
                    .createErrorCode(UsbConnectorErrorCategory.Errc.UNABLE_TO_CLAIM_INTERFACE);
            ThermalLog.e(TAG, "verifyEndPoints(), didn't find any endpoints");
        }else if(endPointCheckList.values().size() != NUMBER_OF_USB_IF_EP){
            errorCode = UsbConnectorErrorCategory
                    .createErrorCode(UsbConnectorErrorCategory.Errc.UNABLE_TO_CLAIM_INTERFACE);
            ThermalLog.e(TAG, "verifyEndPoints(), didn't find some expected endpoints,"
                    + "status of endpoints:" + endPointCheckList.toString());
        } else if (endPointCheckList.containsValue(Boolean.FALSE)) {
            errorCode = UsbConnectorErrorCategory
                    .createErrorCode(UsbConnectorErrorCategory.Errc.UNABLE_TO_CLAIM_INTERFACE);
            ThermalLog.e(TAG, "verifyEndPoints(), Unable to claim all expected USB interface"
                    + " endpoints: " + endPointCheckList.toString());

        }else {
            errorCode = getReturnCodeOk();
        }
        return errorCode;
    }

    /**
     * Inbound endpoints bind their matching UsbRequest with initialize and record whether it
     * succeeded; outbound endpoints are only stored for bulk transfers and always record true.
     * Unknown numbers are logged and left out of the map, so they do not count toward the size of
     * five.
     */
    private void mapInterfaceEndpoint(UsbEndpoint usbEndpoint, HashMap<String, Boolean> endPointCheckList) {
        //IN endpoints, info to the app
        UsbRequest currentEndpoint;
        String endpointName;
        if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            switch (usbEndpoint.getEndpointNumber()) {
                case CONFIG_READ_ENDPOINT_ID:
                    endpointName = "CONFIG_READ_ENDPOINT_ID";
                    currentEndpoint = configReadRequest;
                    // connection.get() must yield a UsbDeviceConnection, the type
                    // UsbRequest.initialize takes.
                    boolean isInitialized = currentEndpoint.initialize(connection.get(), usbEndpoint);
                    endPointCheckList.put(endpointName, isInitialized);
                    break;
                case FILEIO_READ_ENDPOINT_ID:  //read inbound File I/O data
                    endpointName = "FILEIO_READ_ENDPOINT_ID";
                    currentEndpoint = fileioReadRequest;
                    endPointCheckList.put(endpointName, currentEndpoint.initialize(connection.get(), usbEndpoint));
                    break;
                case FRAME_READ_ENDPOINT_ID:   //read inbound Frame data
                    endpointName = "FRAME_READ_ENDPOINT_ID";
                    currentEndpoint = frameReadRequest;
                    endPointCheckList.put(endpointName, currentEndpoint.initialize(connection.get(), usbEndpoint));
                    break;
                default:
                    ThermalLog.w(TAG, "Unknown USB_DIR_IN Endpoint on device! EndpointNumber:"
                            + usbEndpoint.getEndpointNumber());

            }
        } else {
            // OUT endpoints, from the app to the device
            switch (usbEndpoint.getEndpointNumber()) {
                case CONFIG_WRITE_ENDPOINT_ID:  //Sending commands
                    configWriteEndpoint = usbEndpoint;
                    endPointCheckList.put("CONFIG_WRITE_ENDPOINT_ID",true);
                    break;
                case FILEIO_WRITE_ENDPOINT_ID:  //Send outbound File I/O data
                    endPointCheckList.put("FILEIO_WRITE_ENDPOINT_ID",true);
                    fileioWriteEndpoint = usbEndpoint;
                    break;
                default:
                    ThermalLog.w(TAG, "Unknown USB_DIR_OUT Endpoint on device! EndpointNumber:"
                            + usbEndpoint.getEndpointNumber());
            }
        }
    }

    /**
     * Interfaces with no endpoints return OK without a claim; only successful claims are added to
     * the list that releaseInterface walks.
     */
    ErrorCode claimInterface(UsbInterface usbInterface) {
        ErrorCode errorCode;
        if (usbInterface.getEndpointCount() == 0) {
            errorCode = getReturnCodeOk();
        } else if (connection.claimInterface(usbInterface, false)) {
            claimedInterfacesEndpoints.add(usbInterface);
            errorCode = getReturnCodeOk();
        } else {
            ThermalLog.e(TAG, "claimInterface(), Unable to claim interface "
                    + usbInterface.getName() + ", close connection and try again.");
            errorCode = UsbConnectorErrorCategory
                    .createErrorCode(UsbConnectorErrorCategory.Errc.UNABLE_TO_CLAIM_INTERFACE);
        }
        return errorCode;
    }

    /**
     * Runs on the polling thread. It stops when status leaves DATA_CONNECTED, when requestWait
     * throws, or after more than 100 null results in a row. It queues the first config read
     * itself; toggleCommunication queues the first frame and file reads. Each completed buffer
     * goes to the callback, then the read is queued again: config always, frame and file only
     * while their expect flag is set.
     */
    void pollEndpoints(InternalUsbTransportLayerCallback internalUsbTransportLayerCallback) {
        boolean pollLoopActive = true;
        // Queued under the shared lock so this cannot interleave with a toggle or pause that is
        // clearing buffers or cancelling requests.
        synchronized (configReadRequest) {
            configBuffer.clear();
            configReadRequest.queue(configBuffer.get(), CONFIG_BUFFER_SIZE);
        }
        // Counts consecutive null results; any real completion resets it to zero.
        int errs = 0;

        while (isConnectionStatus(UsbConnectionStatus.DATA_CONNECTED) && pollLoopActive) {
            UsbRequest request = null;
            try {
                if (isConnectionStatus(UsbConnectionStatus.DATA_CONNECTED)) {
                    // requestWait blocks until any queued request on the connection completes. It
                    // is called outside the lock so toggles and pause are not held up while it
                    // waits.
                    request = connection.requestWait();
                }
            } catch (BufferOverflowException | IllegalArgumentException exception) {
                ThermalLog.e(TAG, "startPollEndpoints(), startPollEndpoints, "
                        + "requestWait got exceptions:" + exception);
                setUsbConnectionStatus(UsbConnectionStatus.BAD_STATE);
                internalUsbTransportLayerCallback
                        .onError(UsbConnectorErrorCategory
                                .createErrorCode(UsbConnectorErrorCategory
                                        .Errc.GENERAL_IO_ERROR));
                return;
            } catch (Exception ex) {
                ThermalLog.e(TAG, "startPollEndpoints(), startPollEndpoints, "
                        + "requestWait got General exceptions:" + ex);
                setUsbConnectionStatus(UsbConnectionStatus.BAD_STATE);
                internalUsbTransportLayerCallback
                        .onError(UsbConnectorErrorCategory
                                .createErrorCode(UsbConnectorErrorCategory
                                        .Errc.GENERAL_IO_ERROR));
                return;
            }
            synchronized (configReadRequest) {
                // Rechecked inside the lock because pause may have changed status while
                // requestWait was blocked; a completion arriving then is dropped.
                if (!isConnectionStatus(UsbConnectionStatus.DATA_CONNECTED)) {
                    // Polling thread exit condition.
                    pollLoopActive = false;
                } else if (request == configReadRequest) {
                    byte[] data = configBuffer.getData();
                    // An empty read is not delivered, but the request is still queued again.
                    if (data.length > 0) {
                        internalUsbTransportLayerCallback.onDataReceived(data,
                                ProtocolType.CONFIGURATION);
                    }
                    configBuffer.clear();
                    configReadRequest.queue(configBuffer.get(), CONFIG_BUFFER_SIZE);
                    errs = 0;
                } else if (request == frameReadRequest) {
                    byte[] data = frameBuffer.getData();
                    if (data.length > 0) {
                        internalUsbTransportLayerCallback.onDataReceived(data, ProtocolType.FRAME);
                    }
                    frameBuffer.clear();
                    // After stopFrames this flag is false, so the last frame read is delivered and
                    // the frame endpoint is then left with nothing queued.
                    if (expectFrameData) {
                        frameReadRequest.queue(frameBuffer.get(), FRAME_BUFFER_SIZE);
                    }
                    errs = 0;
                } else if (request == fileioReadRequest) {
                    byte[] data = fileBuffer.getData();
                    if (data.length > 0) {
                        internalUsbTransportLayerCallback.onDataReceived(data, ProtocolType.FILE_IO);
                    }
                    fileBuffer.clear();
                    if (expectFileData) {
                        fileioReadRequest.queue(fileBuffer.get(), FILE_BUFFER_SIZE);
                    }
                    errs = 0;
                } else if (request == null) {
                    ThermalLog.w(TAG, "startPollEndpoints(), null response from requestWait");
                    errs++;
                    if (errs > 100) {
                        setUsbConnectionStatus(UsbConnectionStatus.BAD_STATE);
                        internalUsbTransportLayerCallback
                                .onError(UsbConnectorErrorCategory.createErrorCode(
                                        UsbConnectorErrorCategory.Errc.INCORRECT_USB_STATE));
                        pollLoopActive = false;
                    }
                } else {
                    ThermalLog.w(TAG, "startPollEndpoints(), unknown response from requestWait" +
                            request);
                }
            }
        }
    }

    // starts polling the endpoints on a separate thread
    void startPollEndpoints() {
        // Waits at most one second for an earlier polling thread; the new thread is started
        // whether or not that one has ended.
        if (pollingEndPointThread != null) {
            try {
                pollingEndPointThread.join(1000);
            } catch (InterruptedException e) {
                ThermalLog.e(TAG, "startPollEndpoints was not null, joining failed" + e);
            }
        }
        pollingEndPointThread = new Thread(() -> pollEndpoints(internalUsbTransportLayerCallback));
        pollingEndPointThread.start();
    }

    /**
     * Loops bulkTransfer from the current offset until every byte is written, since one call can
     * write fewer than asked. For 10000 bytes with a first result of 8192, the next call sends the
     * remaining 1808 from offset 8192. A result of zero or below stops the loop and returns
     * CANT_SEND_DATA; bytes already sent stay sent.
     */
    private ErrorCode sendData(UsbEndpoint usbEndpoint, byte[] data, int length) {
        ErrorCode errorCode =
                verifyConnectionStatus(UsbConnectionStatus.DATA_CONNECTED,
                        "during sendData()");
        if (isNotOk(errorCode)) {
            return errorCode;
        }
        boolean ret = true;
        // Holding the connection lock, which toggleCommunication also takes, keeps control
        // transfers and other sends from landing between the chunks of one message.
        synchronized (connection) {
            int writtenSoFar = 0;
            while (writtenSoFar < length) {
                int result = connection.bulkTransfer(usbEndpoint, data, writtenSoFar,
                        length - writtenSoFar, BULK_TRANSFER_TIMEOUT_MS);
                if (result > 0) {
                    writtenSoFar += result;
                } else {
                    ThermalLog.e(TAG, "sendData(), Bulk Transfer Failed on Endpoint " + usbEndpoint.getEndpointNumber() + " offset:" + writtenSoFar + " lenght:" + length + " result:" + result + " data:" + ConnectionUtil.bytesToHex(data));
                    ret = false;
                    break;
                }
            }
        }
        if (ret) {
            errorCode = getReturnCodeOk();
        } else {
            errorCode = UsbConnectorErrorCategory
                    .createErrorCode(UsbConnectorErrorCategory.Errc.CANT_SEND_DATA);
        }
        return errorCode;
    }

    /**
     * Picks the write endpoint by protocol; FRAME and any other type reach the default branch and
     * leave it null, which yields INVALID_PARAMETERS.
     */
    private ErrorCode sendDataToDevice(byte[] data, ProtocolType protocolType) {
        UsbEndpoint usbEndpoint = null;
        switch (protocolType) {

            case CONFIGURATION:
                usbEndpoint = configWriteEndpoint;
                break;
            case FILE_IO:
                usbEndpoint = fileioWriteEndpoint;
                break;
            default:
                ThermalLog.e(TAG, "Attempted to send data on unsupported protocol!");
        }
        final ErrorCode errorCode;
        if (usbEndpoint == null) {
            errorCode = UsbConnectorErrorCategory
                    .createErrorCode(UsbConnectorErrorCategory.Errc.INVALID_PARAMETERS);
            ThermalLog.e(TAG, "sendDataToDevice(), destination endpoint is null,"
                    + " can't send data");
        } else {
            errorCode = sendData(usbEndpoint, data, data.length);
        }
        return errorCode;
    }

    /**
     * Acts only from DATA_CONNECTED, DATA_CONNECTING or BAD_STATE. DATA_DISCONNECTING makes the
     * polling loop exit at its next status check, and the join waits up to one second for that.
     * Then, under the shared lock, both streams are disabled and all three requests cancelled.
     * Ending in DATA_DISCONNECTED is what lets close() go on to release resources.
     */
    private void pause() {
        if (!isConnectionStatus(UsbConnectionStatus.DATA_CONNECTED)
                && !isConnectionStatus(UsbConnectionStatus.DATA_CONNECTING)
                && !isConnectionStatus(UsbConnectionStatus.BAD_STATE)) {
            return;
        }
        setUsbConnectionStatus(UsbConnectionStatus.DATA_DISCONNECTING);
        ErrorCode errorCode;
        try {
            if (pollingEndPointThread != null) {
                pollingEndPointThread.join(1000);
            }
        } catch (InterruptedException e) {
            ThermalLog.e(TAG, "pause(), unable to join pollingEndPointThread, exception: " + e);
        }

        // final clean up after shutdown
        synchronized (configReadRequest) {
            // A failed toggle sets BAD_STATE inside toggleCommunication, but the status is still
            // overwritten with DATA_DISCONNECTED at the end of pause.
            errorCode = toggleCommunication(ProtocolType.FRAME, false);
            if (isNotOk(errorCode)) {
                ThermalLog.e(TAG, "pause(), unable to turn off FRAME,error" + errorCode);
            }
            errorCode = toggleCommunication(ProtocolType.FILE_IO, false);
            if (isNotOk(errorCode)) {
                ThermalLog.e(TAG, "pause(), unable to turn off FRAME,error" + errorCode);
            }
            // Only the config buffer is cleared here; the frame and file buffers are cleared again
            // before their next queue in toggleCommunication.
            configReadRequest.cancel();
            configBuffer.clear();
            fileioReadRequest.cancel();
            frameReadRequest.cancel();
        }

        setUsbConnectionStatus(UsbConnectionStatus.DATA_DISCONNECTED);
    }

    private ErrorCode startCommunication(ProtocolType protocolType) {
        return toggleCommunication(protocolType, true);
    }

    private ErrorCode stopCommunication(ProtocolType protocolType) {
        return toggleCommunication(protocolType, false);
    }

    /**
     * Sets the protocol's expect flag and, on enable, clears its buffer and queues a read before
     * telling the device, so the read is already pending. It then sends the standard USB
     * SET_INTERFACE request with value 1 to enable or 0 to disable, addressed to interface index
     * inid: 2 for frame, 1 for file I/O. A negative result sets BAD_STATE and returns
     * GENERAL_IO_ERROR. CONFIGURATION and unknown types return OK with nothing sent.
     */
    private ErrorCode toggleCommunication(ProtocolType protocolType, boolean enable) {
        int result = -1;
        int inid = -1;
        switch (protocolType) {
            case CONFIGURATION:
                ThermalLog.w(TAG, "toggleCommunication(), Configuration Protocol cannot be started or stopped.");
                return getReturnCodeOk();
            case FRAME:
                // The flag is written before the control transfer, so on disable the polling
                // thread stops re-queuing even if the transfer then fails.
                expectFrameData = enable;
                inid = 2;
                synchronized (configReadRequest) {
                    if (expectFrameData) {
                        frameBuffer.clear();
                        frameReadRequest.queue(frameBuffer.get(), FRAME_BUFFER_SIZE);
                    }
                }
                break;
            case FILE_IO:
                expectFileData = enable;
                inid = 1;
                synchronized (configReadRequest) {
                    if (expectFileData) {
                        fileBuffer.clear();
                        fileioReadRequest.queue(fileBuffer.get(), FILE_BUFFER_SIZE);
                    }
                }
                break;
            default:
                ThermalLog.e(TAG, "toggleCommunication(), unknown Protocol cannot be started or "
                        + "stopped, protocolType:"
                        + protocolType);
                return getReturnCodeOk();

        }

        synchronized (connection) {
            result = connection.controlTransfer(0x01, SET_INTERFACE, enable ? 1 : 0, inid, null, 0, CTRL_TRANSFER_TIMEOUT);
        }
        if (result < 0) {
            ThermalLog.e(TAG, "toggleCommunication(), failed to send info to interfaceNr: "
                    + inid
                    + " protocolType:" + protocolType + "result" + result);
            setUsbConnectionStatus(UsbConnectionStatus.BAD_STATE);
            return UsbConnectorErrorCategory.createErrorCode(
                    UsbConnectorErrorCategory.Errc.GENERAL_IO_ERROR);
        } else {
            return getReturnCodeOk();
        }
    }

    /**
     * Compares by identity, logs expected and actual state plus the reason on mismatch, and never
     * changes the status itself.
     */
    private ErrorCode verifyConnectionStatus(UsbConnectionStatus expectedUsbConnectionStatus,
                                             String reason) {
        ErrorCode errorCode;
        if (currentUsbConnectionStatus.get() == expectedUsbConnectionStatus) {
            errorCode = getReturnCodeOk();
        } else {
            errorCode = UsbConnectorErrorCategory
                    .createErrorCode(UsbConnectorErrorCategory.Errc.INCORRECT_USB_STATE);
            ThermalLog.e(TAG, "verifyConnectionStatus(): unexpected usb state, expected:" +
                    expectedUsbConnectionStatus + " actual:" + currentUsbConnectionStatus + " " +
                    reason);
        }
        return errorCode;
    }

    /**
     * Maps endpoint numbers 1 to 5 to the same names mapInterfaceEndpoint uses as checklist keys;
     * any other number gives a label that includes the number.
     */
    private String getEpName(int endPointId) {
        String epName;
        switch (endPointId) {

            case 1:
                epName = "CONFIG_READ_ENDPOINT_ID";
                break;
            case 2:
                epName = "CONFIG_WRITE_ENDPOINT_ID";
                break;
            case 3:
                epName = "FILEIO_READ_ENDPOINT_ID";
                break;
            case 4:
                epName = "FILEIO_WRITE_ENDPOINT_ID";
                break;
            case 5:
                epName = "FRAME_READ_ENDPOINT_ID";
                break;
            default:
                epName = "unknown Endpoint id:" + endPointId;
        }
        return epName;
    }
}
