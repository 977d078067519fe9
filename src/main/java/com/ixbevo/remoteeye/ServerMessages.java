/*
 * Collects the string constants used as message names between the app and the server, so app code
 * does not spell them inline. The constant name and the text it holds often differ, as with HOLA_2
 * holding "Holados" or ZOOM holding "DeviceRequestZoom", so any code that matches messages must
 * use the string value, not the Java name.
 */
package com.ixbevo.remoteeye;

/**
 * List of messages exchanged between app and server side
 */

public final class ServerMessages {

    /**
     * DEVICE_CONNECTED_REFERRER_VERSION holds its own distinct string, not the base value with a
     * suffix appended.
     */
    public static final String DEVICE_CONNECTED_REFERRER = "DeviceConnectedReferrer";
    public static final String DEVICE_CONNECTED_REFERRER_VERSION = "DeviceConnectedReferrerWithVersion";
    public static final String DEVICE_DISCONNECTED = "DeviceDisconnected";

    public static final String HOLA_2 = "Holados";
    public static final String LOCATION_NOT_AVAILABLE = "LocationNotAvailable";
    public static final String LOCATION_NOT_ACTIVE = "LocationNotActive";
    public static final String LOCATION_PERMISSION_REJECTED = "LocationPermissionRejected";
    public static final String DEVICE_CONNECTED = "DeviceConnected";
    public static final String CALL_REJECTED = "CallRejected";
    public static final String CALL_ACCEPTED = "CallAccepted";

    /**
     * CALL_REJECTED_UID holds a string value distinct from CALL_REJECTED.
     */
    public static final String CALL_REJECTED_UID = "CallRejectedByUid";

    public static final String ACCEPT_CALL_INVITATION = "AcceptCallInvitation";
    public static final String ASK_FOR_CALL_FROM_EXPERT = "AskForCallFromExpert";

    public static final String SEND_TEXT_MESSAGE = "SendTextMessage";
    public static final String DOCUMENT_LOADED = "DeviceLoadsDocument";

    public static final String LOCATION_INFO = "LocationInfo";
    public static final String BATTERY_STATUS = "BatteryStatus";
    public static final String FLASHLIGHT_STATUS = "DeviceFlashStatus";
    public static final String RESPONSE_QR_IMAGE = "ResponseQRImage";
    public static final String RESPONSE_METER_IMAGE = "ResponseMeterImage";
    /**
     * The value is spelled "Unlinkdevice" with a lower-case d; keep the exact text when comparing.
     */
    public static final String UNLINK_DEVICE = "Unlinkdevice";

    public static final String RECORD_VIDEO = "DeviceRequestRecordVideo";

    public static final String SHOW_BLUE_POINTER = "ShowBluePointer";
    public static final String SEND_PATH_OBJECT = "SendPathObject";
    public static final String ZOOM = "DeviceRequestZoom";
    /**
     * HIDE_RED_POINTER's value carries no colour, and the green one starts with a lower-case h
     * while the red and blue ones start upper-case, so case-sensitive matching must use these
     * exact strings.
     */
    public static final String HIDE_RED_POINTER = "HidePointer";
    public static final String HIDE_GREEN_POINTER = "hideGreenPointer";
    public static final String HIDE_BLUE_POINTER = "HideBluePointer";

    public static final String HIDE_IMAGE = "HideImageFromDevice";
    public static final String HIDE_MESSAGE = "HideMessageFromDevice";

    public static final String PICTURE_RESPONSE = "PictureResponse";
    public static final String ERROR_DOWNLOADING_IMAGE = "ErrorDownloadingImage";

    public static final String SCREENSHARE_OS_IS_IN_BACKGROUND = "ScreenshareOSIsOnBackground";
    public static final String ACTIVATE_MICROPHONE = "ActivateDeviceMicrophone";
    public static final String MESSAGE_PICTURE_RESPONSE_RECEIVING = "MessagePictureResponseReceiving";
    public static final String MESSAGE_PICTURE_RESPONSE_PROCESSING = "MessagePictureResponseProcessing";
    /**
     * This value is also all lower-case after its first letter, unlike most names in this list.
     */
    public static final String ERROR_THERMAL_CAMERA_NOT_FOUND = "Thermalcameranotfound";

}
