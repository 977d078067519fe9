/*
 * Wraps the response string of one keep-alive message, read back through getAlive. Two events are
 * equal when they have the same class and the same response text. hashCode is taken from that
 * text, so equal events always hash alike.
 */
package com.ixbevo.remoteeye.events

import kotlin.properties.Delegates

/*
Event class raised every time a Keep Alive message is sent from the server
 */
class KeepAliveEvent(response: String) {
    private var serverAlive: String by Delegates.notNull()

    init {
        serverAlive = response
    }

    fun getAlive(): String {
        return serverAlive
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj == null || javaClass != obj.javaClass) return false

        val event = obj as KeepAliveEvent

        return if (serverAlive != null) serverAlive == event.serverAlive else event.serverAlive == null
    }

    override fun hashCode(): Int {
        return if (serverAlive != null) serverAlive.hashCode() else 0
    }
}
