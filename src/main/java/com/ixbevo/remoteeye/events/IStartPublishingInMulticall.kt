/*
 * Carries one read-only flag, copied from the recordingVideo constructor argument.
 */
package com.ixbevo.remoteeye.events

class IStartPublishingInMulticall(recordingVideo: Boolean) {
	val isRecordingVideo: Boolean = recordingVideo
}
