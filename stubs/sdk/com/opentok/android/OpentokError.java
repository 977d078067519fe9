// Stand-in for the video platform's error report.
package com.opentok.android;

public class OpentokError {
    public enum Domain { SessionErrorDomain, PublisherErrorDomain, SubscriberErrorDomain }

    private final Domain domain;
    private final String message;

    public OpentokError(Domain domain, int code, String message) {
        this.domain = domain;
        this.message = message;
    }

    public Domain getErrorDomain() {
        return domain;
    }

    public String getMessage() {
        return message;
    }
}
