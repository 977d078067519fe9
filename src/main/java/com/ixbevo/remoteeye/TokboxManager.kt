/*
 * Runs one video call through the OpenTok SDK for the activity. setup stores the CallEvent, takes
 * audio focus, starts the foreground service, connects a Session and builds the camera Publisher,
 * which is published once onConnected fires. Incoming streams are sorted by name into the
 * Subscribers collection and shown in mainActivity.surfaceView, and shared-content streams replace
 * the main video until they drop. EventBus events on the main thread drive muting, resolution,
 * multicall publisher switching, translation volume and a low data mode that rebuilds the
 * publisher after the camera reports it has closed. The nullable otSession acts as the in-call
 * flag for many handlers, and nullifySession tears the call down.
 */
package com.ixbevo.remoteeye

import android.view.View
import com.opentok.android.BaseVideoCapturer
import com.opentok.android.BaseVideoRenderer
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.SubscriberKit
import com.ixbevo.remoteeye.callservice.CallForegroundService
import com.ixbevo.remoteeye.events.CameraClosedEvent
import com.ixbevo.remoteeye.events.IStartPublishingInMulticall
import com.ixbevo.remoteeye.events.IStopPublishingInMulticall
import com.ixbevo.remoteeye.events.LockSeeThroughBttnEvent
import com.ixbevo.remoteeye.events.LogOutFromMulticallEvent
import com.ixbevo.remoteeye.events.LowDataModeEvent
import com.ixbevo.remoteeye.events.MuteButtonClickedEvent
import com.ixbevo.remoteeye.events.OnThermalCameraTemperatureChange
import com.ixbevo.remoteeye.events.StartTranslation
import com.ixbevo.remoteeye.events.SwitchPublisherEvent
import com.ixbevo.remoteeye.events.VideoResolutionChangeEvent
import com.ixbevo.remoteeye.events.call.CallEvent
import com.ixbevo.remoteeye.image.ImageDownloadManager
import com.ixbevo.remoteeye.video.CallResolution
import com.ixbevo.remoteeye.video.Subscribers
import com.ixbevo.remoteeye.video.VideoCapturerManager
import com.ixbevo.remoteeye.extensions.doOnDestroy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives session, publisher and reconnection callbacks itself, so every Publisher and Session it
 * builds reports back here with this as listener.
 */
class TokboxManager(val mainActivity: MainActivity, private val videoCapturerManager: VideoCapturerManager, private val devicePreferences: DevicePreferences) :  Session.SessionListener, PublisherKit.PublisherListener, Session.ReconnectionListener {

    /**
     * Set in setup and cleared in nullifySession; many handlers return or skip work while it is
     * null.
     */
    var otSession: Session? = null
    private var otPublisher: Publisher? = null
    /**
     * Holds the video, shared-screen and audio subscribers; it is looked up by stream name or user
     * connection id and destroyed in nullifySession.
     */
    private val subscribers = Subscribers()
    private var includeServers = ""
    private var transportPolicy = ""
    private var serverTurn = ""
    private var userName = ""
    private var credential = ""
    private var otPublisherScreenShare: Publisher? = null
    /**
     * Pending publisher rebuild from the low data mode handler. The CameraClosedEvent handler runs
     * it, and both the runnable and nullifySession clear it, so a camera-closed event after
     * teardown does nothing.
     */
    private var executeAfterCameraClosed: Runnable? = null
    private var callEvent: CallEvent? = null
    /**
     * Volumes for a speaker's audio subscriber: fullVolume is restored when a translated audio
     * stream drops, and silencedVolume is set when a StartTranslation event arrives.
     */
    private val fullVolume = 100.0
    private val silencedVolume = 10.0
    /**
     * Acquired in setup and released in nullifySession, so the two calls must stay paired.
     */
    private val audioFocusManager = CallAudioFocusManager(mainActivity)

    init {
        // Registered for the activity's lifetime and unregistered when it is destroyed, so the
        // @Subscribe handlers stay live between calls.
        EventBus.getDefault().register(this)
        mainActivity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }

    /**
     * Order matters: onConnected publishes otPublisher, so the publisher built here must exist by
     * the time the connect callback delivers.
     */
    fun setup(callEvent: CallEvent) {
        this.callEvent = callEvent
        audioFocusManager.acquire()
        CallForegroundService.start(mainActivity)
        setupOpenTokSession(callEvent)
        setupOpenTokPublisher(callEvent)
    }

    private fun setupOpenTokPublisher(callEvent: CallEvent) {
        otPublisher = Publisher.Builder(mainActivity)
                .capturer(
                    videoCapturerManager.createVideoCapturer(mainActivity, callEvent.callResolution,
                        callEvent.isThermal())
                )
                .name("ANDROIDSTREAMING_" + callEvent.deviceId).apply {
                    // Maps the call resolution to the SDK capture preset, e.g. FHD gives
                    // HIGH_1080P and HD gives HIGH. Any other value leaves the builder's default
                    // resolution.
                    when (callEvent.callResolution) {
                        CallResolution.HD -> resolution(Publisher.CameraCaptureResolution.HIGH)
                        CallResolution.MEDIUM -> resolution(Publisher.CameraCaptureResolution.MEDIUM)
                        CallResolution.LOW -> resolution(Publisher.CameraCaptureResolution.LOW)
                        CallResolution.FHD -> resolution(Publisher.CameraCaptureResolution.HIGH_1080P)
                        else -> {}
                    }
                    // Thermal capture on DorriTix is limited to 15 fps and published as screen
                    // type (line 90).
                    if (callEvent.isThermal() && DeviceInformation.isDorriTix()) frameRate(Publisher.CameraCaptureFrameRate.FPS_15)
                }
                .build()
        // Routes this publisher's stream-destroyed and error callbacks to the methods below.
        otPublisher!!.setPublisherListener(this)
        otPublisher!!.startPreview()
        otPublisher!!.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL)
        // Asks the SDK to keep the resolution and give up frame rate instead when bandwidth drops.
        otPublisher!!.degradationPreference = PublisherKit.DegradationPreference.DegradationPreferenceMaintainResolution

        // A call can start audio-only; SwitchPublisherEvent or pauseVideo can turn video on later.
        if (!callEvent.publishVideo)
            otPublisher!!.publishVideo = false
        otPublisher!!.capturer.videoContentHint = BaseVideoCapturer.VideoContentHint.NONE
        if (callEvent.isThermal() && DeviceInformation.isDorriTix()) otPublisher!!.publisherVideoType = PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen
    }


    private fun setupOpenTokSession(callEvent: CallEvent)
    {
        Log.i("OPENTOK api: ", callEvent.apiKey)

        // Clears the stored connection strings on every setup, so nothing carries over from a
        // previous call.
        includeServers = ""
        transportPolicy = ""
        serverTurn = ""
        userName = ""
        credential = ""

        otSession = Session.Builder(mainActivity, callEvent.apiKey, callEvent.sessionId)
            .build()

        otSession!!.setSessionListener(this)
        otSession!!.setReconnectionListener(this)
        // Connection is asynchronous; publishing waits for onConnected.
        otSession!!.connect(callEvent.token)
    }

    /**
     * Unpublishes each publisher before destroying its capturer and the publisher itself, then
     * disconnects. The last four steps run whether or not a session existed, so the pending
     * rebuild, subscribers, audio focus and service are always released.
     */
    fun nullifySession() {
        if (otSession != null) {
            if (otPublisher != null) {
                if (otSession != null) {
                    otSession!!.unpublish(otPublisher)
                }
                if (otPublisher!!.publishVideo && otPublisher != null && otPublisher!!.capturer != null) {
                    otPublisher!!.capturer.destroy()
                }
                if (otPublisher != null) {
                    otPublisher!!.destroy()
                }
                otPublisher = null
            }
            if (otPublisherScreenShare != null) {
                otSession!!.unpublish(otPublisherScreenShare)
                if (otPublisherScreenShare != null && otPublisherScreenShare!!.capturer != null) {
                    otPublisherScreenShare!!.capturer.destroy()
                }
                if (otPublisherScreenShare != null) {
                    otPublisherScreenShare!!.destroy()
                }
                otPublisherScreenShare = null
            }
            if (otSession != null) {
                otSession!!.disconnect()
            }
            otSession = null
        }
        executeAfterCameraClosed = null
        subscribers.destroy()
        audioFocusManager.release()
        CallForegroundService.stop(mainActivity)
    }

    /**
     * true mutes both the camera publisher and any OS screen-share publisher; a null publisher is
     * skipped.
     */
    fun setMicrophone(muteMic: Boolean) {
        if (otPublisher != null) {
            otPublisher!!.publishAudio = !muteMic
        }
        if (otPublisherScreenShare != null) {
            otPublisherScreenShare!!.publishAudio = !muteMic
        }
    }

    /**
     * Requires otPublisher, so only valid between setup and nullifySession; the low data rebuild
     * replaces the view it returns.
     */
    fun getView(): View {
        return otPublisher!!.view
    }

    /**
     * True from setup until nullifySession, including while still connecting or reconnecting.
     */
    val isStreaming: Boolean
        get() = otSession != null

    fun getSessionId(): String? {
        return if (otSession != null) {
            otSession!!.sessionId
        } else {
            null
        }
    }

    /**
     * [Session.SessionListener] methods
     */
    override fun onConnected(session: Session) {
        // Ignores a connect callback that arrives after nullifySession has already cleared the
        // session.
        if (otSession == null) {
            return
        }
        Log.i("OpenTok Events", "onConnected")
        // Publishing is done here because the session must be connected before it accepts a
        // publisher.
        otSession!!.publish(otPublisher)
        mainActivity.connected()
    }

    override fun onDisconnected(session: Session) {
        Log.i("OpenTok SessionListener", "onDisconnected")
        // Cancels any pending image load, unlocks the see-through button and hands the rest of the
        // disconnect to the activity.
        ImageDownloadManager.destroyLoadImageTask()
        EventBus.getDefault().post(LockSeeThroughBttnEvent(LockSeeThroughBttnEvent.Mode.UNLOCKED))
        mainActivity.disconnect()
    }

    override fun onStreamReceived(session: Session, stream: Stream)
    {
        Log.i("OpenTok SessionListener",
                "onStreamReceived: "+stream.name+" hasVideo "+
                        stream.hasVideo()+" hasAudio "+stream.hasAudio()
                        +" streamVideoType: "+stream.streamVideoType)

        // Streams arriving after teardown are not subscribed.
        if (otSession == null) {
            return
        }
        // The ANDROIDSTREAMING prefix is the one this class gives its own publisher, so these are
        // other devices' camera streams; a stream with video replaces whatever the surface shows.
        if (stream.name.contains("ANDROIDSTREAMING")) {    // Check if is from a Speculor to display the video
            Log.i("OpenTok SessionListener", "onStreamReceived: " + stream.name + " has video")
            val subscriber = subscribers.createSubscriberVideo(mainActivity, stream, false)
            otSession!!.subscribe(subscriber)
            // Logs video state changes, and on re-enable puts this stream's subscriber back on
            // screen.
            subscriber.setVideoListener(object : SubscriberKit.VideoListener {
                override fun onVideoDataReceived(subscriberKit: SubscriberKit) {
                    Log.i("OpenTok", "Video recibido nuevamente " + subscriberKit.stream.name)
                }

                override fun onVideoDisableWarning(subscriberKit: SubscriberKit) {}
                override fun onVideoDisableWarningLifted(subscriberKit: SubscriberKit) {}
                override fun onVideoDisabled(subscriberKit: SubscriberKit, reason: String) {
                    Log.i("OpenTok", "Video deshabilitado: $reason ${subscriberKit.stream.name}")
                }

                override fun onVideoEnabled(subscriberKit: SubscriberKit, reason: String) {
                    Log.i("OpenTok", "Video habilitado: $reason ${subscriberKit.stream.name}")
                    mainActivity.surfaceView.removeAllViews()
                    // Looks the subscriber up again by stream name and makes it the current video
                    // subscriber.
                    val myVideoSubscriber = subscribers.getVideoSubscriberByName(
                            subscriberKit.stream.name)
                    mainActivity.surfaceView.addView(myVideoSubscriber.view)
                    subscribers.setOtSubscriberVideo(myVideoSubscriber)
                }
            })
            if (stream.hasVideo()) {
                mainActivity.surfaceView.removeAllViews()
                mainActivity.surfaceView.addView(subscriber.view)
                subscribers.setOtSubscriberVideo(subscriber)
            }
        } else if (isScreenSharing(stream) || isWebCamVideo(stream) || isScreenSharingDevice(stream)) {     // Check if it was shared, subscribe automatically to display it
            Log.i("OpenTok SessionListener", "onStreamReceived - isShared: " + stream.name + " hasVideo " + stream.hasVideo())
            subscribers.createSubscriberShareScreen(mainActivity, stream)
            // Shared content is requested at 5 fps to save bandwidth.
            subscribers.otSubscriberShareScreen.setPreferredFrameRate(5.0f)
            otSession!!.subscribe(subscribers.otSubscriberShareScreen)
            // Keeps the see-through button locked while shared content is on screen;
            // onStreamDropped posts UNLOCKED when it ends.
            EventBus.getDefault().post(LockSeeThroughBttnEvent(LockSeeThroughBttnEvent.Mode.LOCKED_NORMAL))
            mainActivity.surfaceView.removeAllViews()
            mainActivity.surfaceView.addView(subscribers.otSubscriberShareScreen.view)

            // Only the OS screen-share stream re-adds its view when video is enabled again.
            if (isScreenSharingDevice(stream)) {
                subscribers.otSubscriberShareScreen.setVideoListener(object : SubscriberKit.VideoListener {
                    override fun onVideoDataReceived(subscriberKit: SubscriberKit) {
                        Log.i("OpenTok", "Video recibido nuevamente screen share")
                    }

                    override fun onVideoDisableWarning(subscriberKit: SubscriberKit) {}
                    override fun onVideoDisableWarningLifted(subscriberKit: SubscriberKit) {}
                    override fun onVideoDisabled(subscriberKit: SubscriberKit, reason: String) {
                        Log.i("OpenTok", "Video deshabilitado screen share: $reason")
                    }

                    override fun onVideoEnabled(subscriberKit: SubscriberKit, reason: String) {
                        Log.i("OpenTok", "Video habilitado screen share: $reason")
                        mainActivity.surfaceView.removeAllViews()
                        mainActivity.surfaceView.addView(subscribers.otSubscriberShareScreen.view)
                    }
                })
            }
        } else {
            // Any other name, including guest audio and translation connector streams, gets an
            // audio-only subscriber.
            Log.i("OpenTok SessionListener", "onStreamReceived: " + stream.name + " has audio")
            otSession!!.subscribe(subscribers.createSubscriberAudio(mainActivity, stream))
        }
    }

    private fun isWebCamVideo(stream: Stream): Boolean {
        return stream.name == "SHARECAMSTREAMING"
    }

    private fun isScreenSharing(stream: Stream): Boolean {
        return stream.name == "SHARESCREENSTREAMING"
    }

    private fun isScreenSharingDevice(stream: Stream): Boolean {
        return stream.name == "SCREENSHARING_OS_STREAMING"
    }

    /**
     * Streams whose name contains GUESTAUDIO keep their publisher alive in onStreamDestroyed.
     */
    private fun isGuestAudio(stream: Stream): Boolean {
        return stream.name.contains("GUESTAUDIO")
    }

    private fun isAudioTranslated(stream: Stream): Boolean {
        return try {
            // Reads the connection data as JSON and matches its name field. Data that is not JSON
            // or has no name throws JSONException, which yields false.
            val json_data = JSONObject(stream.connection.data)
            json_data.getString("name") == "audioConnector"
        } catch (ex: JSONException) {
            false
        }
    }

    override fun onStreamDropped(session: Session, stream: Stream) {
        Log.i("OpenTok SessionListener", "onStreamDropped: " + stream.name+ " hasvideo: "+stream.hasVideo())
        // Non-short-circuit and: only audio-only streams remove an audio subscriber.
        if (stream.hasAudio() and !stream.hasVideo()) {
            subscribers.removeSubscriberAudio(stream)
            if (isAudioTranslated(stream)) {
                var userConnectionId = ""
                try {
                    // The speaker whose audio was being translated is named by userConnectionId in
                    // the connector's connection data.
                    val json_data = JSONObject(stream.connection.data)
                    userConnectionId = json_data.getString("userConnectionId")
                } catch (ignored: JSONException) {
                }
                // Undoes the StartTranslation handler. If translation lowered user X's subscriber
                // from 100 to 10, dropping the connector stream for X sets it back to 100.
                val subscriberAudio = subscribers.getAudioSubscriber(userConnectionId)
                subscriberAudio?.setAudioVolume(fullVolume)
            }
        }
        // When shared content ends, the surface goes back to this device's own camera view if it
        // is publishing video, else to the current video subscriber.
        if (isScreenSharing(stream) || isWebCamVideo(stream) || isScreenSharingDevice(stream)) {
            Log.i("OpenTok SessionListener", "isScreenSharing - publisherVideo: " + otPublisher!!.publishVideo)
            mainActivity.surfaceView.removeAllViews()
            if (otPublisher!!.publishVideo) {
                mainActivity.surfaceView.addView(otPublisher!!.view)
            } else {
                mainActivity.surfaceView.addView(subscribers.otSubscriberVideo.view)
            }
            EventBus.getDefault().post(LockSeeThroughBttnEvent(LockSeeThroughBttnEvent.Mode.UNLOCKED))
        }else if (stream.name.contains("ANDROIDSTREAMING")) {
            Log.i("OpenTok SessionListener", "remove subscriber: " + stream.name)
            subscribers.removeSubscriberVideo(stream)
        }

    }

    override fun onError(session: Session, openTokError: OpentokError) {
        Log.e("OpenTok SessionListener", openTokError.message)
    }

    override fun onReconnecting(session: Session) {
        Log.i("OpenTok Events", "onReconnecting")
    }

    override fun onReconnected(session: Session) {
        Log.i("OpenTok Events", "onReconnected")

        // After reconnection the activity's web socket is restarted and every held subscriber is
        // subscribed again on the session.
        mainActivity.initWebSocketConnection()
        subscribers.subscribeAll(session)
        // Calls freezeFrame with the same flags for both pointer labels.
        videoCapturerManager.freezeFrame(false,true,"HidePointer")
        videoCapturerManager.freezeFrame(false,true,"hideGreenPointer")
    }

    /**
     * [PublisherKit.PublisherListener] methods
     */
    override fun onStreamCreated(publisherKit: PublisherKit, stream: Stream) {
        Log.i("OT PublisherListener", "onStreamCreated: " + stream.name)
    }

    override fun onStreamDestroyed(publisherKit: PublisherKit, stream: Stream) {
        Log.i("OT PublisherListener", "onStreamDestroyed: " + stream.name)
        // Both publishers use this listener, so a destroyed stream destroys its publisher unless
        // the stream name contains GUESTAUDIO.
        if (!isGuestAudio(stream)) publisherKit.destroy()
    }

    override fun onError(publisherKit: PublisherKit, openTokError: OpentokError) {
        Log.e("OT PublisherListener", openTokError.message)
        // Any publisher error is shown to the user through ErrorMessages.
        ErrorMessages.tokBoxError(mainActivity)
    }

    /**
     * [TokboxManager] methods
     */
    fun pauseVideo(pause: Boolean) {
        Log.i("TokboxManager", "Pause normal camera start")
        // Only acts while a session exists, and then expects otPublisher to be set.
        if (otSession != null) {
            otPublisher!!.publishVideo = !pause
        }
        Log.i("TokboxManager", "Pause normal camera finish")
    }

    fun pauseOSScreensharingVideo(pause: Boolean) {
        Log.i("TokboxManager", "Pause screensharing start")
        if (otSession != null) {
            // Safe-call skips it when no OS screen-share publisher was created.
            otPublisherScreenShare?.publishVideo = !pause
        }
        Log.i("TokboxManager", "Pause normal screensharing finish")
    }

    /**
     * Forwards resolution changes straight to the capturer manager without rebuilding the
     * publisher.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(videoResolutionChangeEvent: VideoResolutionChangeEvent) {
        videoCapturerManager.changeVideoParameters(videoResolutionChangeEvent.resolution)
    }

    /**
     * isScreenType true switches to a low-rate screen-type publisher; false switches back to a
     * camera-type one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(lowDataModeEvent: LowDataModeEvent) {
        if (isStreaming) {
            // Returns early when the publisher already has the requested type, so a repeated event
            // does no rebuild.
            if (otPublisher!!.publisherVideoType
                == PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen && lowDataModeEvent.isScreenType || otPublisher!!.publisherVideoType
                == PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeCamera && !lowDataModeEvent.isScreenType) {
                return
            }
            // Captured before muting so the rebuilt publisher gets the user's audio setting back;
            // the frame rates, resolution and camera index are read while the old capturer still
            // exists.
            val publishAudio = otPublisher!!.publishAudio
            val supportedFrameRates =
                videoCapturerManager.getSupportedFrameRates()
            val previousResolution =
                videoCapturerManager.getPreviousResolution()
            val previousCameraIndex =
                videoCapturerManager.getPreviousCameraIndex()
            // Audio and video stay off until the rebuild runs.
            otPublisher!!.publishAudio = false
            otPublisher!!.publishVideo = false
            val publisherName = otPublisher!!.name
            // Rebuilt publisher is applied once the current camera reports it has closed
            executeAfterCameraClosed = Runnable {
                executeAfterCameraClosed = null
                // The call ended while waiting, so there is nothing to rebuild.
                if (otSession == null) return@Runnable
                videoCapturerManager.destroyVideoCapturer()
                otSession!!.unpublish(otPublisher)
                var capturer: BaseVideoCapturer?
                var resolution: Publisher.CameraCaptureResolution =
                    Publisher.CameraCaptureResolution.LOW
                var frameRate: Publisher.CameraCaptureFrameRate =
                    Publisher.CameraCaptureFrameRate.FPS_7
                // Screen type captures 320x240 at the lowest supported rate, floored at 7.
                // Supported [5, 15, 30] gives 7, and [10, 30] gives 10. The builder keeps its LOW
                // and FPS_7 defaults.
                if (lowDataModeEvent.isScreenType) {
                    capturer = videoCapturerManager.createVideoCapturer(mainActivity,
                        CallResolution.LOW, false, previousCameraIndex)
                    val minFrameRate = Math.max(supportedFrameRates.minOrNull()!!, 7)
                    videoCapturerManager.setNewParameters(320, 240, minFrameRate)
                    videoCapturerManager.setPreviousResolution(previousResolution)
                } else {
                    // Camera type uses the highest supported rate capped at 30. [15, 24] gives 24,
                    // and [15, 60] gives 30. The previous width picks the preset, and unknown
                    // widths fall back to 1280x720.
                    frameRate = Publisher.CameraCaptureFrameRate.FPS_30
                    val maxFrameRate = Math.min(supportedFrameRates.maxOrNull()!!, 30)
                    when (previousResolution.width) {
                        640 -> {
                            resolution = Publisher.CameraCaptureResolution.MEDIUM
                            capturer = videoCapturerManager.createVideoCapturer(mainActivity,
                                CallResolution.MEDIUM)
                            videoCapturerManager.setNewParameters(640, 480, maxFrameRate)
                        }
                        1280 -> {
                            resolution = Publisher.CameraCaptureResolution.HIGH
                            capturer = videoCapturerManager.createVideoCapturer(mainActivity,
                                CallResolution.HD, false, previousCameraIndex)
                            videoCapturerManager.setNewParameters(1280, 720, maxFrameRate)
                        }
                        1920 -> {
                            resolution = Publisher.CameraCaptureResolution.HIGH_1080P
                            capturer = videoCapturerManager.createVideoCapturer(mainActivity,
                                CallResolution.FHD, false, previousCameraIndex)
                            videoCapturerManager.setNewParameters(1920, 1080, maxFrameRate)
                        }

                        else ->{
                            resolution = Publisher.CameraCaptureResolution.HIGH
                            capturer = videoCapturerManager.createVideoCapturer(mainActivity,
                                CallResolution.HD)
                            videoCapturerManager.setNewParameters(1280, 720, maxFrameRate)
                        }
                    }
                }
                // Reuses the old publisher name, so name checks such as the ANDROIDSTREAMING_
                // prefix and SwitchPublisherEvent still match.
                otPublisher = Publisher.Builder(mainActivity)
                    .capturer(capturer)
                    .name(publisherName)
                    .resolution(resolution)
                    .frameRate(frameRate)
                    .build()
                otPublisher!!.setPublisherListener(this)
                otPublisher!!.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                    BaseVideoRenderer.STYLE_VIDEO_FILL)
                otPublisher!!.publisherVideoType = if (lowDataModeEvent.isScreenType) {
                    PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen
                } else {
                    PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeCamera
                }
                // The old publisher was unpublished above; the new one goes out on the same
                // session, and its view replaces the surface contents.
                otSession!!.publish(otPublisher)
                mainActivity.surfaceView.removeAllViews()
                mainActivity.surfaceView.addView(otPublisher!!.view)
                // In transparent see-through mode the view is added but kept invisible.
                if (mainActivity.preferences.isSeeThroughModeTransparent()) {
                    otPublisher!!.view.visibility = View.INVISIBLE
                } else {
                    otPublisher!!.view.visibility = View.VISIBLE
                }
                otPublisher!!.publishAudio = publishAudio
                // The touch and pointer managers still point at the old view, so they are moved to
                // the new one.
                mainActivity.touchEventManager.setCurrentView(getView())
                mainActivity.bluePointerManager.setCurrentView(getView())
                executeAfterCameraClosed = null
            }
        }
    }

    /**
     * Only disconnects; the onDisconnected callback then notifies the activity, and nullifySession
     * does the resource teardown.
     */
    fun disconnectFromSession() {
        if (otSession != null) {
            otSession!!.disconnect()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(muteButtonClickedEvent: MuteButtonClickedEvent) {
        setMicrophone(muteButtonClickedEvent.isMicMuted())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(cameraClosedEvent: CameraClosedEvent) {
        // Camera-closed events with no pending rebuild are ignored.
        if (executeAfterCameraClosed != null) {
            executeAfterCameraClosed!!.run()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(startTranslation: StartTranslation) {
        // Lowers the named user's audio subscriber from 100 to 10; nothing happens if no
        // subscriber has that connection id.
        val subscriberAudio = subscribers.getAudioSubscriber(startTranslation.userConnectionId)
        subscriberAudio?.setAudioVolume(silencedVolume)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OnThermalCameraTemperatureChange) {
        val minMaxCenterData = StringBuilder()
        // Sends the readings as "max,min,center", e.g. max "36.5", min "21.0" and center "30.2"
        // give "36.5,21.0,30.2".
        minMaxCenterData.append(event.thermalGradientValues.maxValueText()).append(",").append(event.thermalGradientValues.minValueText()).append(",").append(event.thermalGradientValues.centerValueText())
        // Skipped outside a call, so readings taken between calls are not queued.
        if (otSession != null) {
            otSession!!.sendSignal("temperatureChange", minMaxCenterData.toString(), false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(switchPublisherEvent: SwitchPublisherEvent) {
        val publisherIsCameraDeviceName = "ANDROIDSTREAMING_" + switchPublisherEvent.deviceId
        // Video is on only when the event names this device. For deviceId 7 the name must be
        // "ANDROIDSTREAMING_7"; any other id turns this device's video off.
        val publisherVideo =
                otPublisher?.name == publisherIsCameraDeviceName
        Log.i("TokboxManager", "Device " + switchPublisherEvent.deviceId + " publishVideo: " + publisherVideo)
        otPublisher!!.publishVideo = publisherVideo
        // Posts IStartPublishingInMulticall with the recording flag when this device becomes the
        // publisher, and IStopPublishingInMulticall otherwise.
        if (publisherVideo) {
            mainActivity.surfaceView.removeAllViews()
            mainActivity.surfaceView.addView(otPublisher!!.view)
            EventBus.getDefault().post(IStartPublishingInMulticall(switchPublisherEvent.isRecordingVideo))
        } else {
            EventBus.getDefault().post(IStopPublishingInMulticall())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(logOutFromMulticallEvent: LogOutFromMulticallEvent) {
        // Read only for the log line; the activity's disconnect does the work.
        val publisherVideo = otPublisher!!.publishVideo
        Log.i("TokboxManager", "LOG OUT Device " + logOutFromMulticallEvent.deviceId + " publishVideo: " + publisherVideo)
        mainActivity.disconnect()
    }

    fun publishScreenSharing() {
                    // Builds a second publisher from the OS screen capturer with the name that
                    // isScreenSharingDevice matches, so receivers running this code show it as
                    // shared content.
                    otPublisherScreenShare = Publisher.Builder(mainActivity)
                        .capturer(
                            videoCapturerManager.createScreensharingOSVideoCapturer() as BaseVideoCapturer
                        )
                        .name("SCREENSHARING_OS_STREAMING")
                        .publisherAudioFallbackEnabled(false).build()

                    otPublisherScreenShare?.publisherVideoType = PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen
                    otPublisherScreenShare?.setPublisherListener(this)
                    // Video only: audio publishing and audio fallback are both off, so the
                    // microphone stays with the camera publisher.
                    otPublisherScreenShare?.publishAudio = false
                    // Publishes only if a session exists; otherwise the publisher is built but not
                    // sent.
                    otSession?.publish(otPublisherScreenShare)
    }


    fun resumeVideoAfterScreensharingOS() {
        // Turns screen-share video off before camera video on, so only one publisher sends video
        // at a time.
        pauseOSScreensharingVideo(true)
        pauseVideo(false)
    }

    fun resumeScreenSharingOS() {
        // Reverse of resumeVideoAfterScreensharingOS: camera video off first, then screen-share
        // video on.
        pauseVideo(true)
        pauseOSScreensharingVideo(false)
    }

    /**
     * True from publishScreenSharing until nullifySession clears the publisher.
     */
    val isScreenSharingCreated: Boolean
        get() = otPublisherScreenShare != null
}
