package com.ixbevo.remoteeye.events

/* Mediapipe:
Event for notifying the voicecommand class of the result from the face detection process
 */
class FaceDetectionResultEvent(var isHDPicture: Boolean) {
}
