/*
 * Wraps one Android MotionEvent as a read-only property, nothing more.
 */
package com.ixbevo.remoteeye.events

import android.view.MotionEvent

class TouchEvent(val event: MotionEvent)
