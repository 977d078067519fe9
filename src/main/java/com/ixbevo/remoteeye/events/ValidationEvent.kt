package com.ixbevo.remoteeye.events

/**
 * The hub validated the device; carries the hub's message.
 */
class ValidationEvent(val message: String)
