/*
 * Receives one captured frame buffer together with its pixel width and height.
 */
package com.ixbevo.remoteeye.screensharing

import java.nio.ByteBuffer

interface MediaProjectionHandler {

    fun sendFrame(imageBuffer: ByteBuffer, width: Int, height: Int)
}
