/*
 * Maps import failure kinds to numeric error codes and their messages through one shared category
 * instance. createErrorCode turns an Errc value into its ordinal and passes it to the base class.
 * getMessage(int) later turns that number back into the enum to pick the text. Enum order is
 * therefore the code numbering.
 */
package com.zentetor.thermalsdk.androidsdk.live.importing;

import com.zentetor.thermalsdk.ErrorCategory;
import com.zentetor.thermalsdk.ErrorCode;

/**
 * Import specific error codes
 */
final class ImportErrorCategory extends ErrorCategory {

    /**
     * Each constant's ordinal is the number stored in an error code, so reordering or inserting
     * constants changes which message an existing number maps to.
     */
    public enum Errc {
        OK,
        CANT_INIT_SYSTEM_USB_SERVICE,
        CANT_OPEN_USB_DEVICE,
        MASS_STORAGE_NOT_READY,
        FILE_NOT_FOUND,
        GENERAL_IO_ERROR
    }

    private static ImportErrorCategory singletonInstance = null;

    private ImportErrorCategory(){
    }

    @Override
    protected String getMessage(int msgnr) {
        // A number outside 0 to 5 throws ArrayIndexOutOfBoundsException here and never reaches the
        // Unknown error branch.
        return getMessage(Errc.values()[msgnr]);
    }

    private String getMessage(Errc msgnr) {
        String msg;
        switch (msgnr) {
            case OK:
                msg= "";
                break;
            case CANT_INIT_SYSTEM_USB_SERVICE:
                msg= "Can't init SystemService (USB_SERVICE)";
                break;
            case CANT_OPEN_USB_DEVICE:
                msg= "Can't open USB device. Make sure you have proper access permissions.";
                break;
            case MASS_STORAGE_NOT_READY:
                msg= "Mass storage root is not prepared.";
                break;
            case FILE_NOT_FOUND:
                msg= "Unable to find specified file.";
                break;
            case GENERAL_IO_ERROR:
                msg= "General IO exception occurred. See LogCat output for details.";
                break;
            default:
                msg= "Unknown error";
                break;
        }
        return msg;
    }

    public static ImportErrorCategory getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new ImportErrorCategory();
        }
        return singletonInstance;
    }

    public static ErrorCode createErrorCode(Errc err) {
        return getInstance().createErrorCode(err.ordinal());
    }
}
