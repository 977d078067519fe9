package com.ixbevo.remoteeye.events

/**
 * Locks or unlocks the see-through button, saying why it is locked.
 */
class LockSeeThroughBttnEvent(val mode: Mode) {
    enum class Mode {
        LOCKED_NORMAL, LOCKED_BACAUSE_RED_DOT, UNLOCKED
    }
}
