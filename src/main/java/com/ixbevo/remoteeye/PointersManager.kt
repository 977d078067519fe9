/*
 * Moves a red or green dot over a surface layout in response to pointer events from EventBus. Each
 * event carries a position as a fraction of the layout's width and height, which is converted to a
 * pixel offset that centres the dot on that point. The instance registers with the bus when it is
 * constructed and unregisters when the activity is destroyed. Screen-share start and finish events
 * switch pointer handling off and on, and a main-screen event hides both dots. After each move,
 * the dot's horizontal position is passed to the capturer's freezeFrame.
 */
package com.ixbevo.remoteeye

import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import com.ixbevo.remoteeye.events.PointerGreenEvent
import com.ixbevo.remoteeye.events.PointerRedEvent
import com.ixbevo.remoteeye.events.ShareScreenOSFinishedEvent
import com.ixbevo.remoteeye.events.ShareScreenOSStartedEvent
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.video.CallResolution
import com.ixbevo.remoteeye.video.VideoCapturerManager
import com.ixbevo.remoteeye.extensions.doOnDestroy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PointersManager(private val mainActivity: MainActivity, private val mSurfaceView: RelativeLayout, private val videoCapturerManager: VideoCapturerManager) {
    /**
     * Holds whichever dot the latest event looked up. setPointerPosition dereferences it with !!,
     * so the dot's view must exist in the activity's layout when a pointer event arrives.
     */
    private var pointer: ImageView? = null
    /**
     * Target of the previous move, starting at 0, used as the starting point of the next
     * TranslateAnimation.
     */
    private var lastPointerX = 0f
    private var lastPointerY = 0f
    /**
     * False between ShareScreenOSStartedEvent and ShareScreenOSFinishedEvent; pointer events that
     * arrive in that interval are dropped, not queued.
     */
    private var enabled = true
    init {
        EventBus.getDefault().register(this)
        // Unregistering on destroy stops the bus from holding this instance and delivering events
        // to views of a finished activity.
        mainActivity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PointerGreenEvent) {
        if (!enabled) {
            return
        }
        pointer = mainActivity.findViewById(R.id.greenDot)
        // The string tag selects the log message for a hidden dot and is passed on to freezeFrame.
        setPointerPosition(event.relativeX, event.relativeY, videoCapturerManager, "hideGreenPointer")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PointerRedEvent) {
        if (!enabled) {
            return
        }
        pointer = mainActivity.findViewById(R.id.redDot)
        setPointerPosition(event.relativeX, event.relativeY, videoCapturerManager, "HidePointer")
    }

    private fun setPointerPosition(
        relativeX: Float,
        relativeY: Float,
        videoCapturerManager: VideoCapturerManager,
        pointerType: String
    ) {
        // Subtracting half the dot's size puts its centre on the point: with a width of 1000,
        // relativeX 0.5 and a 20 px dot, X is 500 - 10 = 490.
        var absoluteX = mSurfaceView.width * relativeX - pointer!!.width / 2.0f
        var absoluteY = mSurfaceView.height * relativeY - pointer!!.height / 2.0f
        val isDalvefenBlade2 = DeviceInformation.isDalvefenBlade2()
        // Only on this device are coordinates remapped by call resolution. A negative relativeX
        // skips the remap and only logs a message.
        if (isDalvefenBlade2) {
            val videoType = videoCapturerManager.callResolution.toString()
            val isPointerHidden = isPointerHidden(relativeX)

            if (isPointerHidden) {
                if (pointerType == "HidePointer") {
                    Log.w("POINTER", "\tRed Pointer is hidden")
                } else if (pointerType == "hideGreenPointer") {
                    Log.w("POINTER", "\tGreen Pointer is hidden")
                }
            } else {
                Log.w("VIDEO TYPE", "\tVideo type '$videoType' active")

                when (videoCapturerManager.callResolution) {
                    CallResolution.MEDIUM, CallResolution.LOW -> {
                        // A relativeX below 1/8 clamps to the left edge and one above 7/8 clamps
                        // to the right edge. The middle band is stretched to the full width: 0.25
                        // becomes (0.25 - 0.125) × 4/3 ≈ 0.167, while 0.5 stays 0.5.
                        absoluteX = if (relativeX < 1 / 8f) {
                            (mSurfaceView.width * 0f - pointer!!.width / 2.0f)
                        } else if (relativeX > 7 / 8f) {
                            (mSurfaceView.width * 1f - pointer!!.width / 2.0f)
                        } else {
                            mSurfaceView.width * ((relativeX - 1 / 8f) * (1.0f / 0.75f)) - pointer!!.width / 2.0f
                        }

                        // Y is compressed into the central 73% of the height: relativeY 0 maps to
                        // 0.135 and 1 maps to 0.865.
                        absoluteY = mSurfaceView.height * (
                                relativeY * (1 - 0.27f) + 0.135f
                                ) - pointer!!.height / 2.0f
                    }
                    else -> {
                        // For the other resolutions, the band from 7/32 to 25/32 (9/16 wide) is
                        // stretched by 16/9 to the full width, with clamping outside it; Y keeps
                        // the value from the plain mapping.
                        absoluteX = if (relativeX < 7 / 32f) {
                            (mSurfaceView.width * 0f - pointer!!.width / 2.0f)
                        } else if (relativeX > 25 / 32f) {
                            (mSurfaceView.width * 1f - pointer!!.width / 2.0f)
                        } else {
                            mSurfaceView.width * ((relativeX - 7 / 32f) * (16 / 9f)) - pointer!!.width / 2.0f
                        }
                    }
                }
            }
        }

        // The animation is built before the last position is overwritten, so it runs from the
        // previous target to the new one.
        val animation = TranslateAnimation(
            lastPointerX, absoluteX,
            lastPointerY, absoluteY
        )
        lastPointerX = absoluteX
        lastPointerY = absoluteY
        // On a Moverio BT-40, the dot is shown only while the layout's first child is visible. The
        // stored position is still updated either way.
        if (!DeviceInformation.isMoverioBt40() || mSurfaceView.getChildAt(0).visibility == View.VISIBLE) {
            animation.duration = 500 // 500ms
            // fillAfter keeps the dot at the end point once the animation has finished.
            animation.fillAfter = true
            pointer!!.visibility = View.VISIBLE
            pointer!!.bringToFront()
            if (DeviceInformation.isDalvefenM400M4000() || DeviceInformation.isDalvefenShield() || DeviceInformation.isAlmer()) {
                pointer!!.x = absoluteX
                pointer!!.y = absoluteY
            } else {
                pointer!!.startAnimation(animation)
            }
        }
        // The first argument is true when the dot's centre is at or to the right of the left edge,
        // so a negative relativeX without remapping gives false.
        videoCapturerManager.freezeFrame(
            absoluteX + pointer!!.width / 2.0f >= 0,
            false,
            pointerType
        )
    }

    /**
     * Hide pointer in surfaceView
     */
    private fun hidePointers() {
        // Both lookups are nullable, so hiding still works when a dot is absent from the current
        // layout.
        val greenPointer: ImageView? = mainActivity.findViewById(R.id.greenDot)
        val redPointer: ImageView? = mainActivity.findViewById(R.id.redDot)

        if (greenPointer != null) {
            greenPointer.visibility = View.INVISIBLE
        }

        if (redPointer != null) {
            redPointer.visibility = View.INVISIBLE
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showMainScreenEvent: ShowMainScreenEvent) {
        // Pointers are hidden only when the event reports isActive; otherwise nothing changes.
        if (showMainScreenEvent.isActive) {
            hidePointers()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(shareScreenOSStartedEvent: ShareScreenOSStartedEvent) {
        enabled = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(shareScreenOSFinishedEvent: ShareScreenOSFinishedEvent) {
        enabled = true
    }

    /**
     * Determine whether the pointer is outside the visible view area
     *
     * @return TRUE - pointer is not in the visible view, FALSE - pointer is in the visible area
     */
    private fun isPointerHidden(relativeX: Float): Boolean {
        // Only a negative value counts as hidden; values above 1 are not treated as outside the
        // view.
        var isOutsideVisibleView = false

        if (relativeX < 0F) {
            isOutsideVisibleView = true
        }

        return isOutsideVisibleView
    }
}
