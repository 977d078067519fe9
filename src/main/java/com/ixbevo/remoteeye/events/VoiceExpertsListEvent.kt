/*
 * Holds one read-only Int, number, and has no behaviour.
 */
package com.ixbevo.remoteeye.events

class VoiceExpertsListEvent(val number: Int)
