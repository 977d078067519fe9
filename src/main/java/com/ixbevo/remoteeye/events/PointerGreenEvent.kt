package com.ixbevo.remoteeye.events

/*
This class is used to propagate the green points on the remote device screen
*/
class PointerGreenEvent(posx: Float, posy: Float, type: Int) {
    val relativeX: Float = posx
    val relativeY: Float = posy
    private val pointType: Int = type

    override fun hashCode(): Int {
        // Both 0.0f and -0.0f fail the != test and hash as 0. The fields are combined with a
        // factor of 31.
        var result = if (relativeX != +0.0f) relativeX.toBits() else 0
        result = 31 * result + if (relativeY != +0.0f) relativeY.toBits() else 0
        result = 31 * result + pointType
        return result
    }
}
