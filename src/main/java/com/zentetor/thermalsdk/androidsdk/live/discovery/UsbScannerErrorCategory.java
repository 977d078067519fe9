/*
 * Maps the USB scanner's failure kinds to ErrorCodes and back to fixed English messages. An
 * error's code is its Errc ordinal, so createErrorCode and getMessage round-trip through the enum
 * order, and reordering or inserting constants changes every code after the change. getInstance
 * lazily creates the one shared instance that the codes are made from.
 */
package com.zentetor.thermalsdk.androidsdk.live.discovery;

import com.zentetor.thermalsdk.ErrorCategory;
import com.zentetor.thermalsdk.ErrorCode;

final class UsbScannerErrorCategory extends ErrorCategory {

    /**
     * Codes follow declaration order: CANT_INIT_SYSTEM_USB_SERVICE is 0, USB_HOST_UNSUPPORTED is
     * 1, up to CANT_OPEN_USB_DEVICE at 5.
     */
    public enum Errc {
        CANT_INIT_SYSTEM_USB_SERVICE,
        USB_HOST_UNSUPPORTED,
        FAILED_TO_CONNECT_UNPLUGGED,
        FAILED_TO_CONNECT_TRY_RESTARTING,
        DEVICE_PERMISSION_DENIED,
        CANT_OPEN_USB_DEVICE
    }

    private UsbScannerErrorCategory() {}

    private static UsbScannerErrorCategory singletonInstance;

    @Override
    protected String getMessage(int errorCode) {
        // A code outside 0 to 5 throws ArrayIndexOutOfBoundsException from values() rather than
        // reaching the default message.
        return getMessage(Errc.values()[errorCode]);
    }

    private String getMessage(Errc error) {
        String message;

        switch (error) {
            case CANT_INIT_SYSTEM_USB_SERVICE:
                message = "Can't init SystemService (USB_SERVICE)";
                break;
            case USB_HOST_UNSUPPORTED:
                message = "USB_HOST feature is not supported by this device.";
                break;
            case DEVICE_PERMISSION_DENIED:
                message = "No Android USB permission to the device granted";
                break;
            case CANT_OPEN_USB_DEVICE:
                message = "Can't open USB device. Make sure you have proper access permissions.";
                break;
            case FAILED_TO_CONNECT_UNPLUGGED:
                message = "Connection failed. Please check if USB device is plugged in and powered on.";
                break;
            case FAILED_TO_CONNECT_TRY_RESTARTING:
                message = "Connection failed. Try restarting your USB device.";
                break;
            default:
                message = "Unknown error";
        }
        return message;
    }

    public static UsbScannerErrorCategory getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new UsbScannerErrorCategory();
        }
        return singletonInstance;
    }

    /**
     * USB_HOST_UNSUPPORTED becomes code 1, which getMessage turns back into the USB_HOST message.
     */
    public static ErrorCode createErrorCode(Errc errc) {
        return UsbScannerErrorCategory.getInstance().createErrorCode(
                errc.ordinal());
    }
}
