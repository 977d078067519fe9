/*
 * Stores the constructor's Boolean as isScreenType, set once in init.
 */
package com.ixbevo.remoteeye.events

class LowDataModeEvent (response: Boolean) {
        val isScreenType: Boolean
        init {
            isScreenType = response
        }
}
