/*
 * Wraps android.util.Log with the same five levels, but every call is gated by the constant LOG,
 * which is false, so nothing is written.
 */
package com.ixbevo.remoteeye

object Log {
    /**
     * When this is true, a null text throws at the !! before anything is logged.
     */
    private const val LOG = false
    fun i(tag: String?, text: String?) {
        if (LOG) {
            android.util.Log.i(tag, text!!)
        }
    }

    fun e(tag: String?, text: String?) {
        if (LOG) {
            android.util.Log.e(tag, text!!)
        }
    }

    fun d(tag: String?, text: String?) {
        if (LOG) {
            android.util.Log.d(tag, text!!)
        }
    }

    fun v(tag: String?, text: String?) {
        if (LOG) {
            android.util.Log.v(tag, text!!)
        }
    }

    fun w(tag: String?, text: String?) {
        if (LOG) {
            android.util.Log.w(tag, text!!)
        }
    }
}
