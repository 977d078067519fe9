package com.ixbevo.remoteeye.events

/*
Event class used for notifying the terminals that the app has gone to the foreground
 */
class OnAppForeground() {

}
