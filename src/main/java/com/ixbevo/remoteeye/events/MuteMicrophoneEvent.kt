/*
 * Holds one mute state. Every instance hashes to 1, while equality stays identity-based.
 */
package com.ixbevo.remoteeye.events

class MuteMicrophoneEvent (state : Boolean){
    private var muteMic : Boolean

    init{
        muteMic = state
    }
    fun getMuteMicrophone(): Boolean{
        return muteMic
    }

    override fun hashCode(): Int {
        return 1
    }
}
