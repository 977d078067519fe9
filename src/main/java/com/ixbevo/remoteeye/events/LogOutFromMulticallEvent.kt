/*
 * Carries one device id, fixed at construction and never changed afterwards.
 */
package com.ixbevo.remoteeye.events

class LogOutFromMulticallEvent(deviceId: Int) {
    val deviceId: Int = deviceId
}
