/*
 * Holds one read-only String, userConnectionId, with no other behaviour.
 */
package com.ixbevo.remoteeye.events

class StartTranslation(val userConnectionId: String)
