package com.ixbevo.remoteeye.integrations

import com.ixbevo.remoteeye.updsystem.UpdateSystem

class OcchioRemoto {
    /**
     * Disable the update system
     */
    init {
        // This stays off for the whole process, because nothing here re-enables it.
        UpdateSystem.ENABLED = false
    }
}
