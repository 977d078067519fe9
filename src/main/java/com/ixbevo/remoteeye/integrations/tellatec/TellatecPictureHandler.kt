/*
 * Sends the given bitmap through PictureSender as soon as an instance is built; the object keeps
 * no state afterwards.
 */
package com.ixbevo.remoteeye.integrations.tellatec

import android.graphics.Bitmap
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.picture.PictureSender

class TellatecPictureHandler(bitmap: Bitmap, hubManager: SignalRCore, activity: MainActivity) {

    init {
        PictureSender.send(bitmap, hubManager, activity)
    }
}
