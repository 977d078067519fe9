/*
 * Holds a pointer position and type, logs each construction, and compares by value over all three
 * fields.
 */
package com.ixbevo.remoteeye.events

import com.ixbevo.remoteeye.Log

/*
This class is used to propagate the red pointer on the remote device screen
*/
class PointerRedEvent(posx: Float, posy: Float, pointerType: Int) {
    val relativeX: Float = posx
    val relativeY: Float = posy
    private val pointType: Int

    init {
        Log.d("Pointer", "posx: $posx posy: $posy type: $pointerType")
        pointType = pointerType
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj == null || javaClass != obj.javaClass) return false

        val that = obj as PointerRedEvent

        // Using compareTo rather than == makes NaN equal to NaN, while -0.0f and +0.0f count as
        // different.
        @Suppress("RedundantIf")
        if (that.relativeX.compareTo(relativeX) != 0) return false
        if (that.relativeY.compareTo(relativeY) != 0) return false

        return pointType == that.pointType
    }

    override fun hashCode(): Int {
        // Here != is an IEEE comparison, so both -0.0f and +0.0f hash as 0; it is allowed for
        // unequal events to share a hash.
        var result = if (relativeX != +0.0f) relativeX.toBits() else 0
        result = 31 * result + if (relativeY != +0.0f) relativeY.toBits() else 0
        result = 31 * result + pointType
        return result
    }
}
