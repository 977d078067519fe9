/*
 * Holds one text message, built either directly from a string or from a JSON object whose "A"
 * array holds the message as its first element.
 */
package com.ixbevo.remoteeye.events;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageEvent {

    private String message;

    public MessageEvent(JSONObject string) {
        try {
            // If "A" is missing or its first element can't be read, the exception is printed and
            // message stays null; for example {"A":["hi"]} yields "hi".
            JSONArray message = string.getJSONArray("A");
            this.message = message.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public MessageEvent(String string) {
        message = string;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageEvent that = (MessageEvent) o;

        return message != null ? message.equals(that.message) : that.message == null;
    }

    @Override
    public int hashCode() {
        return message != null ? message.hashCode() : 0;
    }
}
