/*
 * Builds and holds the main screen's on-screen controls for a call and exposes a few methods that
 * the rest of the app uses to drive them. The constructor finds views in the activity's layout and
 * wraps them in button and icon helpers, creating the optional ones only when DeviceInformation
 * reports the matching hardware or feature, and adjusts labels and margins for the device family.
 * Those optional helpers stay null otherwise, so every public method checks for null before
 * forwarding. The public methods forward call start, face masking, linked-expert actions and
 * recording-button visibility to the helpers built in init.
 */
package com.ixbevo.remoteeye.ui

import android.content.Context
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.EasterEgg
import com.ixbevo.remoteeye.DevicePreferences
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.call.CallEvent
import com.ixbevo.remoteeye.fontawesome.FontManager
import com.ixbevo.remoteeye.integrations.almer.Almer
import com.ixbevo.remoteeye.screenControls.TouchEventManager
import com.ixbevo.remoteeye.ui.linkedexperts.LinkedExpertsManager
import com.ixbevo.remoteeye.ui.videoRecording.BtnRemoteRecording
import com.ixbevo.remoteeye.ui.videoRecording.BtnVideoRecording
import com.ixbevo.remoteeye.ui.videoRecording.IconVideoRecording

class MainScreenUI(
    context: Context,
    mainActivity: MainActivity,
    hubManager: SignalRCore,
    devicePreferences: DevicePreferences
) {

    private val mainActivity: MainActivity
    private val textViewsUI: TextViewsUI
    private var btnChat: BtnAddChat
    /**
     * Stays null on devices without a flashlight, so callStart checks it before enabling or
     * disabling.
     */
    private var btnFlash: BtnFlashlight? = null
    /**
     * Pixels added to the bottom margin of each view adjusted for DorriTix.
     */
    private val dorritixBottomMarginToAdd = 15
    /**
     * Stays null unless the device has two cameras.
     */
    private var btnSwitchCamera: BtnSwitchCamera? = null
    private val btnRemoteRecording: BtnRemoteRecording
    private val iconVideoRecording: IconVideoRecording
    private val iconTakingHDPicture: IconTakingHDPicture
    private val touchEventManager: TouchEventManager

    var sendFiles: BtnSendFiles
    /**
     * btnHideFaces, btnVideoRecording and btnZoom each stay null when DeviceInformation turns the
     * matching feature off.
     */
    private var btnHideFaces: BtnHideFaces? = null
    private var btnVideoRecording: BtnVideoRecording? = null
    private var btnZoom: BtnZoom? = null

    companion object {
        /**
         * Shared by every instance and read only once, during init, so changing it later does not
         * show or hide the button on a screen that already exists.
         */
        var showBtnLinkExpert = true
    }

    /**
     * Null on Dalvefen Blade 2, where no manager is built, so every use goes through a null check.
     */
    private var linkedExpertsManager: LinkedExpertsManager? = null

    init {
        this.mainActivity = mainActivity
        // Runs before any helper is built and only needs the activity's versionInfo view.
        showVersionNumber(mainActivity)

        textViewsUI = TextViewsUI(mainActivity)
        val callCtrl = BtnGuestExpert(
            mainActivity.findViewById<View>(R.id.btnInverterLayout) as ImageButton,
            R.mipmap.ic_inviteguest,
            context,
            mainActivity
        )
        btnChat = BtnAddChat(mainActivity, context, hubManager)
        if (DeviceInformation.hasFlashLight()) {
            btnFlash = BtnFlashlight(mainActivity, hubManager)
        }
        if (DeviceInformation.hasTwoCameras()) {
            btnSwitchCamera = BtnSwitchCamera(mainActivity)
        }
        btnRemoteRecording = BtnRemoteRecording(mainActivity, devicePreferences)
        iconVideoRecording = IconVideoRecording(
            mainActivity.findViewById<View>(R.id.remoteRecordingBox) as TextView,
            mainActivity.findViewById<View>(R.id.remoteRecordingBlinkingDot) as ImageView
        )

        if (DeviceInformation.isSeeThrough()) {
            val btnSeeThrough = BtnSeeThrough(mainActivity, devicePreferences)
        }

        iconTakingHDPicture = IconTakingHDPicture(
            mainActivity.findViewById<View>(R.id.takingHDPicture) as TextView,
            context
        )
        val btnMuteMic = BtnMuteMic(
            mainActivity.findViewById<View>(R.id.btnMuteMicrophone) as TextView,
            context
        )

        val btnUnlink = BtnUnlink(
            mainActivity.findViewById<View>(R.id.btnUnlink) as TextView,
            context,
            hubManager
        )
        // Kept as a local so the same view can get its content description further down.
        val btnSendFile: TextView = mainActivity.findViewById<TextView>(R.id.btnSendFiles)
        sendFiles = BtnSendFiles(
            btnSendFile,
            mainActivity.findViewById<View>(R.id.txtSendFiles) as TextView,
            context,
            mainActivity,
        )
        // On Dalvefen Blade 2, linkedExpertsManager stays null and the call button is hidden. The
        // content descriptions and the DorriTix or Almer margins below are never applied there.
        if (DeviceInformation.isDalvefenBlade2()) {
            hideLinkedExpertsManager(mainActivity)
        } else {
            linkedExpertsManager = LinkedExpertsManager(
                mainActivity,
                hubManager
            )

            if (showBtnLinkExpert) {
                // The non-null assertions here hold because the manager was assigned just above.
                linkedExpertsManager!!.setVisibility(true)
            } else {
                linkedExpertsManager!!.hideAlways()
            }

            val btnCall =
                mainActivity.findViewById<TextView>(R.id.btnMakeCall)
            val btnTempExpert =
                mainActivity.findViewById<ImageButton>(R.id.btnInverterLayout)

            // On Dalvefen M series the call button moves up by 7 pixels, since a smaller y is
            // higher on screen.
            if (DeviceInformation.isDalvefenMSeries()) {
                val shift = 7
                btnCall.y = btnCall.y - shift
            }

            val makeCall = mainActivity.resources.getString(R.string.main_screen_call)
            val temporaryExpert =
                mainActivity.resources.getString(R.string.main_screen_temporary_expert)
            val uploadFile = mainActivity.getString(R.string.upload_file)

            // DorriTix gets the prefix string on each content description plus the extra bottom
            // margins. The Almer margin applies only when the device is not DorriTix.
            if (DeviceInformation.isDorriTixOS()) {
                // The prefix is joined straight onto each label, so with the prefix "P" and the
                // label "Call" the description becomes "PCall".
                val dorritixPreffix = mainActivity.resources.getString(R.string.dorritix_prefix)
                btnCall.contentDescription = dorritixPreffix + makeCall
                btnTempExpert.contentDescription = dorritixPreffix + temporaryExpert
                btnSendFile.contentDescription = dorritixPreffix + uploadFile
                dorritixAddMargin(mainActivity)
            } else {
                btnCall.contentDescription = makeCall
                btnTempExpert.contentDescription = temporaryExpert
                btnSendFile.contentDescription = uploadFile

                if (DeviceInformation.isAlmer()) {
                    Almer.addMargin(mainActivity)
                }
            }
        }

        val batteryStatus = BatteryStatus(mainActivity, hubManager)

        if (DeviceInformation.canMaskFaces()) {
            btnHideFaces = BtnHideFaces(mainActivity)
        }

        if (DeviceInformation.showRecordVideoButton()) {
            btnVideoRecording = BtnVideoRecording(
                mainActivity,
                hubManager,
                devicePreferences
            )
        }

        if (DeviceInformation.showTakePhotoButton()) {
            val btnTakePhoto = BtnTakePhoto(mainActivity, devicePreferences)
        }

        if (DeviceInformation.showZoomButtonInDevice()) {
            btnZoom = BtnZoom(mainActivity, hubManager)
        }

        // Built last and given the blueDot view from the layout.
        touchEventManager = TouchEventManager(mainActivity.findViewById(R.id.blueDot))
    }

    /**
     * Adds the DorriTix bottom margin to six views in turn: the call button and its label, the
     * remote recording preference button and its label, and the inverter layout button and its
     * label.
     */
    private fun dorritixAddMargin(mainActivity: MainActivity) {
        val callBtn = mainActivity.findViewById<View>(R.id.btnMakeCall)
        addMarginTo(callBtn)
        val txtCall = mainActivity.findViewById<View>(R.id.txtMakeCall)
        addMarginTo(txtCall)
        val remoteRecordingPreferenceBtn = mainActivity.findViewById<View>(R.id.btnRemoteRecordingPreference)
        addMarginTo(remoteRecordingPreferenceBtn)
        val txtremoteRecordingBtn = mainActivity.findViewById<View>(R.id.txtRemoteRecording)
        addMarginTo(txtremoteRecordingBtn)
        val inverterLayoutBtn = mainActivity.findViewById<View>(R.id.btnInverterLayout)
        addMarginTo(inverterLayoutBtn)
        val txtInverterLayoutBtn = mainActivity.findViewById<View>(R.id.txtInverterLayout)
        addMarginTo(txtInverterLayoutBtn)
    }

    private fun addMarginTo(callBtn: View) {
        // The cast needs the parent layout to give margin-capable params, or it throws
        // ClassCastException.
        val params = callBtn.layoutParams as ViewGroup.MarginLayoutParams
        // Adds to the current value rather than setting it, so a margin of 20 becomes 35, and a
        // second call on the same view would make it 50.
        params.bottomMargin += dorritixBottomMarginToAdd
        // Assigning the params back is what makes the view lay out again with the new margin.
        callBtn.layoutParams = params
    }

    fun hideTakingHDPictureIcon() {
        iconTakingHDPicture.hide()
    }

    /**
     * Returns false when no manager was created, as on Dalvefen Blade 2.
     */
    fun linkedExpertsActive(): Boolean {
        // The result is the manager's own isActive flag.
        return if (linkedExpertsManager != null)
            linkedExpertsManager!!.isActive
        else
            false
    }

    fun closeLinkedExperts() {
        if (linkedExpertsManager != null)
            linkedExpertsManager!!.closeList()
    }

    /**
     * GONE takes the call button out of the layout, and clearing focusable and clickable means
     * focus navigation and taps both skip it.
     */
    private fun hideLinkedExpertsManager(mainActivity: MainActivity) {
        val btnCall = (mainActivity.findViewById(R.id.btnMakeCall)) as TextView
        btnCall.isFocusable = false
        btnCall.isClickable = false
        btnCall.visibility = View.GONE
    }

    fun showRemoteRecordingButton() {
        btnRemoteRecording.showRemoteRecordingPreferenceButton()
    }

    fun hideRemoteRecordingButton() {
        btnRemoteRecording.hideRemoteRecordingPreferenceButton()
    }

    private fun showVersionNumber(mainActivity: MainActivity) {
        val versionInfo: TextView = mainActivity.findViewById<View>(R.id.versionInfo) as TextView
        // The label uses the FontAwesome typeface from the app's font assets.
        val face = FontManager.getTypeface(mainActivity, "FontAwesome/FontAwesome.ttf")
        versionInfo.setTypeface(face)

        val pinfo: PackageInfo =
            mainActivity.packageManager.getPackageInfo(mainActivity.packageName, 0)
        // With versionName "2.4" the label starts as "v2.4", and a matching server branch below
        // turns it into, for example, "PREPROD: v2.4".
        var version: String = "v" + pinfo.versionName
        // Non-production servers are marked in the version label
        val apiUrl = "https://expert.service.example"
        when (apiUrl) {
            "http://192.168.1.135" -> {
                version = "LOCALHOST: $version"
            }
            "https://preprod.app.service.example" -> {
                version = "PREPROD: $version"
            }
            "https://dev.core.service.example" -> {
                version = "TEST SERVER: $version"
            }
        }
        versionInfo.text = version
        // EasterEgg gets the finished label view together with the activity.
        EasterEgg(versionInfo, mainActivity)
    }

    fun callLinkedExpert(expertId: Int) {
        // Does nothing when no manager exists.
        linkedExpertsManager?.callLinkedExpert(expertId)
    }

    /**
     * On a thermal call the flashlight, camera switch and zoom are disabled. On any other call
     * only the flashlight is enabled here, and the camera switch and zoom are left as they are.
     */
    fun callStart(callEvent: CallEvent) {
        if (callEvent.isThermal) {
            if (btnFlash != null) {
                btnFlash!!.disable()
            }
            if (btnSwitchCamera != null) {
                btnSwitchCamera!!.disable()
            }
            if (btnZoom != null) {
                btnZoom!!.disable()
            }
        } else {
            if (btnFlash != null) {
                btnFlash!!.enable()
            }
        }

        if (null != this.btnVideoRecording) {
            // Passes the call's mode on so the recording button can match it, but only on devices
            // where that button was built.
            this.btnVideoRecording!!.updateCallMode(callEvent.callMode)
        }
    }

    fun activateFaceMasking() {
        // Does nothing on devices where face masking is not available.
        btnHideFaces?.activeFaceMasking()
    }
}
