/*
 * Lets the user pick a linked expert and send them an image or video from the gallery. On creation
 * it registers with EventBus and requests the expert list. The reply comes back as a
 * ServerResponseEvent, is parsed into LinkedExpert objects ordered connected, away, then
 * unavailable, and is shown through LinkedExpertsListAdapter. Calling openGallery stores
 * currentExpert and starts a picker with request code 2. onActivityResult then either
 * Base64-encodes an image and sends it, or uploads a video on a worker thread. The activity
 * finishes after any send result or a CallEvent.
 */
package com.ixbevo.remoteeye.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Html
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.exifinterface.media.ExifInterface

import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.ErrorMessages
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.ServerRequest
import com.ixbevo.remoteeye.Utils
import com.ixbevo.remoteeye.events.ServerResponseEvent
import com.ixbevo.remoteeye.events.call.CallEvent
import com.ixbevo.remoteeye.image.ImageUtils
import com.ixbevo.remoteeye.timers.InactivityTimer
import com.ixbevo.remoteeye.ui.linkedexperts.LinkedExpert
import com.ixbevo.remoteeye.ui.linkedexperts.LinkedExpertsListAdapter

import java.io.File

import kotlin.properties.Delegates

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SendFilesActivity : Activity() {
    /**
     * These Delegates.notNull fields throw IllegalStateException if read before assignment;
     * listView and adapter are assigned only in updateExpertsList, after the first valid expert
     * reply.
     */
    private var linkedExpertsView: View by Delegates.notNull()
    private var listView: ListView by Delegates.notNull()
    private var expertsList: ArrayList<LinkedExpert> by Delegates.notNull()
    /**
     * Quality value passed to ImageUtils.getBase64Image for every picked image.
     */
    private val imqQuality = 75

    private var dialog: ProgressDialog by Delegates.notNull()
    private var adapter: LinkedExpertsListAdapter by Delegates.notNull()
    /**
     * Set by openGallery before a picker starts, then read by onActivityResult and by the success
     * toasts, so a result must never be handled before an expert was chosen.
     */
    private var currentExpert: LinkedExpert by Delegates.notNull()

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // requestWindowFeature must run before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Registered before the request goes out, so the MAIN-thread reply handler already exists
        // when the response is posted.
        EventBus.getDefault().register(this)
        setContentView(R.layout.linked_experts_list)

        // The list must exist before any reply, because the handler clears and refills it.
        expertsList = ArrayList()

        sendRequestGetLinkedExperts()

        dialog = ProgressDialog(this)
    }

    override fun onDestroy() {
        // Unregistering stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Posts the device uid as "deviceUid"; if building the JSON fails, the request is still sent
     * with an empty object. The "getLinkedExperts" name is the className the reply handler checks
     * for.
     */
    private fun sendRequestGetLinkedExperts() {
        val obj = JSONObject()
        try {
            obj.put("deviceUid", DeviceInformation.uidParams)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ServerRequest.sendWithoutDialogs(this, "https://portal.sample-vendor.example/ExternalApps/GetLinkedExperts",
                "getLinkedExperts", obj)
    }



    private fun clearLists() {
        expertsList.clear()
    }

    /**
     * Runs after every parsed reply and builds a new adapter each time over the shared
     * expertsList, so the list view always reflects the latest ordering.
     */
    private fun updateExpertsList() {
        val tvTitle = findViewById<TextView>(R.id.linked_experts_list_title)
        tvTitle.text = resources.getString(R.string.send_files_to_expert)

        val tvBottomList = findViewById<TextView>(R.id.tipExpertsList)

        if (DeviceInformation.showVoiceCommandsButtonsText()) {
            val text: String = resources.getString(R.string.dorritix_experts_list_tip_send_file_offline)

            tvBottomList.text = text
            tvBottomList.visibility = View.VISIBLE
        }

        val btnClose = findViewById<TextView>(R.id.btnCloseLinkedExperts)
        btnClose.visibility = View.GONE

        listView = findViewById<View>(R.id.linked_experts_list) as ListView

        // Both config strings are the same fixed prefix plus the localized send-file voice
        // command.
        val hfPositionConfigs = "hf_yes_number|hf_use_description|" +
                resources.getString(R.string.voiceCommandSendFileOffline)
        val configs = "hf_yes_number|hf_use_description|" +
                resources.getString(R.string.voiceCommandSendFileOffline)

        adapter = LinkedExpertsListAdapter(this, null, this,
                expertsList, false, true, hfPositionConfigs, configs)
        listView.adapter = adapter

        val layout = findViewById<LinearLayout>(R.id.linked_experts_linear)
        // Gives the list container full parent height and zero margins; these params assume its
        // parent is a RelativeLayout.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        params.bottomMargin = 0
        params.topMargin = 0
        params.marginStart = 0
        params.marginEnd = 0
        layout.layoutParams = params

        linkedExpertsView = findViewById(R.id.linkedExpertsView)
        linkedExpertsView.visibility = View.VISIBLE
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(responseEvent: ServerResponseEvent) {
        // Three buckets preserve server order inside each group while placing groups in the order
        // connected, away, unavailable.
        val expertObjectsConnected = ArrayList<LinkedExpert>()
        val expertObjectsAway = ArrayList<LinkedExpert>()
        val expertObjectsUnavailable = ArrayList<LinkedExpert>()

        if (responseEvent.className.equals("getLinkedExperts", ignoreCase = true)) {
            val jsonLinkedExperts: JSONArray
            try {
                jsonLinkedExperts = JSONArray(responseEvent.message)
            } catch (e: JSONException) {
                e.printStackTrace()
                // A malformed body returns before clearLists, so the previously shown list stays
                // as it was.
                return
            }
            clearLists()

            val length = jsonLinkedExperts.length()
            for (i in 0 until length) {
                // Each entry is colon-separated: name, connected, id, allowSms, allowEmail,
                // description. With limit 6 the description keeps its own colons, e.g.
                // "user1:true:12:false:true:Pumps: repair" gives description "Pumps: repair".
                // Entries need at least five fields and a numeric id, or indexing or toInt throws.
                val expertString = jsonLinkedExperts.optString(i)

                val delimiter = arrayOf(":")
                val experts = expertString.split(*delimiter, limit = 6).toTypedArray()

                val userName = experts[0]
                var expertDescription = ""
                if (experts.size >= 6) {
                    // HTML markup is converted to plain text first, then cut to 70 characters.
                    expertDescription = Html.fromHtml(experts[5], Html.FROM_HTML_MODE_LEGACY).toString()
                }

                if (expertDescription.length > 70) {
                    expertDescription = expertDescription.substring(0, 70)
                }

                // Kotlin toBoolean is true only for "true" ignoring case, so any other flag text
                // counts as false.
                val linkedExpert = LinkedExpert(
                        userName,
                        //Additional description
                        expertDescription,
                        //Connected
                        experts[1].toBoolean(),
                        experts[2].toInt(),
                        //allow Sms
                        experts[3].toBoolean(),
                        //allow Email
                        experts[4].toBoolean())
                if (linkedExpert.isConnected) {
                    expertObjectsConnected.add(linkedExpert)
                } else {
                    // A disconnected expert who allows SMS or email is still reachable offline and
                    // goes in the middle group.
                    if (linkedExpert.allowSms() || linkedExpert.allowEmail()) {
                        expertObjectsAway.add(linkedExpert)
                    } else {
                        expertObjectsUnavailable.add(linkedExpert)
                    }
                }
            }
            expertsList.addAll(expertObjectsConnected)
            expertsList.addAll(expertObjectsAway)
            expertsList.addAll(expertObjectsUnavailable)

            updateExpertsList()
        }

        // Image upload result: exactly "OK" shows a success toast naming currentExpert, anything
        // else shows the upload error; the activity finishes in both cases.
        if (responseEvent.className.equals("com.ixbevo.remoteeye.ui.sendFilesActivity", ignoreCase = true)) {
            val responseMessage = responseEvent.message
            if (responseMessage == "OK") {
                Toast.makeText(this, resources.getString(R.string.image_was_send_ok) +
                        currentExpert.userName +
                        ".", Toast.LENGTH_LONG).show()
            } else {
                ErrorMessages.uploadImageFail(this)
            }
            finish()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 2 is used by all three picker intents and by finishActivity in the
        // CallEvent handler.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && null != data) {
            if (data.data == null) {
                showToastInAsyncThread{ErrorMessages.storeMediaNotPossible(this)}
                return
            }

            val dataUriRef: Uri = data.data!!
            val idRemoteExpert = currentExpert.expertId
            // The File is used only for its name and for MIME detection; content is read through
            // the content resolver.
            val file = File(dataUriRef.path!!)
            val mimeType: String = ImageUtils.getMimeTypeForRecordedFiles(file, dataUriRef, this)

            if (mimeType.contains("image")) {
                val getBitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, dataUriRef)

                // EXIF is read from a separate stream, and only 90, 180 and 270 degree tags rotate
                // the bitmap; flips and unknown values leave it unrotated.
                val ei: ExifInterface = contentResolver.openInputStream(dataUriRef)!!.use { ExifInterface(it) }
                val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

                val bitmap: Bitmap? = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> {
                        ImageUtils.rotate(getBitmap, 90)
                    }
                    ExifInterface.ORIENTATION_ROTATE_180 -> {
                        ImageUtils.rotate(getBitmap, 180)
                    }
                    ExifInterface.ORIENTATION_ROTATE_270 -> {
                        ImageUtils.rotate(getBitmap, 270)
                    }
                    ExifInterface.ORIENTATION_NORMAL -> {
                        getBitmap
                    }
                    else -> {
                        getBitmap
                    }
                }

                val bitmapUpload = ImageUtils.getBase64Image(bitmap!!, imqQuality)
                // This branch does not finish here; the activity closes when the matching upload
                // response reaches the handler above.
                ServerRequest.sendCameraPicture(bitmapUpload, idRemoteExpert, this)
            } else if (mimeType.contains("video")) {
                // The extension is the MIME subtype, appended only when the name has no dot:
                // "video/mp4" turns name "1234" into "1234.mp4", while "clip.mp4" is left
                // unchanged.
                val fileExtension = mimeType.split("/").last()
                var fileExt = ""

                if(fileExtension != "") {
                    if(!file.name.contains(".")) {
                        fileExt = ".$fileExtension"
                    }
                }

                // Files over 250 megabytes, as computed by Utils.getFileMegabytes, are refused
                // with an error, and the activity stays open.
                val fileSize = Utils.getFileSize(this, dataUriRef)
                val megaBytes = Utils.getFileMegabytes(fileSize)

                if (megaBytes <= 250) {

                    //Start uploading video
                    val runnable = Runnable {

                        // Colons are removed from the uploaded name, e.g. "video:42" becomes
                        // "video42".
                        val fileName = file.name.replace(":", "")
                        val videoUploadStatus = Utils().uploadVideoFile("${fileName}${fileExt}", dataUriRef,
                                DeviceInformation.uidParams, idRemoteExpert, this, this, "")

                        if (videoUploadStatus) {
                            if (currentExpert.userName.isNotBlank()) {
                                showToastInAsyncThread {   Toast.makeText(this, resources.getString(R.string.video_was_send_ok) +
                                        currentExpert.userName +
                                        ".", Toast.LENGTH_LONG).show()}
                            } else {
                                showToastInAsyncThread {
                                    // With no name to append, any colon in the success text is
                                    // replaced by a period.
                                    val message: String = resources.getString(R.string.video_was_send_ok).replace(":", ".")
                                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()}
                            }
                        } else {
                            showToastInAsyncThread{ ErrorMessages.videoUploadError(this)}
                        }

                        finish()

                    }
                    val thread = Thread(runnable)
                    thread.start()
                } else {
                    showToastInAsyncThread{ErrorMessages.uploadVideoExceedLimit(this)}
                    return
                }
            } else {
                showToastInAsyncThread{ErrorMessages.uploadFileWrongFilepath(this, mimeType)}
                return
            }
        }
    }

    /**
     * Posts the block to the main looper, so it can be called from any thread; even on the main
     * thread it runs later, not inline.
     */
    private fun showToastInAsyncThread(function: () -> Unit) {
        val handler: Handler = Handler(Looper.getMainLooper())
        handler.post({
            function()
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(callEvent: CallEvent) {
        finish()
        // finishActivity(2) also closes any picker still open under request code 2.
        finishActivity(2)
    }

    /**
     * Picker choice: mobile devices on API 33 or higher use the system photo picker, two device
     * flags force ACTION_GET_CONTENT, and all others use ACTION_PICK. The first and last fall back
     * to ACTION_GET_CONTENT when no activity handles the intent.
     */
    fun openGallery(expert: LinkedExpert) {
        InactivityTimer.userInteractionRegistered()
        currentExpert = expert

        if(DeviceInformation.isMobile && Build.VERSION.SDK_INT >= 33) {
            try {
                openGalleryWithPhotoPicker()
            } catch (e: ActivityNotFoundException) {
                openGalleryWithGet()
            }
        } else if(DeviceInformation.isDorriTixOS || DeviceInformation.isMoverioBt40) {
            openGalleryWithGet()
        } else {
            try {
                openGalleryWithPick()
            } catch (e: ActivityNotFoundException) {
                openGalleryWithGet()
            }
        }
    }

    private fun openGalleryWithPhotoPicker() {
        val intent = Intent(MediaStore.ACTION_PICK_IMAGES)

        ActivityCompat.startActivityForResult(this@SendFilesActivity, intent, 2, null)
    }

    private fun openGalleryWithPick() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "*/*"
        val mimeTypes = arrayOf("image/*", "video/*")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)

        ActivityCompat.startActivityForResult(this@SendFilesActivity,
                Intent.createChooser(intent, resources.getString(R.string.select_file)),
                2, null)
    }

    private fun openGalleryWithGet() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*")
        val mimeTypes = arrayOf("image/*", "video/*")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)

        ActivityCompat.startActivityForResult(this@SendFilesActivity,
                Intent.createChooser(intent, resources.getString(R.string.select_file)),
                2, null)
    }

    /**
     * selectedItemPosition is -1 when nothing is selected, so nothing happens then. Otherwise the
     * selected row gets focus, or, if it cannot take focus, selection resets to the first row and
     * the list takes focus. listView must already be assigned.
     */
    fun dalvefenMSeriesKeyEvent() {
        if (listView.selectedItemPosition >= 0) {
            val selectedView = listView.selectedView
            if (selectedView.isFocusable) {
                selectedView.requestFocus()
            } else {
                listView.setSelection(0)
                listView.requestFocus()
            }
        }
    }
}
