package com.ixbevo.remoteeye.events

/*
Event class for notifying the terminal to NOT run the methods: startListener and initCamera
from the CameraFragment class
 */
class CameraClosedEvent {
}
