/*
 * Converts Wifi discovery states to ErrorCodes through each Errc constant's ordinal, and converts
 * codes back to user-facing text via getMessage. A single lazily created instance serves as the
 * category for every code.
 */
package com.zentetor.thermalsdk.androidsdk.live.discovery;

import com.zentetor.thermalsdk.ErrorCategory;
import com.zentetor.thermalsdk.ErrorCode;

public final class WifiErrorCategory extends ErrorCategory {

    public enum Errc {
        /**
         * OK takes ordinal 0 and has an empty message, so the real errors are codes 1 to 3.
         */
        OK,
        NO_NETWORK_CONNECTION_AVAILABLE,
        INVALID_NETWORK,
        NETWORK_DISCONNECTED
    }

    private WifiErrorCategory() {};

    private static WifiErrorCategory singletonInstance;

    @Override
    protected String getMessage(int errorCode) {
        // Code 3 maps to NETWORK_DISCONNECTED; a code above 3 or below 0 throws from the array
        // lookup.
        return getMessage(Errc.values()[errorCode]);
    }

    private String getMessage(Errc error) {
        String message;
        switch (error) {
            case OK:
                message = "";
                break;
            case NO_NETWORK_CONNECTION_AVAILABLE:
                message = "No Wifi network connection available.";
                break;
            case INVALID_NETWORK:
                message = "Cannot perform discovery on this network.";
                break;
            case NETWORK_DISCONNECTED:
                message = "Discovery interrupted - current network disconnected.";
                break;
            default:
                message = "Unknown error.";
        }
        return message;
    }

    public static WifiErrorCategory getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new WifiErrorCategory();
        }
        return singletonInstance;
    }

    /**
     * Ordinals tie codes to declaration order, so new constants must go at the end to keep
     * existing codes stable.
     */
    public static ErrorCode createErrorCode(Errc errc) {
        return WifiErrorCategory.getInstance().createErrorCode(errc.ordinal());
    }

}
