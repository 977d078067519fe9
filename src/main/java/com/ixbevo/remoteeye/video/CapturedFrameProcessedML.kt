/*
 * Carries a frame as an IntArray together with its width, height and rotation.
 */
package com.ixbevo.remoteeye.video

class CapturedFrameProcessedML internal constructor(
        val frame: IntArray,
        val frameWidth: Int,
        val frameHeight: Int,
        val rotation: Int)
