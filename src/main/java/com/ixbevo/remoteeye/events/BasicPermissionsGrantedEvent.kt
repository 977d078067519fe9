package com.ixbevo.remoteeye.events

/*
Event class used for configuring the app after the permissions have been granted
(Camera, Audio, Network State and Internet)
 */
class BasicPermissionsGrantedEvent{
}
