/*
 * Holds two inactivity limits, either passed in directly or read from JSON.
 */
package com.ixbevo.remoteeye.events

import org.json.JSONObject

class ConfigurationEvent {
    var inactivityMaxMinutes : Int
    var inactivityFirstWarningMinutes : Int

    constructor(jsonObject: JSONObject){
        // Reads indexes 0 and 1 of array "A": {"A":[30,25]} gives max 30 and warning 25, and fewer
        // entries throw.
        inactivityMaxMinutes  = jsonObject.getJSONArray("A").getInt(0)
        inactivityFirstWarningMinutes  = jsonObject.getJSONArray("A").getInt(1)
    }

    constructor(iMaxMinutes : Int, iFirstWarningMinutes : Int){
        inactivityMaxMinutes = iMaxMinutes
        inactivityFirstWarningMinutes = iFirstWarningMinutes
    }
}
