/*
 * Carries one subtitle text as an event and writes it to the shared logger when built; equality
 * and hashing depend only on that text, and two null texts count as equal.
 */
package com.ixbevo.remoteeye.events;

import com.ixbevo.remoteeye.Log;

public class AudioSubtitleEvent {

    private String message;

    public AudioSubtitleEvent(String text, String tag) {
        message = text;

        // Each construction logs the text once under a fixed tag.
        Log.INSTANCE.i("AudioSubtitleEvent", message);

    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioSubtitleEvent that = (AudioSubtitleEvent) o;

        return message != null ? message.equals(that.message) : that.message == null;
    }

    @Override
    public int hashCode() {
        return message != null ? message.hashCode() : 0;
    }
}
