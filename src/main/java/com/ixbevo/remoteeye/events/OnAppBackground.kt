package com.ixbevo.remoteeye.events

/*
Event class used for notifying the terminals that the app is no longer visible
 */
class OnAppBackground() {
}
