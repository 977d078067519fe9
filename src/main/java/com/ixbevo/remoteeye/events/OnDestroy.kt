/*
 * A field-less type that carries no data beyond its own class.
 */
package com.ixbevo.remoteeye.events

class OnDestroy {
}
