/*
 * Carries one integer zoom level, built directly or read from the first element of a JSON object's
 * "A" array; equality compares the zoom values.
 */
package com.ixbevo.remoteeye.events;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoomEvent {

    private int zoom;

    public ZoomEvent(JSONObject object) {
        try {
            // On a missing array or a non-integer first element the exception is printed and zoom
            // stays 0; for example {"A":[3]} yields 3.
            JSONArray array = object.getJSONArray("A");
            zoom = array.getInt(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument throws NullPointerException when unboxed.
     */
    public ZoomEvent(Integer zoom) {
        this.zoom = zoom;
    }

    public int getZoom() {
        return zoom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ZoomEvent zoomEvent = (ZoomEvent) o;

        return zoom == zoomEvent.zoom;
    }

    @Override
    public int hashCode() {
        return zoom + "".hashCode();
    }
}
