package com.ixbevo.remoteeye.events

/*
 Event for notifying the app that MediaPipe crashed on startup
 */
class MediapipeCrashOnStartup {

}
