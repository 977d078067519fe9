/*
 * Holds a ByteBuffer with its width and height, all mutable.
 */
package com.ixbevo.remoteeye.events

import java.nio.ByteBuffer

class ScreenOSSendFrameEvent(var imageBuffer: ByteBuffer, var width: Int, var height: Int)
