package com.ixbevo.remoteeye.events

/*
Event class for notifying the laser that the laser button was clicked
 */
class LaserButtonEvent {

}
