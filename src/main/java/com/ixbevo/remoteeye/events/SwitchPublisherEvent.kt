/*
 * Holds a read-only Int deviceId and Boolean isRecordingVideo, nothing more.
 */
package com.ixbevo.remoteeye.events

class SwitchPublisherEvent(val deviceId: Int, val isRecordingVideo: Boolean) {
}
