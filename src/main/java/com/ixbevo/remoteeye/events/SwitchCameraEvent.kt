/*
 * Empty class with no state; instances differ only by type.
 */
package com.ixbevo.remoteeye.events

class SwitchCameraEvent
