/*
 * Tells whether a call event starts a call or invites the device into one.
 */
package com.ixbevo.remoteeye.events.call;

public enum CallEventType {
    START_CALL, INVITE_TO_CALL
}
