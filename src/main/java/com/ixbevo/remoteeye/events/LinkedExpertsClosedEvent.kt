/*
 * A stateless type whose meaning lies in its class alone.
 */
package com.ixbevo.remoteeye.events

class LinkedExpertsClosedEvent {
}
