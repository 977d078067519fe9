/*
 * Shared numeric limits and a fixed keep-alive reply string, all compile-time constants.
 */
package com.ixbevo.remoteeye.comm

class SignalRConstants {
    companion object{
        const val RECONNECTION_TIMEOUT = 5000
        const val RESTART_APP_TIME = 30000
        const val KEEP_ALIVE_TIMEOUT = 10000
        const val KEEP_ALIVE_RESPONSE = "Caracola"
    }
}
