/*
 * Turns a response string into two flags: "start" sets the start flag, "stop" the stop flag, and
 * any other string leaves both false.
 */
package com.ixbevo.remoteeye.events

class ShareScreenOSEvent(response: String) {

    private var startScreensharingOS = false
    private var stopScreensharingOS = false

    init {
        if(response == "start") {
            startScreensharingOS = true
        } else if(response == "stop") {
            stopScreensharingOS = true
        }

    }

    fun stopOSScreensharing() = stopScreensharingOS
    fun startOSScreensharing() = startScreensharingOS
}
