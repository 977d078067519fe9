package com.ixbevo.remoteeye.events

/**
 * The hub's answer to an unlink request.
 */
class UnlinkResponseEvent(val success: Boolean)
