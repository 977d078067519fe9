/*
 * Carries the integer expert id of a rejected device call as an event.
 */
package com.ixbevo.remoteeye.events.call;

public class RejectedDeviceCallEvent {
    private int expertId;

    public RejectedDeviceCallEvent(String s, int id) {
        this.expertId = id;
    }

    public int getExpertId() {
        return expertId;
    }
}
