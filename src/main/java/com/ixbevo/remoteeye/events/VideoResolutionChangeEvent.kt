/*
 * Holds a read-only resolution Int and logs it when constructed.
 */
package com.ixbevo.remoteeye.events

import com.ixbevo.remoteeye.Log

class VideoResolutionChangeEvent(val resolution: Int) {
    init {
        Log.d("VideoResolutionChangeEvent to", resolution.toString())
    }
}
