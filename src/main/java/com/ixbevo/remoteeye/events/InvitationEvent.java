/*
 * Carries one invitation code string as an event; equality uses Objects.equals, so two null codes
 * match, and the hash is the code's hash or zero.
 */
package com.ixbevo.remoteeye.events;

import java.util.Objects;

public class InvitationEvent {

    private String invitationCode;

    public InvitationEvent(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InvitationEvent that = (InvitationEvent) o;

        return Objects.equals(invitationCode, that.invitationCode);
    }

    @Override
    public int hashCode() {
        return invitationCode != null ? invitationCode.hashCode() : 0;
    }
}
