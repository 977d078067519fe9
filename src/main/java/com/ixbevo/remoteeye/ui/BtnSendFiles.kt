/*
 * Offers a button that opens a three-choice dialog to take a photo, record a video or open the
 * upload screen. Each choice starts an activity for result from the main activity, with request
 * codes 3, 4 and 1. When the device does not allow sending files, the button and its label are
 * hidden and the object never registers with the event bus, so none of its handlers run. Otherwise
 * it registers once and unregisters when the main activity is destroyed. Main-screen events toggle
 * visibility, a call event closes the dialog and the camera activities, and voice events drive the
 * same paths as the dialog items.
 */
package com.ixbevo.remoteeye.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.Directories
import com.ixbevo.remoteeye.ErrorMessages
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.NetworkUtils
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.events.VoiceOfflineMode
import com.ixbevo.remoteeye.events.VoiceRecordVideo
import com.ixbevo.remoteeye.events.VoiceTakePicture
import com.ixbevo.remoteeye.events.VoiceUploadFile
import com.ixbevo.remoteeye.events.call.CallEvent
import com.ixbevo.remoteeye.fontawesome.FontManager
import com.ixbevo.remoteeye.timers.InactivityTimer
import com.ixbevo.remoteeye.extensions.doOnDestroy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class BtnSendFiles(private val btnSendFile: TextView,
                   private val txtSendFiles: TextView,
                   val context: Context,
                   val mainActivity: MainActivity)
{
    /**
     * Dialog from the latest click. It is null before the first click and after a call event, and
     * while null the photo and video voice commands do nothing.
     */
    private var alert: AlertDialog? = null
    /**
     * Absolute path of the latest photo target, set by createFile just before the camera is
     * launched; empty until the first photo request.
     */
    var mCurrentPhotoPath: String = ""


    init {
        if (!DeviceInformation.sendFiles()) {
            setVisibility(false)
        } else {
            EventBus.getDefault().register(this)
            mainActivity.doOnDestroy { EventBus.getDefault().unregister(this) }
            if(DeviceInformation.isDalvefenMSeries()){
                // Shifts the label down 7 pixels on that series, once per construction.
                txtSendFiles.y += 7
            }

            btnSendFile.typeface = FontManager.getTypeface(context, "FontAwesome/FontAwesome.ttf")

            btnSendFile.setOnClickListener {
                InactivityTimer.userInteractionRegistered()

                val options = arrayOf<CharSequence>(mainActivity.resources.getString(R.string.photo), mainActivity.resources.getString(R.string.video), mainActivity.resources.getString(R.string.upload_file_to_server))
                val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                builder.setTitle(mainActivity.resources.getString(R.string.select_option))
                // which is the index into options, so the order of the three strings must match
                // these branches.
                builder.setItems(options) { _, which ->when (which){
                        0 ->               openCamPhoto()
                        1 ->               openCamVideo()
                        2 ->               openSendFiles()
                    }

                }
                alert = builder.create()
                alert!!.show()
            }

            showText()
        }
    }

    private fun showText() {
        if (DeviceInformation.showVoiceCommandsButtonsText()) {
            txtSendFiles.visibility = View.VISIBLE
        }
    }

    private fun hideText() = txtSendFiles.visibility
        .let { txtSendFiles.visibility = View.INVISIBLE }


    private fun openCamPhoto() {
        mainActivity.isSendFilesActivityOpen = true

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val photoFile = createFile()

        // The authority is the package name plus ".provider", which has to match a FileProvider
        // declared for the app or getUriForFile throws; with EXTRA_OUTPUT the camera app writes
        // the image to this URI.
        val photoURI = FileProvider.getUriForFile(mainActivity, context.packageName + ".provider", photoFile)

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        // Request code 3 is also finished by the call-event handler, so the two must stay equal.
        mainActivity.startActivityForResult(takePictureIntent, 3)
    }

    private fun createFile(): File {
        //Create a file to store the image
        val date = Calendar.getInstance().time
        // Whitespace is stripped from the app name, and the timestamp uses yyyyMMdd_HHmmss in the
        // default locale. The result is the name, "Photo_", eight date digits, an underscore, six
        // time digits and ".jpg". Two requests within the same second get the same name.
        val appName = context.resources.getString(R.string.app_name).replace("\\s".toRegex(), "")
        val imageFileName = appName + "Photo_" + date.toStringApiLevel("yyyyMMdd_HHmmss") + ".jpg"
        val photoFile = File(Directories.savePhotoPath(), imageFileName)
        mCurrentPhotoPath = photoFile.absolutePath
        return photoFile
    }

    private fun openCamVideo() {
        mainActivity.isSendFilesActivityOpen = true

        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

        // Limit the recording size to 245 MB except on DorriTix devices
        if (!DeviceInformation.isDorriTixOS()) {
            // 245 × 1024 × 1024 = 256,901,120 bytes, passed as a Long.
            takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 245L * 1024 * 1024)
        }
        // Request code 4 matches the one finished on a call event.
        mainActivity.startActivityForResult(takeVideoIntent, 4)
    }


    private fun openSendFiles() {
        mainActivity.isSendFilesActivityOpen = true
        val intent =  Intent(context, SendFilesActivity::class.java)
        // Connectivity is checked only for the upload screen; without a connection an error
        // message is shown and nothing is launched.
        val isInternetAvailable = NetworkUtils().isConnected(context)

        if(isInternetAvailable){
            ActivityCompat.startActivityForResult(mainActivity, intent, 1, null)
        }
        else {
            ErrorMessages.noInternetConnection(mainActivity)
        }
    }

    private fun setVisibility(act: Boolean) {
        // The button is visible only when asked for and the feature is allowed; otherwise it
        // becomes INVISIBLE and keeps its layout space.
        if (act && DeviceInformation.sendFiles()) {
            btnSendFile.visibility = View.VISIBLE
        } else {
            btnSendFile.visibility = View.INVISIBLE
        }

        // The label follows act alone, but showText still requires the voice-command-text setting,
        // so act true can leave the label hidden.
        if (act) {
            showText()
        } else {
            hideText()
        }
    }

    // #####################################
    // Events
    // #####################################

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showMainScreenEvent: ShowMainScreenEvent) {
        // Here isActive true shows the button, the opposite of the take-photo and switch-camera
        // buttons, which hide on it.
        setVisibility(showMainScreenEvent.isActive)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(callEvent: CallEvent) {
        // Closes and clears the options dialog so later photo or video voice commands are ignored,
        // then finishes any camera activity started with codes 3 or 4.
        alert?.dismiss()
        alert = null

        mainActivity.finishActivity(3)
        mainActivity.finishActivity(4)
    }

    private fun Date.toStringApiLevel(format: String, locale: Locale = Locale.getDefault()): String =
        SimpleDateFormat(format, locale).format(this)

    // #####################################
    // Voice commands
    // #####################################

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: VoiceOfflineMode) {
        // Opens the options dialog through the same click path, including the inactivity-timer
        // call.
        btnSendFile.performClick()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: VoiceTakePicture) {
        // Acts only while the dialog from a click exists and is showing; the dialog is left open
        // when the camera starts.
        alert?:return

        if (alert!!.isShowing) {
            openCamPhoto()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: VoiceRecordVideo) {
        alert?:return

        if (alert!!.isShowing) {
            openCamVideo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: VoiceUploadFile) {
        // Unlike the photo and video commands, this one does not need the dialog to be open.
        openSendFiles()
    }
}
