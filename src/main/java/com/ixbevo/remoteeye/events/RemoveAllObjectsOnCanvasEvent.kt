package com.ixbevo.remoteeye.events

/**
 * Marker event; subscribers dispatch on the class, as it has no data.
 */
class RemoveAllObjectsOnCanvasEvent
