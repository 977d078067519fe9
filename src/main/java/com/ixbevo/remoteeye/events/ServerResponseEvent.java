/*
 * Reads the "result" and "className" strings from a server JSON reply; equality compares both
 * fields, null-aware, while the hash uses only the result, so equal objects still hash alike.
 */
package com.ixbevo.remoteeye.events;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponseEvent {

    private String message;
    private String className;

    public ServerResponseEvent(JSONObject message){
        // Fields are read in order: if "result" is missing neither is set, and if only "className"
        // is missing the result is kept and className stays null.
        try {
            this.message = message.getString("result");
            this.className = message.getString("className");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMessage() {
        return message;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServerResponseEvent that = (ServerResponseEvent) o;

        if (message != null ? !message.equals(that.message) : that.message != null)
            return false;
        return className != null ? className.equals(that.className) : that.className == null;

    }

    @Override
    public int hashCode() {
        return message != null ? message.hashCode() : 0;
    }
}
