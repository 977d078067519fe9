/*
 * Parses the JSON text once, keeping the object with its action and id; a missing key throws
 * JSONException.
 */
package com.ixbevo.remoteeye.events

import org.json.JSONObject

class CanvasObjectEvent(jsonObject: String) {
    val params: JSONObject
    val action : String
    val id: Int

    init{
        params = JSONObject(jsonObject)
        action = params.getString("action")
        id = params.getInt("id")
    }

}
