/*
 * Empty class with no fields, methods or constructor arguments.
 */
package com.ixbevo.remoteeye.events

class VoiceNoEvent
