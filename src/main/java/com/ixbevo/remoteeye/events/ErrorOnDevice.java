/*
 * Reports a device error as an integer id plus an optional message; callers check hasErrorMessage
 * first, which rejects both null and empty text.
 */
package com.ixbevo.remoteeye.events;

public class ErrorOnDevice {
    public static final int OTG_DETACHED = 1;
    private final String message;
    private final int id;

    public ErrorOnDevice(String message, int errorId) {
        this.message = message;
        this.id = errorId;
    }

    public boolean hasErrorMessage() {
        return message != null && !message.isEmpty();
    }

    public String getErrorMessage() {
        return message;
    }

    public int getErrorId() {
        return id;
    }
}
