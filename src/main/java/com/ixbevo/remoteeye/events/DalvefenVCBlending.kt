/*
 * Holds one read-only Int, blendingMode, and has no behaviour.
 */
package com.ixbevo.remoteeye.events

class DalvefenVCBlending(val blendingMode: Int) {
}
