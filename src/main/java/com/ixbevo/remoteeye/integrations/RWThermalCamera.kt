/*
 * Manages launching the camera in thermal mode and tracks an isConnected flag. Construction
 * registers the instance on the default EventBus, so CallEvent posts reach it on the main thread,
 * and any call that is not thermal clears the flag. openThermalCamera first creates a MediaStore
 * image entry under DCIM with a timestamped name. It then starts an image capture intent that
 * writes into that entry, tagged with a thermal mode extra.
 */
package com.ixbevo.remoteeye.integrations

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import com.ixbevo.remoteeye.events.call.CallEvent
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RWThermalCamera(val context: Context) {

    var isConnected = false

    init {
        // Each new instance registers here, so every construction adds another subscriber to the
        // default bus.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(callEvent: CallEvent) {
        if (!callEvent.isThermal()) {
            isConnected = false
        }
    }

    /*
    * TOOLS ZONE
    * */

    fun openThermalCamera(activity: Activity) {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, getFilename())
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)

        // Creating the row first yields a content URI for the camera app to write the JPEG into;
        // insert returns null if the row cannot be created.
        val uri = activity.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values
        )

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.putExtra("rw_camera_mode", "thermal")
        // The result comes back to this activity's onActivityResult under request code 129.
        activity.startActivityForResult(intent, 129)
    }

    private fun getFilename(): String {
        // SS is milliseconds padded to at least two digits, so 5 ms prints 05 and 123 ms prints
        // 123.
        val time = SimpleDateFormat("yyyyMMddHHmmssSS").format(Date())
        return "reThermal$time.jpg"
    }
}
