/*
 * Identifies the call session to cancel, given directly or as the first string in a JSON object's
 * "A" array; JSON parse failures propagate to the caller.
 */
package com.ixbevo.remoteeye.events.call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelCallEvent {

    private final String sessionId;

    public CancelCallEvent(JSONObject additionalInfo) throws JSONException {
        JSONArray data = additionalInfo.getJSONArray("A");
        sessionId = data.getString(0);
    }

    public CancelCallEvent(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
