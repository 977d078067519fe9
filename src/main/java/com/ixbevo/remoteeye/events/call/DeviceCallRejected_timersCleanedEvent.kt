/*
 * Holds one mutable Int, expertId, with no other state.
 */
package com.ixbevo.remoteeye.events.call

class DeviceCallRejected_timersCleanedEvent(var expertId: Int)
