package com.ixbevo.remoteeye

import android.Manifest
import android.content.Intent
import android.media.MediaScannerConnection
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.DeepLinkEvent
import com.ixbevo.remoteeye.events.ErrorOnDevice
import com.ixbevo.remoteeye.events.GpsLocationEvent
import com.ixbevo.remoteeye.events.InactivityTimerEvent
import com.ixbevo.remoteeye.events.LaserPermissionEvent
import com.ixbevo.remoteeye.events.OnDestroy
import com.ixbevo.remoteeye.events.OnPause
import com.ixbevo.remoteeye.events.OnResume
import com.ixbevo.remoteeye.events.OnStart
import com.ixbevo.remoteeye.events.ShareScreenOSEvent
import com.ixbevo.remoteeye.events.ShareScreenOSStartedEvent
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.events.TakeHDPictureEvent
import com.ixbevo.remoteeye.events.TakeRegularPictureEvent
import com.ixbevo.remoteeye.events.ThermalCameraNotFoundError
import com.ixbevo.remoteeye.events.call.CancelCallEvent
import com.ixbevo.remoteeye.events.call.CallEvent
import com.ixbevo.remoteeye.image.ImageDownloadManager
import com.ixbevo.remoteeye.integrations.PartnerIntegrator
import com.ixbevo.remoteeye.machineLearning.faceDetection.FaceDetectionManager
import com.ixbevo.remoteeye.screenControls.ScaleGestureDetectorManager
import com.ixbevo.remoteeye.screensharing.MediaProjectionService
import com.ixbevo.remoteeye.screensharing.ShareOSScreenEventManager
import com.ixbevo.remoteeye.screenControls.TouchEventManager
import com.ixbevo.remoteeye.timers.ConnectionStateLogo
import com.ixbevo.remoteeye.timers.InactivityTimer
import com.ixbevo.remoteeye.ui.MainScreenUI
import com.ixbevo.remoteeye.ui.thermalCameraScreen.ThermalCameraFragment
import com.ixbevo.remoteeye.updsystem.UpdateSystem
import com.ixbevo.remoteeye.video.ScreenOSServiceConnection
import com.ixbevo.remoteeye.video.VideoCapturerManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: connects to the hub, waits for the expert's call and joins the app's parts.
 */
class MainActivity : FragmentActivity() {

    lateinit var connectionStateLogo: ConnectionStateLogo
    lateinit var surfaceView: RelativeLayout
    lateinit var preferences: DevicePreferences
    lateinit var touchEventManager: TouchEventManager
    lateinit var bluePointerManager: BluePointer
    lateinit var faceDetectionManager: FaceDetectionManager
    lateinit var hubManager: SignalRCore
    lateinit var mainScreenUI: MainScreenUI
    lateinit var videoCapturerManager: VideoCapturerManager
    lateinit var tokboxManager: TokboxManager
    lateinit var chatManager: ChatManager
    lateinit var pointersManager: PointersManager
    lateinit var imageDownloadManager: ImageDownloadManager
    lateinit var downloadDocument: DownloadDocument
    /** Pinching the video zooms the camera. */
    lateinit var scaleGestureDetectorManager: ScaleGestureDetectorManager
    private val shareOSScreenEventManager = ShareOSScreenEventManager()
    /** The thermal camera's options panel, shown during a thermal call. */
    private var thermalCameraFragment: ThermalCameraFragment? = null
    /** Set while the OS screen share's capture service runs. */
    private var screenOSServiceConnection: ScreenOSServiceConnection? = null

    /** The call that is running, null between calls. */
    var callEvent: CallEvent? = null

    /** True while a call runs: from its setup until it ends. */
    val isStreaming: Boolean get() = tokboxManager.isStreaming
    var isSendFilesActivityOpen = false

    private val connectionStateHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setImmersiveMode()

        preferences = DevicePreferences(this, this)
        surfaceView = findViewById(R.id.publisherViewContainer)
        hubManager = SignalRCore(this)
        connectionStateLogo = ConnectionStateLogo(findViewById(R.id.rootView), findViewById(R.id.statusLayout), connectionStateHandler)
        hubManager.setConnectionStateLogo(connectionStateLogo)
        connectionStateLogo.setConnecting()

        faceDetectionManager = FaceDetectionManager(this)
        PartnerIntegrator.initialize(this, this)
        // After the partners, one of which (occhioremoto) switches self-update off.
        UpdateSystem(this).deleteDownloadedFiles().chkUpd()
        videoCapturerManager = VideoCapturerManager(hubManager, preferences)
        tokboxManager = TokboxManager(this, videoCapturerManager, preferences)
        mainScreenUI = MainScreenUI(this, this, hubManager, preferences)
        touchEventManager = TouchEventManager(surfaceView)
        bluePointerManager = BluePointer(this, hubManager)
        scaleGestureDetectorManager = ScaleGestureDetectorManager(this, hubManager)
        pointersManager = PointersManager(this, surfaceView, videoCapturerManager)
        chatManager = ChatManager(this, hubManager, this)
        imageDownloadManager = ImageDownloadManager(this, hubManager, tokboxManager)
        downloadDocument = DownloadDocument(this, hubManager)
        InactivityTimer.initialize(this)

        connectionStateHandler.post(connectionStateLogo)
        EventBus.getDefault().register(this)
        initWebSocketConnection()
        EventBus.getDefault().post(ShowMainScreenEvent(true, null))
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().post(OnStart())
    }

    override fun onResume() {
        super.onResume()
        hubManager.resumeTimers()
        EventBus.getDefault().post(OnResume(this))
    }

    override fun onPause() {
        super.onPause()
        hubManager.removeCallBacks()
        EventBus.getDefault().post(OnPause())
    }

    override fun onDestroy() {
        EventBus.getDefault().post(OnDestroy())
        EventBus.getDefault().unregister(this)
        connectionStateHandler.removeCallbacksAndMessages(null)
        tokboxManager.nullifySession()
        screenOSServiceConnection?.let {
            unbindService(it)
            stopService(Intent(this, MediaProjectionService::class.java))
        }
        screenOSServiceConnection = null
        PartnerIntegrator.destroy()
        super.onDestroy()
    }

    /**
     * Results of the screens the send-files button opens: the camera's photo (3) and video (4),
     * and the upload screen (1). A photo the camera saved is added to the gallery, where the upload
     * screen finds it. The OS screen share's consent (127) starts the capture service, whose
     * frames the screen-share publisher sends instead of the camera's.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 || requestCode == 3 || requestCode == 4) isSendFilesActivityOpen = false
        if (requestCode == 3 && resultCode == RESULT_OK) {
            MediaScannerConnection.scanFile(this, arrayOf(mainScreenUI.sendFiles.mCurrentPhotoPath), null, null)
        }
        if (requestCode == 127 && resultCode == RESULT_OK && data != null) {
            val service = MediaProjectionService.intent(this, resultCode, data)
            startForegroundService(service)
            screenOSServiceConnection = ScreenOSServiceConnection().also { bindService(service, it, BIND_AUTO_CREATE) }
            tokboxManager.publishScreenSharing()
            tokboxManager.resumeScreenSharingOS()
            EventBus.getDefault().post(ShareScreenOSStartedEvent())
        }
    }

    /** The Moziware laser's permission (130), asked for by its button. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 130) {
            EventBus.getDefault().post(LaserPermissionEvent(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }))
        }
    }

    /**
     * Connects the hub off the main thread, as the start blocks until the handshake ends: once the
     * main thread's current work is done, so a keep-alive run that asks for it still says Holados
     * on the hub it checked; and one connect at a time, so a reconnect never stops a connection
     * that another is still starting.
     */
    fun initWebSocketConnection() {
        connectionStateHandler.post { hubThread.execute { hubManager.initConnection(this) } }
    }

    /** One thread that runs the connects in turn and ends when none is left. */
    private val hubThread = java.util.concurrent.ThreadPoolExecutor(0, 1, 1, java.util.concurrent.TimeUnit.SECONDS, java.util.concurrent.LinkedBlockingQueue())

    /**
     * The call's session is up: the device's own video shows, takes the touches (blue pointer)
     * and the in-call screen replaces the main screen.
     */
    fun connected() {
        val publisherView = tokboxManager.getView()
        surfaceView.removeAllViews()
        surfaceView.addView(publisherView)
        touchEventManager.setCurrentView(publisherView)
        bluePointerManager.setCurrentView(publisherView)
        EventBus.getDefault().post(ShowMainScreenEvent(false, callEvent))
    }

    /** The call ended: its session is released and the main screen comes back. */
    fun disconnect() {
        tokboxManager.nullifySession()
        screenOSServiceConnection?.let {
            unbindService(it)
            stopService(Intent(this, MediaProjectionService::class.java))
        }
        screenOSServiceConnection = null
        thermalCameraFragment?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
        thermalCameraFragment = null
        if (callEvent == null) return
        callEvent = null
        surfaceView.removeAllViews()
        EventBus.getDefault().post(ShowMainScreenEvent(true, null))
    }

    /** The expert calls (GetCallOT) or invites the device into a call (InviteDeviceToCall). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CallEvent) {
        if (isStreaming) {
            ErrorMessages.receivedTwoCalls(this)
            Thread { hubManager.sendCallRejected(event.expertId.toString()) }.start()
            return
        }
        callEvent = event
        mainScreenUI.callStart(event)
        tokboxManager.setup(event)
        // The thermal capturer serves the call on these devices; its panel sets the capturer.
        if (event.isThermal && DeviceInformation.isDorriTix()) {
            thermalCameraFragment = ThermalCameraFragment(videoCapturerManager).also {
                supportFragmentManager.beginTransaction().add(R.id.rootView, it).commit()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CancelCallEvent) {
        if (!isStreaming || event.sessionId != tokboxManager.getSessionId()) return
        ErrorMessages.remoteUserCancelledCall(this)
        disconnect()
    }

    /** The OTG camera a call was made with is gone: the call ends. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ErrorOnDevice) {
        if (event.errorId == ErrorOnDevice.OTG_DETACHED && isStreaming) {
            Thread { hubManager.sendDeviceDisconnected() }.start()
            disconnect()
        }
    }

    /** The expert starts or stops the sharing of the device's screen (ShareScreenOS). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ShareScreenOSEvent) {
        shareOSScreenEventManager.mssgReceived(event, this, hubManager, tokboxManager)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TakeRegularPictureEvent) {
        if (isStreaming) videoCapturerManager.takeRegularPicture(this, hubManager, tokboxManager)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TakeHDPictureEvent) {
        if (isStreaming) videoCapturerManager.takeHdPicture(this, hubManager)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ThermalCameraNotFoundError) {
        ErrorMessages.thermalCameraNotFoundError(this)
        Thread { hubManager.sendThermalCameraNotFound() }.start()
    }

    /** The splash saved a deep-link referrer after the hub registration: it is sent now. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DeepLinkEvent) {
        if (hubManager.isConnected) Thread { hubManager.SendReferrer() }.start()
    }

    /** The expert asks where the device is: its last known location, or why there is none. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GpsLocationEvent) {
        val permitted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val locations = getSystemService(LOCATION_SERVICE) as LocationManager
        Thread {
            if (!permitted) {
                hubManager.sendLocationRejected()
            } else if (!locations.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locations.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                hubManager.sendLocationNotActive()
            } else {
                val location = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    ?: locations.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                if (location == null) hubManager.sendLocationNotAvailable()
                else hubManager.sendLocationInfo(location.latitude, location.longitude)
            }
        }.start()
    }

    /** The inactivity timer ran out, or the user chose to exit. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: InactivityTimerEvent) {
        finishAffinity()
    }

    fun hideTakingHDPictureIcon() {
        mainScreenUI.hideTakingHDPictureIcon()
    }

    fun setImmersiveMode() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }

    fun launchGetSystemService(name: String): Any? = getSystemService(name)
}
