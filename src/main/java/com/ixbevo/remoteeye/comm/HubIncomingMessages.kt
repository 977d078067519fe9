/*
 * Gathers the string names of incoming hub messages as compile-time constants in one companion
 * object, so no instance is ever needed. Because each is a const val, its value is copied into the
 * code that reads it, and changing a value only takes effect in callers once they are rebuilt.
 * Only the values are data. The Kotlin names are just labels, and several differ from their values
 * in spelling or case.
 */
package com.ixbevo.remoteeye.comm

class HubIncomingMessages {
    companion object{
        const val DEVICE_CONFIGURATION = "DeviceConfiguration"
        const val INVITE_DEVICE_TO_CALL = "InviteDeviceToCall"
        const val GOT_INVITATION = "GotInvitation"
        const val CALL_ACCEPTED = "CallAccepted"
        const val REJECT_DEVICE_CALL = "RejectDeviceCall"
        const val CALL_CANCELLED = "CallCancelled"
        const val CALL_SIGNAL_RECEIVED = "CallSignalReceived"
        const val SHOW_MESSAGE = "ShowMessage"
        const val HIDE_MESSAGE = "HideMessage"
        /**
         * The value is spelled as one word, Flashlight, unlike the two-word constant name.
         */
        const val FLASH_LIGHT = "Flashlight"
        const val TAKE_REGULAR_PICTURE = "TakeRegularPicture"
        const val TAKE_HD_PICTURE = "TakeHDPicture"
        const val PICTURE_RESPONSE = "PictureResponse"
        const val KEEP_ALIVE_FROM_SERVER = "KeepAliveFromServer"
        const val DEVICE_UNLINKED_NO_OK = "DeviceUnlinkedNoOk"
        const val DEVICE_UNLINKED_OK = "DeviceUnlinkedOk"
        const val GOT_VALIDATION = "GotValidation"
        const val DO_WORK = "DoWork"
        const val SHOW_BLUE_POINTER = "ShowBluePointer"
        const val HIDE_IMAGE = "HideImage"
        const val SHOW_IMAGE = "ShowImage"
        const val SHOW_LOCATION = "ShowLocation"
        const val SHOW_DOCUMENT = "ShowDocument"
        /**
         * The name and the value differ here: DOCUMENT_LOADED holds DeviceLoadsDocument, so search
         * by the value when tracing this message.
         */
        const val DOCUMENT_LOADED = "DeviceLoadsDocument"
        const val SHOW_IMAGE_REAL_TIME_EDIT = "ShowImageRealtimeEdit"
        const val POINTER = "Pointer"
        const val POINTER_GREEN = "PointerGreen"
        const val ZOOM = "Zoom"
        const val AUTO_FOCUS = "AutoFocus"
        const val CHANGE_VIDEO_RESOLUTION = "ChangeVideoResolution"

        const val HIDE_BLUE_POINTER_FROM_EXPERT = "HideBluePointerFromExpert"

        const val GPS_LOCATION = "GpsLocation"

        const val LOCATION_PERMISSION_REJECTED = "LocationPermissionRejected"

        const val SHARE_SCREEN = "ShareScreen"
        const val SHARE_SCREEN_OS = "ShareScreenOS"
        const val REMOTE_RECORDING = "RemoteRecording"

        const val READ_METER = "ReadMeter"
        const val READ_QR_BARCODE = "ReadQRBarcode"

        /**
         * The value ends in Mssg, which the constant name does not show.
         */
        const val START_TRANSLATION = "StartTranslationMssg"
        const val GET_CALL_OT = "GetCallOT"

        const val SEND_PATH_OBJECT = "SendPathObject"
        const val SEND_CANVAS_OBJECT = "SendCanvasObject"
        const val REMOVE_ALL_OBJECTS_ON_CANVAS = "RemoveAllObjectsOnCanvas"

        const val SWITCH_PUBLISHER = "SwitchPublisher"
        const val CHANGE_PUBLISHER_VIDEO_TYPE = "ChangePublisherVideoType"
        const val MULTI_CALL_DEVICE_MUTE_MIC = "MultiCallDeviceMuteMic"
        /**
         * The value writes MultiCall with a capital C, while the constant name reads MULTICALL as
         * one word.
         */
        const val LOGOUT_FROM_MULTICALL = "LogOutFromMultiCall"

        const val CONFIGURATION_PARAMETERS = "ConfigurationParameters"
        const val UPDATE_VIDEO_RESOLUTION = "UpdateVideoResolution"

        const val AUDIO_TRANSCRIPTION_READY = "AudioTranscriptionReady"
        const val AUDIO_SUBTITLE_READY = "AudioSubtitleReady"

    }
}
