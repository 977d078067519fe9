/*
 * Downloads the document named in an event, saves it in the PDF directory and opens it in an
 * external viewer through a FileProvider content URI. The instance registers with EventBus when it
 * is built and unregisters when the activity is destroyed. For each DownloadDocumentEvent the file
 * is fetched off the UI thread; back on the UI thread the hub is notified and a view Intent is
 * built and kept in openDocumentIntent. If the app may write system settings, the rotation is set
 * before the viewer starts; otherwise dialogs let the user open the settings screen, read an
 * auto-rotate explanation or stop being asked. afterPermissionsPage relaunches the kept intent
 * once control returns.
 */
package com.ixbevo.remoteeye

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import android.provider.Settings
import android.view.Surface
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.DownloadDocumentEvent
import com.ixbevo.remoteeye.extensions.doOnDestroy

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DownloadDocument(private var mainAct: Activity, private val hubManager: SignalRCore) {

    /**
     * Set on each download and read later by the dialog callbacks and by afterPermissionsPage,
     * which clears it so the viewer starts from there at most once.
     */
    private var openDocumentIntent: Intent? = null

    init {
        EventBus.getDefault().register(this)
        // The destroy hook removes the registration made above, so events stop reaching this
        // object once the activity ends.
        mainAct.doOnDestroy { EventBus.getDefault().unregister(this) }
    }

    /**
     * ASYNC mode runs this handler on a background thread, so the blocking download in
     * saveDocument stays off the UI thread, and all view work is posted through runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEventMainThread(downloadDocumentEvent: DownloadDocumentEvent) {

        // Only the last path segment comes back, e.g. docs/a/report.pdf gives report.pdf. An
        // IOException is rethrown as RuntimeException, so nothing below runs in that case.
        val doc = saveDocument(downloadDocumentEvent.getUrl())
        mainAct.runOnUiThread {
        val text = "${mainAct.getString (R.string.download_document)}$doc"
        Toast.makeText(mainAct, text, Toast.LENGTH_LONG).show()
        val pdfPath: String = Directories.getPDFFilePath(mainAct)

        val file = File(pdfPath)
        val fileToRead = File(file, doc)
        // The MIME type is taken from the file extension. For an extension MimeTypeMap does not
        // know, type is null and the whole block is skipped: no hub message is sent and nothing
        // opens.
        val ext = MimeTypeMap.getFileExtensionFromUrl(fileToRead.toString())
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)

        type?.let {
            // The hub is notified before any viewer is started, even if starting the viewer fails
            // later.
            hubManager.sendDownloadDocument()
            try{

                val contentUri = FileProvider.getUriForFile(mainAct, "com.ixbevo.remoteeye.provider", fileToRead)

                // READ_URI_PERMISSION lets the viewer read the content URI, and NO_HISTORY keeps
                // the viewer out of the back stack once the user leaves it.
                this@DownloadDocument.openDocumentIntent = Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .setDataAndType(contentUri, type)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION)

                // With write-settings access the user rotation is set to ROTATION_90 before the
                // document opens.
                if(checkWriteSettingsPermission()){
                    Settings.System.putInt(
                        mainAct.contentResolver,
                        Settings.System.USER_ROTATION,
                        Surface.ROTATION_90
                    )
                    ActivityCompat.startActivity(mainAct, openDocumentIntent!!, null)
                }else{
                    // The cast requires mainAct to be a MainActivity. The flag stays true until
                    // the user picks the never-ask button.
                    var requestPermission = DevicePreferences(mainAct.applicationContext, mainAct as MainActivity).requestPermission()
                    if(requestPermission) {
                        // Three buttons: positive leads to a second dialog about the settings
                        // screen, negative shows an auto-rotate explanation, and neutral stores
                        // never-ask and opens the document.
                        Utils.showSimpleMessage(
                            mainAct,
                            mainAct.getString(R.string.ask_permission_orientation),
                            mainAct.getString(R.string.write_settings_explaining), { _, which ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        // Open settings screen
                                        Utils.showSimpleMessage(mainAct, null, mainAct.resources.getString(R.string.open_write_settings_screen), { _, settingsWhich ->
                                            when (settingsWhich) {
                                                DialogInterface.BUTTON_POSITIVE -> {
                                                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                                    intent.data = Uri.parse("package:" + mainAct.packageName)
                                                    // openDocumentIntent is left in place, so
                                                    // afterPermissionsPage can start the viewer when the
                                                    // user comes back.
                                                    mainAct.startActivityForResult(intent, 5)
                                                }
                                                else -> {
                                                    // Declining the settings screen still opens the
                                                    // document, only without the rotation change.
                                                    ActivityCompat.startActivity(mainAct, openDocumentIntent!!, null)
                                                }
                                            }
                                        }, mainAct.resources.getString(R.string.ok), mainAct.resources.getString(R.string.cancel), false)
                                    }
                                    DialogInterface.BUTTON_NEGATIVE -> {
                                        // In this branch the document opens only on the positive
                                        // button; any other choice leaves it unopened.
                                        Utils.showCustomViewMessage(mainAct, mainAct.getString(R.string.auto_rotate_explaining), R.drawable.auto_rotation, { _, rotateWhich ->
                                            when (rotateWhich) {
                                                DialogInterface.BUTTON_POSITIVE -> {
                                                    //chcesz document
                                                    ActivityCompat.startActivity(mainAct, openDocumentIntent!!, null)
                                                }
                                            }
                                        }, false)
                                    }
                                    DialogInterface.BUTTON_NEUTRAL -> {
                                        // Never ask again
                                        DevicePreferences(mainAct.applicationContext, mainAct as MainActivity).setRequestPermission(false)
                                        ActivityCompat.startActivity(mainAct, openDocumentIntent!!, null)
                                    }
                                }
                            }, mainAct.getString(R.string.permission_request_yes), mainAct.getString(R.string.permission_request_no), mainAct.getString(R.string.permission_request_no_never), false
                        );
                    }else{
                        // Never-ask was stored earlier, so the document opens straight away
                        // without a rotation change.
                        ActivityCompat.startActivity(mainAct, openDocumentIntent!!, null)
                    }
                }
            } catch (e: ActivityNotFoundException) {
                // Raised when no installed app can handle the MIME type.
                Toast.makeText(mainAct, R.string.error_unable_open_document, Toast.LENGTH_SHORT).show()
            }

        }
        }
    }

    private fun checkWriteSettingsPermission(): Boolean {
        return Settings.System.canWrite(mainAct.applicationContext)
    }

    /**
     * Resolves the URL through ServerAddress, downloads it into the PDF directory (creating the
     * directory if needed) and returns the file name used. The whole body is read into memory
     * before the file is opened for writing, so a failed read leaves no partial file, and an
     * existing file with the same name is overwritten.
     */
    private fun saveDocument(urlServerFile: String): String {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        val pdfPath: String = Directories.getPDFFilePath(mainAct)

        val file = File(pdfPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        try {
            val policy = StrictMode.ThreadPolicy.Builder()
                .permitAll().build()
            // Lifts the thread checks for the current thread, so the network and disk calls below
            // are not flagged.
            StrictMode.setThreadPolicy(policy)

            // Empty trailing pieces are dropped, so a URL ending in a slash still yields its last
            // non-empty segment as the name.
            val document = urlServerFile.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val fileName = document[document.size - 1];

            val url = URL(ServerAddress.resolve(urlServerFile))
            val `is`: InputStream = url.openStream()
            val downFile = File(file, fileName)


            // Download the file
            val outStream = ByteArrayOutputStream()
            BufferedInputStream(`is`).use { inputStream ->
                var buf: Int
                buf = inputStream.read()
                // read() returns -1 at the end of the stream; every other value is a single byte
                // from 0 to 255.
                while (buf != -1) {
                    outStream.write(buf.toByte().toInt())
                    buf = inputStream.read()
                }
            }
            FileOutputStream(downFile).use { output ->
                output.write(outStream.toByteArray())
                output.flush()
            }
            return fileName


        } catch (t: IOException) {
            throw RuntimeException(t)
        }

    }

    /**
     * Called after the user returns from the write-settings screen. It starts the kept intent once
     * and clears it, so later calls do nothing until the next download. The warning is silent
     * while Log.LOG is false.
     */
    fun afterPermissionsPage(): Unit {
        Log.w("#####","RETURNED FROM PERMISSIONS PAGE!!!")
        if(openDocumentIntent!=null) {
            ActivityCompat.startActivity(mainAct, openDocumentIntent!!, null)
            openDocumentIntent = null
        }
    }

    /**
     * Walks the PDF directory and its subfolders and deletes files whose extension contains "pdf",
     * such as a.pdf; the directories themselves are kept.
     */
    fun deleteDocuments() {
        try {
            val pdfPath: String = Directories.getPDFFilePath(mainAct)
            val dir = File(pdfPath)
            if (dir.exists()) {
                dir.walk().forEach {
                    if (it.extension.contains("pdf")) {
                        it.delete()
                    }
                }
            }
        } catch (t: IOException) {
            throw RuntimeException(t)
        }
    }
}
