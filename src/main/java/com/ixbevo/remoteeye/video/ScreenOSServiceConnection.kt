/*
 * Receives the connection to the screen-sharing service and registers itself on its
 * MediaProjectionBinder as the MediaProjectionHandler. Frames handed to sendFrame are then posted
 * on the default EventBus as ScreenOSSendFrameEvent with their width and height. On disconnect the
 * binder reference is dropped and the bound flag cleared.
 */
package com.ixbevo.remoteeye.video

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.ixbevo.remoteeye.events.ScreenOSSendFrameEvent
import com.ixbevo.remoteeye.screensharing.MediaProjectionBinder
import com.ixbevo.remoteeye.screensharing.MediaProjectionHandler

import java.nio.ByteBuffer

import org.greenrobot.eventbus.EventBus

class ScreenOSServiceConnection : ServiceConnection, MediaProjectionHandler {

    private var mediaProjectionServiceIsBound = false

    private var mediaProjectionBinder: MediaProjectionBinder? = null

    override fun onServiceConnected(componentName: ComponentName?, service: IBinder?) {
        mediaProjectionServiceIsBound = true
        mediaProjectionBinder = service as MediaProjectionBinder
        if (mediaProjectionBinder != null)
            // From here the binder holds this object as its handler until it is replaced.
            mediaProjectionBinder!!.mediaProjectionHandler = this
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        mediaProjectionBinder = null
        mediaProjectionServiceIsBound = false
    }

    override fun sendFrame(imageBuffer: ByteBuffer, width: Int, height: Int) {
        EventBus.getDefault().post(ScreenOSSendFrameEvent(imageBuffer, width, height))
    }
}
