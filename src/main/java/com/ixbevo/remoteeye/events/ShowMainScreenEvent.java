/*
 * Signals whether the main screen should be active and records which kind of call led to it, so a
 * receiver can tell a multicall invitation from a plain call start.
 */
package com.ixbevo.remoteeye.events;

import com.ixbevo.remoteeye.events.call.CallEvent;
import com.ixbevo.remoteeye.events.call.CallEventType;

import java.util.Objects;

public class ShowMainScreenEvent {
    private final boolean active;
    private final CallEventType callEventType;

    public ShowMainScreenEvent(boolean active, CallEvent callEvent){
        this.active = active;
        // A null call event counts as START_CALL, so deviceIsInvitedInMulticall then returns
        // false.
        if(callEvent==null){
            callEventType = CallEventType.START_CALL;
        } else {
            callEventType = callEvent.getEventType();
        }
    }

    @Override
    public boolean equals(Object o){
        // Equality and hash use only the active flag; two events with different call types but the
        // same flag are equal.
        if(o instanceof ShowMainScreenEvent){
            ShowMainScreenEvent other = (ShowMainScreenEvent) o;
            return active == other.active;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(active);
    }

    public boolean isActive() {
        return active;
    }

    public boolean deviceIsInvitedInMulticall() {
        return callEventType == CallEventType.INVITE_TO_CALL;
    }
}
