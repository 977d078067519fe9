/*
 * An event with no data; its type alone is the signal.
 */
package com.ixbevo.remoteeye.events;

public class GpsLocationEvent {

    public GpsLocationEvent() {
    }
}
