/*
 * Binder that carries a MediaProjectionHandler, null until a caller sets it.
 */
package com.ixbevo.remoteeye.screensharing

import android.os.Binder

class MediaProjectionBinder : Binder() {
    var mediaProjectionHandler: MediaProjectionHandler? = null
}
