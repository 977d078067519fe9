/*
 * Carries one read-only flag copied from the recording constructor argument.
 */
package com.ixbevo.remoteeye.events

class RemoteRecordingEvent(recording : Boolean){
    val isRecording = recording
}
