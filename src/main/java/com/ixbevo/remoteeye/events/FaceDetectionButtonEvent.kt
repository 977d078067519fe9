package com.ixbevo.remoteeye.events

/* Mediapipe:
 Event for notifying the voicecommand class that the face detect button has been clicked
 and the detection process started */
class FaceDetectionButtonEvent {
//No parameters are used
}
