/*
 * Keeps one SignalR hub connection for the device and carries messages both ways. initConnection
 * builds the connection and registers handlers through initHubMessages and PartnerIntegrator.
 * startConnection then blocks until the connection is up, updates the indicator and announces the
 * device with SendReferrer. Each incoming hub message is turned into an EventBus event for
 * subscribers elsewhere, and the send methods invoke hub methods on the server. Every method that
 * touches the connection field needs initConnection to have run first. Indicator updates are
 * posted to the main looper, while most sends block the calling thread until the server completes
 * the call.
 */
package com.ixbevo.remoteeye.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;
import com.serenegiant.utils.UIThreadHelper;
import com.ixbevo.remoteeye.DeviceInformation;
import com.ixbevo.remoteeye.Log;
import com.ixbevo.remoteeye.MainActivity;
import com.ixbevo.remoteeye.ServerAddress;
import com.ixbevo.remoteeye.SharedPreferencesManager;
import com.ixbevo.remoteeye.events.AudioSubtitleEvent;
import com.ixbevo.remoteeye.events.AudioTranscriptionEvent;
import com.ixbevo.remoteeye.events.CanvasObjectEvent;
import com.ixbevo.remoteeye.events.ConfigurationEvent;
import com.ixbevo.remoteeye.events.ConfigurationParametersDto;
import com.ixbevo.remoteeye.events.DownloadDocumentEvent;
import com.ixbevo.remoteeye.events.DownloadImageEvent;
import com.ixbevo.remoteeye.events.EditImageEvent;
import com.ixbevo.remoteeye.events.FlashlightEvent;
import com.ixbevo.remoteeye.events.GpsLocationEvent;
import com.ixbevo.remoteeye.events.HideBluePointerEvent;
import com.ixbevo.remoteeye.events.HideImageEvent;
import com.ixbevo.remoteeye.events.HideMessageEvent;
import com.ixbevo.remoteeye.events.InvitationEvent;
import com.ixbevo.remoteeye.events.KeepAliveEvent;
import com.ixbevo.remoteeye.events.LogOutFromMulticallEvent;
import com.ixbevo.remoteeye.events.LowDataModeEvent;
import com.ixbevo.remoteeye.events.MessageEvent;
import com.ixbevo.remoteeye.events.MuteMicrophoneEvent;
import com.ixbevo.remoteeye.events.PointerGreenEvent;
import com.ixbevo.remoteeye.events.PointerRedEvent;
import com.ixbevo.remoteeye.events.ReadMeterEvent;
import com.ixbevo.remoteeye.events.ReadQRBarcodeEvent;
import com.ixbevo.remoteeye.events.RemoteRecordingEvent;
import com.ixbevo.remoteeye.events.RemoveAllObjectsOnCanvasEvent;
import com.ixbevo.remoteeye.events.ShareScreenOSEvent;
import com.ixbevo.remoteeye.events.StartTranslation;
import com.ixbevo.remoteeye.events.SwitchPublisherEvent;
import com.ixbevo.remoteeye.events.TakeHDPictureEvent;
import com.ixbevo.remoteeye.events.TakeRegularPictureEvent;
import com.ixbevo.remoteeye.events.UnlinkResponseEvent;
import com.ixbevo.remoteeye.events.ValidationEvent;
import com.ixbevo.remoteeye.events.VideoResolutionChangeEvent;
import com.ixbevo.remoteeye.events.ZoomEvent;
import com.ixbevo.remoteeye.events.call.CallEvent;
import com.ixbevo.remoteeye.events.call.CallEventType;
import com.ixbevo.remoteeye.events.call.CancelCallEvent;
import com.ixbevo.remoteeye.events.call.RejectedDeviceCallEvent;
import com.ixbevo.remoteeye.extensions.ExtensionsKt;
import com.ixbevo.remoteeye.integrations.PartnerIntegrator;
import com.ixbevo.remoteeye.timers.ConnectionStateLogo;
import com.ixbevo.remoteeye.timers.KeepAliveHub;
import com.ixbevo.remoteeye.video.GetCallDto;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds at most one connection at a time. The connection field is null until initConnection first
 * builds it, so calling any other method before that dereferences null.
 */
public class SignalRCore {
    private final MainActivity activity;
    /**
     * initConnection appends "/MainHub" to this value and passes the result through
     * ServerAddress.resolve before building the connection.
     */
    public static final String URL = "https://expert.vendor.example";
    public static final String TAG = "HubManager";
    /**
     * Bound to the main looper, so indicator changes run on the UI thread whichever thread
     * startConnection or a send method runs on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectionStateLogo connectionStateLogo;
    private HubConnection connection;
    public boolean sendConnectionMessage = true;
    /**
     * Holds the last outcome recorded by startConnection, stopConnection, initConnection and the
     * close callback. It is separate from the private isConnected() method, which reads the live
     * connection state.
     */
    public boolean isConnected = false;
    private final KeepAliveHub keepAliveHub;
    /**
     * Created by the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that constructs this object; that thread must have one.
     */
    private final Handler keepAliveHubHandler;

    public SignalRCore(MainActivity activity) {
        this.activity = activity;
        keepAliveHubHandler = new Handler();
        keepAliveHub = new KeepAliveHub(keepAliveHubHandler);
        // Passes keepAliveHub::destroy to the doOnDestroy extension together with the activity.
        ExtensionsKt.doOnDestroy(activity, keepAliveHub::destroy);
    }

    /**
     * Must be called before startConnection, updateTextState or changeStateToDisconnected run,
     * because each of them dereferences this logo.
     */
    public void setConnectionStateLogo(ConnectionStateLogo connectionStateLogo) {
        this.connectionStateLogo = connectionStateLogo;
    }

    /**
     * Blocks until start() completes. Any exception lands in the catch, from start itself or from
     * SendReferrer's blockingAwait, and then the method returns false. In that case the catch sets
     * the logo directly on the calling thread rather than through mainHandler.
     */
    public boolean startConnection() {
        try {
            connection.start().blockingAwait();
            Log.INSTANCE.i("SignalR", "StartCompleted");
            isConnected = true;
            updateTextState();
            SendReferrer();
        } catch (Exception ex) {
            isConnected = false;
            connectionStateLogo.setDisconnected();
            Log.INSTANCE.e(TAG, ex.getMessage());
        }
        return isConnected;
    }


    /**
     * Creates the hub connection (or restarts a disconnected one) and connects it,
     * reconnecting automatically after the connection is closed.
     */
    public void initConnection(MainActivity activity) {
        Log.INSTANCE.i("Main", "initWebSocketConnection");

        // Reuse branch: a connection that exists and is DISCONNECTED is stopped and started again,
        // keeping the handlers and close callback already registered on it. Every other case,
        // including a null connection, goes to the rebuild branch.
        if (connection != null && connection.getConnectionState() == HubConnectionState.DISCONNECTED) {
            stopConnection();
            // startConnection already sets the field on success. On failure, the activity's own
            // connectionStateLogo field is marked disconnected, besides the one startConnection's
            // catch updates.
            if (startConnection()) isConnected = true;
            else activity.connectionStateLogo.setDisconnected();
        } else {
            Log.INSTANCE.i("Main", "initWebSocketConnection with url: " + URL);

            // The old connection is stopped before the field is replaced, and stop() is not
            // awaited here.
            if (connection != null) stopConnection();
            connection = HubConnectionBuilder.create(ServerAddress.resolve(URL + "/MainHub")).build();
            // The keep-alive hub receives the new connection and the activity before the
            // connection starts.
            keepAliveHub.setHub(connection, activity);
            // Handlers are registered before startConnection, so messages arriving right after the
            // handshake find a handler.
            initHubMessages();
            PartnerIntegrator.initHubMessages(connection);
            startConnection();

            // Registered after startConnection returns. The lambda uses the activity parameter's
            // connectionStateLogo and posts that change to the UI thread, and it logs only when
            // the close carries an error.
            connection.onClosed(e -> {
                isConnected = false;
                UIThreadHelper.runOnUiThread(() -> activity.connectionStateLogo.setDisconnected());
                if (e != null) {
                    Log.INSTANCE.e(TAG, "initConnection: " + e.getMessage());
                    System.out.println("Connection closed with error: " + e.getMessage());
                }

                // Reconnects on a new thread because startConnection blocks. After about 1500 ms
                // it reads the connection field as it is at that moment and restarts it only if
                // still DISCONNECTED. For example, if another path has restarted it by then, the
                // state is CONNECTED and nothing happens. An interrupt cuts the wait short and the
                // check runs at once.
                new Thread(() -> {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException ignored) {
                    }

                    if (connection.getConnectionState() == HubConnectionState.DISCONNECTED) startConnection();
                }
                ).start();
            });
        }
    }

    /**
     * Each on() binds a hub method name to a lambda plus the classes its arguments are converted
     * to. Most lambdas just post an event object to the default EventBus. It runs once for each
     * newly built connection.
     */
    private void initHubMessages() {
        // GetCallOT and InviteDeviceToCall both forward the same GetCallDto in a CallEvent, told
        // apart only by CallEventType.
        connection.on("GetCallOT", (getCallDto) -> EventBus.getDefault().post(new CallEvent(getCallDto, CallEventType.START_CALL)), GetCallDto.class);
        connection.on("ConfigurationParameters", (configuration) -> {
            // Only the two inactivity values of the DTO are forwarded.
            EventBus.getDefault().post(new ConfigurationEvent(configuration.inactivityMaxMinutes, configuration.inactivityFirstWarningMinutes));
        }, ConfigurationParametersDto.class);
        connection.on("KeepAliveFromServer", (message) -> EventBus.getDefault().post(new KeepAliveEvent(message)), String.class);
        connection.on("RejectDeviceCall", (message, acceptOrReject) -> EventBus.getDefault().post(new RejectedDeviceCallEvent(message, acceptOrReject)), String.class, Integer.class);
        connection.on("GotValidation", (message) -> EventBus.getDefault().post(new ValidationEvent(message)), String.class);
        connection.on("CallCancelled", (message) -> EventBus.getDefault().post(new CancelCallEvent(message)), String.class);
        connection.on("GotInvitation", (message) -> EventBus.getDefault().post(new InvitationEvent(message)), String.class);
        connection.on("ShowMessage", (message) -> EventBus.getDefault().post(new MessageEvent(message)), String.class);
        connection.on("HideMessage", () -> EventBus.getDefault().post(new HideMessageEvent()));
        // TakeRegularPicture, TakeHDPicture and GpsLocation accept an Integer argument but post
        // events that don't carry it.
        connection.on("TakeRegularPicture", (message) -> EventBus.getDefault().post(new TakeRegularPictureEvent()), Integer.class);
        connection.on("TakeHDPicture", (message) -> EventBus.getDefault().post(new TakeHDPictureEvent()), Integer.class);
        connection.on("GpsLocation", (message) -> EventBus.getDefault().post(new GpsLocationEvent()), Integer.class);
        connection.on("Flashlight", () -> EventBus.getDefault().post(new FlashlightEvent()));
        connection.on("Zoom", (message) -> EventBus.getDefault().post(new ZoomEvent(message)), Integer.class);
        connection.on("MultiCallDeviceMuteMic", (isMicMuted) -> EventBus.getDefault().post(new MuteMicrophoneEvent(isMicMuted)), Boolean.class);
        connection.on("UpdateVideoResolution", (videoResolutionIndex) -> EventBus.getDefault().post(new VideoResolutionChangeEvent(videoResolutionIndex)), Integer.class);
        connection.on("ChangePublisherVideoType", (isInLowDataMode) -> EventBus.getDefault().post(new LowDataModeEvent(isInLowDataMode)), Boolean.class);
        // Pointer and PointerGreen take x and y as Float and the call as Integer, and forward all
        // three to the red and the green pointer event respectively.
        connection.on("Pointer", (x, y, call) -> EventBus.getDefault().post(new PointerRedEvent(x, y, call)), Float.class, Float.class, Integer.class);
        connection.on("ReadMeter", () -> EventBus.getDefault().post(new ReadMeterEvent()));
        connection.on("ReadQRBarcode", () -> EventBus.getDefault().post(new ReadQRBarcodeEvent()));
        connection.on("ShowImageRealtimeEdit", (machinModel) -> EventBus.getDefault().post(new EditImageEvent(machinModel)), String.class);
        connection.on("ShowImage", (imgName) -> EventBus.getDefault().post(new DownloadImageEvent(imgName)), String.class);
        connection.on("RemoteRecording", (isInRecording) -> EventBus.getDefault().post(new RemoteRecordingEvent(isInRecording)), Boolean.class);
        // PictureResponse, DeviceConfiguration, CallSignalReceived and CallAccepted are only
        // logged. The Object.class ones accept any payload shape.
        connection.on("PictureResponse", (message) -> Log.INSTANCE.i("#####", "\t\"PictureResponse\" message is obsolete and will be ignored"), String.class);
        connection.on("PointerGreen", (x, y, call) -> EventBus.getDefault().post(new PointerGreenEvent(x, y, call)), Float.class, Float.class, Integer.class);
        // The two unlink replies map to a single event type: true for DeviceUnlinkedOk, false for
        // DeviceUnlinkedNoOk.
        connection.on("DeviceUnlinkedOk", () -> EventBus.getDefault().post(new UnlinkResponseEvent(true)));
        connection.on("DeviceUnlinkedNoOk", () -> EventBus.getDefault().post(new UnlinkResponseEvent(false)));
        connection.on("ShowDocument", (docName, docType) -> EventBus.getDefault().post(new DownloadDocumentEvent(docName, docType)), String.class, String.class);
        connection.on("RemoveAllObjectsOnCanvas", () -> EventBus.getDefault().post(new RemoveAllObjectsOnCanvasEvent()));
        connection.on("SendCanvasObject", (object) -> EventBus.getDefault().post(new CanvasObjectEvent(object)), String.class);
        connection.on("HideImage", () -> EventBus.getDefault().post(new HideImageEvent()));
        connection.on("HideBluePointerFromExpert", () -> EventBus.getDefault().post(new HideBluePointerEvent()));
        connection.on("ShareScreenOS", (imgBase64) -> EventBus.getDefault().post(new ShareScreenOSEvent(imgBase64)), String.class);
        connection.on("DeviceConfiguration", (configuration) -> Log.INSTANCE.i("#####", "\t\"DeviceConfiguration\" message is obsolete and will be ignored"), Object.class);
        connection.on("CallSignalReceived", (callSignalReceivedDto) -> Log.INSTANCE.i("#####", "\t\"CallSignalReceived\" message is obsolete and will be ignored"), Object.class);
        connection.on("CallAccepted", (callAcceptedDto) -> Log.INSTANCE.i("#####", "\t\"CallAccepted\" message is obsolete and will be ignored"), Object.class);
        connection.on("AudioSubtitleReady", (audioId, subtitleFile) -> EventBus.getDefault().post(new AudioSubtitleEvent(audioId, subtitleFile)), String.class, String.class);
        connection.on("AudioTranscriptionReady", (audioId, transcriptionFile) -> EventBus.getDefault().post(new AudioTranscriptionEvent(audioId, transcriptionFile)), String.class, String.class);
        connection.on("StartTranslationMssg", (subtitlesFile) -> EventBus.getDefault().post(new StartTranslation(subtitlesFile)), String.class);
        // The Integer id and the Boolean audio flag are forwarded unchanged.
        connection.on("SwitchPublisher", (id, audio) -> EventBus.getDefault().post(new SwitchPublisherEvent(id, audio)), Integer.class, Boolean.class);
        connection.on("InviteDeviceToCall", (getCallDto) -> EventBus.getDefault().post(new CallEvent(getCallDto, CallEventType.INVITE_TO_CALL)), GetCallDto.class);
        connection.on("LogOutFromMultiCall", (callId) -> EventBus.getDefault().post(new LogOutFromMulticallEvent(callId)), Integer.class);

        // These handlers have empty bodies, so these messages are received and discarded.
        connection.on("ShowBluePointer", (x, y) -> {}, Float.class, Float.class);
        connection.on("AutoFocus", () -> {});
        connection.on("DeviceLoadsDocument", (docFilePath, doc) -> {}, String.class, Boolean.class);
        connection.on("DoWork", (idWorkOnActivity, textWork) -> {}, Integer.class, String.class);
        connection.on("SendPathObject", (pathObject) -> {}, String.class);
        connection.on("ShareScreen", (isScreenShared) -> {}, Boolean.class);
        connection.on("LocationPermissionRejected", (uid) -> {}, String.class);
        connection.on("ShowLocation", (currentMsg, title) -> {}, String.class, String.class);
        connection.on("ChangeVideoResolution", (newResolutionIndex) -> {}, Integer.class);
    }

    /**
     * Maps the live state to the indicator: CONNECTED to setConnected, CONNECTING to
     * setConnecting, DISCONNECTED to changeStateToDisconnected (which also logs a warning), any
     * other state to setUndefined. Every branch is posted to the main handler.
     */
    private void updateTextState() {
        switch (connection.getConnectionState()) {
            case CONNECTED: {
                mainHandler.post(() -> connectionStateLogo.setConnected());
                break;
            }
            case DISCONNECTED:
                changeStateToDisconnected();
                break;
            case CONNECTING: {
                mainHandler.post(() -> connectionStateLogo.setConnecting());
                break;
            }
            default: {
                mainHandler.post(() -> connectionStateLogo.setUndefined());
                break;
            }
        }
    }

    /**
     * Sends six strings in a fixed order: uid params, device type, serial number, deeplink
     * referrer, deeplink volatile flag, and the version code as text. It blocks until the server
     * completes, and blockingAwait rethrows any error after logging it.
     */
    public void SendReferrer() {

        var sharedPreferencesManager = new SharedPreferencesManager(activity);
        var params = new String[]{
            DeviceInformation.INSTANCE.getUidParams(),
            DeviceInformation.INSTANCE.getDeviceType(),
            DeviceInformation.INSTANCE.getSERIAL_NUMBER(),
            sharedPreferencesManager.retrieveDeeplinkReferrer(),
            sharedPreferencesManager.retrieveDeeplinkVolatile(),
            String.valueOf(DeviceInformation.INSTANCE.getVersionCode())
        };

        // The cast passes the String array as the varargs array itself, so the server receives six
        // separate arguments, not one array.
        connection.invoke("DeviceConnectedReferrerWithVersion", (Object[]) params)
            .doOnError((ex) -> Log.INSTANCE.e(TAG, ex.getMessage() == null ? "" : ex.getMessage()))
            .doOnComplete(() -> {
                // doOnComplete runs only on success; after an error both stored values stay, so
                // the next successful start sends them again.
                sharedPreferencesManager.saveDeepLinkReferrer(""); //reset once it has been sent
                sharedPreferencesManager.saveDeepLinkVolatile("False"); //reset once it has been sent
            }).blockingAwait();
    }

    /**
     * stop() is not awaited, and the field is cleared at once whatever the connection's actual
     * state.
     */
    public void stopConnection() {
        connection.stop();
        isConnected = false;
    }

    /**
     * Cancels any pending run of keepAliveHub on its handler; resumeTimers posts it again.
     */
    public void removeCallBacks() {
        keepAliveHubHandler.removeCallbacks(keepAliveHub);
    }

    public void resumeTimers() {
        keepAliveHubHandler.post(keepAliveHub);
    }

    /**
     * Posts to the main looper, so it is safe to call from the close or reconnect threads; it logs
     * a warning along with the indicator change.
     */
    public void changeStateToDisconnected() {
        mainHandler.post(() -> {
            Log.INSTANCE.w("Set Connection Text", "Disconnected");
            connectionStateLogo.setDisconnected();
        });
    }

    /**
     * Unlike the later send methods, this does not check the live state first. doOnError logs an
     * empty string when the error has no message, and blockingAwait still rethrows.
     */
    public void sendRequestForCall(int candidateForCallId) {
        connection.invoke("AskForCallFromExpert", DeviceInformation.INSTANCE.getUidParams(), candidateForCallId)
            .doOnError((ex) -> Log.INSTANCE.e(TAG, ex.getMessage() == null ? "" : ex.getMessage()))
            .blockingAwait();
    }

    /**
     * The two-argument overload invokes CallRejected with the caller's message, and the
     * one-argument overload invokes CallRejectedByUid. sendCallRejected below also invokes
     * CallRejected, but with the device's uid params and without waiting.
     */
    public void callRejected(String message, String acceptOrReject) {
        connection.invoke("CallRejected", message, acceptOrReject)
            .doOnError((ex) -> Log.INSTANCE.e(TAG, Objects.requireNonNull(ex.getMessage())))
            .blockingAwait();
    }

    public void callRejected(String acceptOrReject) {
        connection.invoke("CallRejectedByUid", acceptOrReject)
            .doOnError((ex) -> Log.INSTANCE.e(TAG, Objects.requireNonNull(ex.getMessage())))
            .blockingAwait();
    }

    public void acceptCallInvitation(int idInvitation, String uid) {
        connection.invoke("AcceptCallInvitation", idInvitation, uid)
            .doOnError(err -> Log.INSTANCE.e(TAG, Objects.requireNonNull(err.getMessage())))
            .blockingAwait();
    }

    /**
     * The methods from sendDeviceDisconnected(String) on use this live check and return silently
     * when the state is not CONNECTED.
     */
    private boolean isConnected() {
        return connection.getConnectionState() == HubConnectionState.CONNECTED;
    }

    /**
     * Returns false at once when not connected. On completion it records true and stops the
     * connection, so a true result means the hub is being stopped.
     */
    public boolean sendDeviceDisconnected(String uid) {
        var status = false;

        if (!isConnected()) return status;

        // AtomicBoolean serves as a mutable holder that the lambdas can write, since captured
        // locals must be effectively final.
        var result = new AtomicBoolean(false);

        connection.invoke("DeviceDisconnected", uid)
            .doOnComplete(() -> {
                Log.INSTANCE.i(TAG, "onDestroy. Done deviceDisconnected. Calling connection.disconnect()");
                result.set(true);
                stopConnection();
            }).doOnError((ex) -> {
                Log.INSTANCE.i(TAG, "onDestroy. Done deviceDisconnected. Calling connection.disconnect()");
                result.set(false);
            }).blockingAwait();

        return result.get();
    }

    /**
     * Blocks until the server completes, passing the expert uid, request id and session id in that
     * order.
     */
    public void sendCallAccepted(String ExpertUID, int RequestId, String CallSessionId) {

        if (!isConnected()) return;

        connection.invoke("CallAccepted", ExpertUID, RequestId, CallSessionId).blockingAwait();
    }

    /**
     * This and the other sends without blockingAwait return without waiting for the server.
     */
    public void sendDocumentLoaded(Boolean imSslLoaded) {
        if (!isConnected()) return;

        connection.invoke("DeviceLoadsDocument", DeviceInformation.INSTANCE.getUID(), imSslLoaded);
    }

    public void sendErrorDownloadImage(String imageName) {
        if (!isConnected()) return;

        connection.invoke("ErrorDownloadingImage", DeviceInformation.INSTANCE.getUID(), imageName);
    }

    public void sendHideImage() {
        if (!isConnected()) return;

        connection.invoke("HideImageFromDevice", DeviceInformation.INSTANCE.getUID());
    }

    /**
     * Relays a path object to the user named by toUser. Unlike most sends, it passes no device id.
     */
    public void sendPathObjects(String pathObject, String toUser) {
        if (!isConnected()) return;

        connection.invoke("SendPathObject", pathObject, toUser);
    }

    /**
     * This and the following blocking sends wait for the server before returning.
     */
    public void sendResponseQRImage(String companyCode, String qrTextResult) {
        if (!isConnected()) return;

        connection.invoke("ResponseQRImage", companyCode, qrTextResult).blockingAwait();
    }

    public void sendResponseMeterImage(String machineModel, String meterValue) {
        if (!isConnected()) return;

        connection.invoke("ResponseMeterImage", machineModel, meterValue).blockingAwait();
    }

    public void sendUnlink(String uid, String serialNumber) {
        if (!isConnected()) return;

        connection.invoke("Unlinkdevice", uid, serialNumber).blockingAwait();
    }

    public void sendLocationRejected() {
        if (!isConnected()) return;

        connection.invoke("LocationPermissionRejected", DeviceInformation.INSTANCE.getUidParams()).blockingAwait();
    }

    public void sendLocationNotAvailable() {
        if (!isConnected()) return;

        connection.invoke("LocationNotAvailable", DeviceInformation.INSTANCE.getUidParams()).blockingAwait();
    }

    public void sendLocationNotActive() {
        if (!isConnected()) return;

        connection.invoke("LocationNotActive", DeviceInformation.INSTANCE.getUidParams()).blockingAwait();
    }

    public void sendLocationInfo(double latitude, double longitude) {
        if (!isConnected()) return;

        connection.invoke("LocationInfo", DeviceInformation.INSTANCE.getUidParams(), latitude, longitude).blockingAwait();
    }

    /**
     * Unlike the overload that takes a uid, this one sends getUidParams, does not wait and does
     * not stop the connection.
     */
    public void sendDeviceDisconnected() {
        if (!isConnected()) return;

        connection.invoke("DeviceDisconnected", DeviceInformation.INSTANCE.getUidParams());
    }

    /**
     * The flag is inverted before sending: isMuted=true sends false, and isMuted=false sends true.
     */
    public void sendActivateMicrophone(String uid, String callID, boolean isMuted) {
        if (!isConnected()) return;

        connection.invoke("ActivateDeviceMicrophone", uid, callID, !isMuted).blockingAwait();
    }

    /**
     * Sends uid params with the caller's value and does not wait.
     */
    public void sendCallRejected(String rejectOrAccept) {
        if (!isConnected()) return;

        connection.invoke("CallRejected", DeviceInformation.INSTANCE.getUidParams(), rejectOrAccept);
    }

    /**
     * Sends the device's uid params with the pointer's x and y.
     */
    public void showBluePointer(float x, float y) {
        if (!isConnected()) return;

        connection.invoke("ShowBluePointer", DeviceInformation.INSTANCE.getUidParams(), x, y).blockingAwait();
    }

    public void sendHideMessage() {
        if (!isConnected()) return;

        connection.invoke("HideMessageFromDevice", DeviceInformation.INSTANCE.getUidParams()).blockingAwait();
    }

    /**
     * Invokes the same hub method as sendDocumentLoaded with the flag fixed to false, but this one
     * waits for completion.
     */
    public void sendDownloadDocument() {
        if (!isConnected()) return;

        connection.invoke("DeviceLoadsDocument", DeviceInformation.INSTANCE.getUID(), false).blockingAwait();
    }

    public void sendPictureResponseProcessing() {
        if (!isConnected()) return;

        connection.invoke("MessagePictureResponseProcessing", DeviceInformation.INSTANCE.getUID()).blockingAwait();
    }

    /**
     * The two invokes run in order, because the second starts only after the first has completed
     * through blockingAwait.
     */
    public void sendPictureResponse(String imageResponseBase64) {
        if (!isConnected()) return;

        connection.invoke("PictureResponse", DeviceInformation.INSTANCE.getUID(), imageResponseBase64).blockingAwait();
        connection.invoke("MessagePictureResponseReceiving", DeviceInformation.INSTANCE.getUID()).blockingAwait();
    }

    /**
     * The hub method name comes from the caller, and only the image payload is sent, with no
     * device id.
     */
    public void sendFreezeFrame(String methodName, String imgResponse) {
        if (!isConnected()) return;

        connection.invoke(methodName, imgResponse).blockingAwait();
    }

    /**
     * Sends the level as given, paired with the device's uid params.
     */
    public void sendBatteryStatus(int batteryLevel) {
        if (!isConnected()) return;

        connection.invoke("BatteryStatus", DeviceInformation.INSTANCE.getUidParams(), batteryLevel).blockingAwait();
    }

    /**
     * The context is used only to show the success toast, so a failed invoke shows nothing and
     * blockingAwait rethrows.
     */
    public void sendText(String text, Context context, String successMessage) {
        if (!isConnected()) return;

        // The toast is shown only after the server confirms the message, on the main thread.
        connection.invoke("SendTextMessage", DeviceInformation.INSTANCE.getUID(), text).doOnComplete(() -> mainHandler.post(() -> Toast.makeText(context, successMessage, Toast.LENGTH_LONG).show())).blockingAwait();
    }

    /**
     * Reports the flashlight state as given, paired with the device's uid params.
     */
    public void sendFlashlightStatus(boolean isEnabled) {
        if (!isConnected()) return;

        connection.invoke("DeviceFlashStatus", DeviceInformation.INSTANCE.getUidParams(), isEnabled).blockingAwait();
    }

    public void sendHideBluePointer() {
        if (!isConnected()) return;

        connection.invoke("HideBluePointer", DeviceInformation.INSTANCE.getUidParams()).blockingAwait();
    }

    /**
     * This and the next two notifications send only the device's uid params and wait for
     * completion.
     */
    public void sendScreenshareOSIsOnBackground() {
        if (!isConnected()) return;

        connection.invoke("ScreenshareOSIsOnBackground", DeviceInformation.INSTANCE.getUidParams()).blockingAwait();
    }

    public void sendThermalCameraNotFound() {
        if (!isConnected()) return;

        connection.invoke("Thermalcameranotfound", DeviceInformation.INSTANCE.getUidParams()).blockingAwait();
    }

    public void sendRecordVideo() {
        if (!isConnected()) return;

        connection.invoke("DeviceRequestRecordVideo", DeviceInformation.INSTANCE.getUidParams()).blockingAwait();
    }

    /**
     * Sends the zoom level with the uid params and returns without waiting.
     */
    public void sendZoom(int zoomLevel) {
        if (!isConnected()) return;

        connection.invoke("DeviceRequestZoom", DeviceInformation.INSTANCE.getUidParams(), zoomLevel);
    }
}
