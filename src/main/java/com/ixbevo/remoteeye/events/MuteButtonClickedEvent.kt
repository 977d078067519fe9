package com.ixbevo.remoteeye.events

/*
Event class used to update the mute button state
 */
class MuteButtonClickedEvent (isMicMuted : Boolean){
    /**
     * The state is set once at construction. Only a getter is exposed.
     */
    private var muteMic : Boolean

    init{
        muteMic = isMicMuted
    }
    fun isMicMuted(): Boolean{
        return muteMic
    }
}
