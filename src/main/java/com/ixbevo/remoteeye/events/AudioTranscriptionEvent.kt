/*
 * Wraps one message string, exposed as a read-only message property.
 */
package com.ixbevo.remoteeye.events

class AudioTranscriptionEvent(val message: String, userRole: String) {
}
