/*
 * Runs the on-screen button that switches the stored see-through mode between default and
 * transparent, and places the button and its caption for each device type on the main screen or
 * during a call. The constructor reads the views, turns dp margins into pixels, applies the stored
 * preference, places the icon and registers with EventBus until the activity is destroyed.
 * EventBus handlers then move the icon between main-screen and in-call positions, lock or unlock
 * the toggle, click it on a voice command, and reset the display to default. While streaming,
 * transparent mode hides the first child of the activity's surfaceView and default mode shows it.
 */
package com.ixbevo.remoteeye.ui

import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.DevicePreferences
import com.ixbevo.remoteeye.Log
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.events.IStopPublishingInMulticall
import com.ixbevo.remoteeye.events.LockSeeThroughBttnEvent
import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.events.VoiceSeeThroughEvent
import com.ixbevo.remoteeye.fontawesome.FontManager
import com.ixbevo.remoteeye.timers.InactivityTimer
import com.ixbevo.remoteeye.extensions.doOnDestroy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BtnSeeThrough(private val mainActivity: MainActivity, private val devicePreferences: DevicePreferences) {
    private val btnPreference: TextView
    private val txtPreferece: TextView
    /**
     * True while a LockSeeThroughBttnEvent holds the toggle locked; clicks then only show a toast
     * and leave the preference alone.
     */
    private var seeThroughMode_buttonLocked: Boolean = false
    /**
     * Only chooses which lock toast is shown. UNLOCKED does not reset it, so it is read only after
     * a later lock sets it again.
     */
    private var seeThroughModeButtonLockedBecauseRedDot: Boolean = false
    private val defaultModeIcon: String
    private val transparentModeIcon: String
    private val mainScreenMarginStartNormal: Int
    private val mainScreenMarginStartTransparent: Int
    private val mainScreenMarginBottomMoverio: Int
    private val mainScreenMarginBottomDalvefenBlade: Int
    private val inCallMarginStartNormal: Int
    private val inCallMarginStartTransparent: Int
    private val inCallMarginBottomMoverio: Int
    private val inCallMarginBottomDalvefenBlade: Int
    private val inCallMarginBottomArc: Int
    private val qualerixBottomMarging: Int = 280
    private val inCallMarginBottomQualerix = 370
    private val inCallMarginBottomQualerixTxt = 350
    private val inCallMarginStartQualerixTxt = 15
    private val inCallMarginBottomDalvefenTxt = 1
    private val inCallMarginStartDalvefenTxt = 25
    private val mainScreenMarginStartQualerixTxt = 90
    private val mainScreenMarginBottomQualerixTxt = 260
    private val mainScreenMarginBottomDalvefenBladeTxt = 253
    private val mainScreenMarginStartDalvefenTxt = 65
    private val mainScreenMarginBottomArcTxt = 400
    private val mainScreenMarginStartArcTxt = 45
    private val dorritixPrefix: String

    init {

        btnPreference = mainActivity.findViewById(R.id.btnSeeThroughModePreference)
        txtPreferece = mainActivity.findViewById(R.id.txtSeeThroughModePreference)
        defaultModeIcon = mainActivity.getString(R.string.ic_seeThroughMode_default)
        transparentModeIcon = mainActivity.getString(R.string.ic_seeThroughMode_transparent)
        dorritixPrefix = mainActivity.getString(R.string.dorritix_prefix)
        // These margins are dp values scaled to pixels and truncated, e.g. 47 at density 1.5 gives
        // 70.5, stored as 70. The Qualerix, Dalvefen text and Arc text margins declared above are not
        // scaled and are used as raw pixels.
        mainScreenMarginStartNormal = (47 * mainActivity.resources.displayMetrics.density).toInt()
        mainScreenMarginStartTransparent = (45 * mainActivity.resources.displayMetrics.density).toInt()
        mainScreenMarginBottomMoverio = (340 * mainActivity.resources.displayMetrics.density).toInt()
        mainScreenMarginBottomDalvefenBlade = (180 * mainActivity.resources.displayMetrics.density).toInt()
        inCallMarginStartNormal = (30 * mainActivity.resources.displayMetrics.density).toInt()
        inCallMarginStartTransparent = (28 * mainActivity.resources.displayMetrics.density).toInt()
        inCallMarginBottomMoverio = (180 * mainActivity.resources.displayMetrics.density).toInt()
        inCallMarginBottomDalvefenBlade = (6 * mainActivity.resources.displayMetrics.density).toInt()
        inCallMarginBottomArc = (190 * mainActivity.resources.displayMetrics.density).toInt()

        // Must run before the preference is read below, so that always-transparent devices take
        // the setTransparent branch.
        if (DeviceInformation.isAlwaysTransparent()) {
            devicePreferences.setSeeThroughModeTransparent()
        }

        // The margin chosen here depends on mainActivity.isStreaming at construction time.
        if (devicePreferences.isSeeThroughModeTransparent()) {
            setTransparent()
        } else {
            setDefault()
        }

        btnPreference.typeface = FontManager.getTypeface(mainActivity, "FontAwesome/FontAwesome.ttf")

        // On always-transparent devices the main-screen placement, which also installs the click
        // listener, is skipped here.
        if (DeviceInformation.isAlwaysTransparent()) {
            btnPreference.visibility = View.GONE
        } else {
            btnPreference.visibility = View.VISIBLE

            setSeeThroughModeIconToMainScreenPosition()
        }


        // The caption's visibility also gates the voice-command handler, so devices without
        // caption text ignore VoiceSeeThroughEvent.
        if (DeviceInformation.showVoiceCommandsButtonsText()) {
            txtPreferece.visibility = View.VISIBLE
            if(DeviceInformation.isArc()){
                // On Arc the accessibility description is the prefix resource followed by the
                // button label string.
                btnPreference.contentDescription = dorritixPrefix + mainActivity.getString(R.string.button_see_through_video_mode)
            }

        }

        // On Arc this overrides the VISIBLE set above. INVISIBLE keeps the views' layout space
        // until a call shows them.
        if (buttonIsOnlyDisplayedDuringCall()) {
            btnPreference.visibility = View.INVISIBLE
            txtPreferece.visibility = View.INVISIBLE

        }

        EventBus.getDefault().register(this)
        // Unregistering is tied to the activity's destruction, so this object gets events for as
        // long as the activity lives.
        mainActivity.doOnDestroy { EventBus.getDefault().unregister(this) }

    }

    /**
     * A locked toggle only shows a toast. Otherwise the stored preference is flipped first and
     * then the matching display is applied; for example, transparent becomes default, shows the
     * default toast and calls setDefault.
     */
    private fun changeSeeThroughModePreference() {
        if (seeThroughMode_buttonLocked) {
            if (seeThroughModeButtonLockedBecauseRedDot) {
                Toast.makeText(mainActivity, R.string.button_locked_reddot, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(mainActivity, R.string.button_locked_screenCamSharing, Toast.LENGTH_SHORT).show()
            }
        } else {
            if (devicePreferences.isSeeThroughModeTransparent()) {
                Toast.makeText(mainActivity, R.string.see_through_mode_default, Toast.LENGTH_SHORT).show()
                devicePreferences.setSeeThroughModeDefault()
                setDefault()
            } else {
                Toast.makeText(mainActivity, R.string.see_through_mode_transparent, Toast.LENGTH_SHORT).show()
                devicePreferences.setSeeThroughModeTransparent()
                setTransparent()
            }
        }
    }

    /**
     * Changes only the display, never the preference. With density 2 the main-screen start margin
     * becomes 90 px instead of the default 94 px.
     */
    private fun setTransparent() {
        Log.i("#####", "Setting See Through Mode to 'transparent'...")

        val paramsTrans = btnPreference.layoutParams as MarginLayoutParams

        paramsTrans.marginStart = if (mainActivity.isStreaming) inCallMarginStartTransparent else mainScreenMarginStartTransparent

        btnPreference.layoutParams = paramsTrans
        btnPreference.text = transparentModeIcon


        if (mainActivity.isStreaming) {
            // The first child of surfaceView is hidden only while streaming. Outside a call only
            // the icon and its margin change.
            mainActivity.surfaceView.getChildAt(0).visibility = View.INVISIBLE
            return
        }


    }

    /**
     * Mirror of setTransparent: it restores the default margin and icon and, while streaming,
     * shows the surfaceView child again.
     */
    private fun setDefault() {
        Log.i("#####", "Setting See Through Mode to 'default'...")

        val paramsNorm = btnPreference.layoutParams as MarginLayoutParams

        paramsNorm.marginStart = if (mainActivity.isStreaming) inCallMarginStartNormal else mainScreenMarginStartNormal

        btnPreference.layoutParams = paramsNorm
        btnPreference.text = defaultModeIcon


        if (mainActivity.isStreaming) {
            mainActivity.surfaceView.getChildAt(0).visibility = View.VISIBLE
            return
        }
    }


    private fun setSeeThroughModeIconToMainScreenPosition() {
        // The cast needs the button's parent to be a RelativeLayout. Any other parent makes it
        // throw ClassCastException.
        val paramsNorm = btnPreference.layoutParams as RelativeLayout.LayoutParams
        paramsNorm.marginStart = mainScreenMarginStartNormal
        if (DeviceInformation.isMoverio() || DeviceInformation.isMoverioBt40()) {
            paramsNorm.bottomMargin = mainScreenMarginBottomMoverio
        } else {
            if (DeviceInformation.isQualerix()) {
                paramsNorm.bottomMargin = qualerixBottomMarging
            } else {
                if (DeviceInformation.isDalvefenBlade2()) {
                    paramsNorm.bottomMargin = mainScreenMarginBottomDalvefenBlade
                }
            }
        }

        btnPreference.layoutParams = paramsNorm

        // This is the same params object, so these values replace the ones just set. The bottom
        // margin falls back to the Dalvefen Blade value for every device that is neither Moverio
        // nor Qualerix.
        val paramsTrans = btnPreference.layoutParams as RelativeLayout.LayoutParams

        paramsTrans.marginStart = if (devicePreferences.isSeeThroughModeTransparent()) mainScreenMarginStartTransparent else mainScreenMarginStartNormal
        if (DeviceInformation.isMoverio() || DeviceInformation.isMoverioBt40()) {
            paramsTrans.bottomMargin = mainScreenMarginBottomMoverio
        } else {
            if (DeviceInformation.isQualerix()) {
                paramsTrans.bottomMargin = qualerixBottomMarging
            } else {
                paramsTrans.bottomMargin = mainScreenMarginBottomDalvefenBlade
            }
        }

        btnPreference.layoutParams = paramsTrans


        // Caption margins are set only for Qualerix and Dalvefen Blade 2. Other devices keep
        // whatever caption margins were last applied, such as Arc's in-call values.
        if (DeviceInformation.isQualerix()) {
            val paramsTxt = txtPreferece.layoutParams as MarginLayoutParams
            paramsTxt.bottomMargin = mainScreenMarginBottomQualerixTxt
            paramsTxt.marginStart = mainScreenMarginStartQualerixTxt

            txtPreferece.layoutParams = paramsTxt
        } else {
            if (DeviceInformation.isDalvefenBlade2()) {
                val paramsTxt = txtPreferece.layoutParams as MarginLayoutParams
                paramsTxt.bottomMargin = mainScreenMarginBottomDalvefenBladeTxt
                paramsTxt.marginStart = mainScreenMarginStartDalvefenTxt

                txtPreferece.layoutParams = paramsTxt
            }
        }


        // Replaces any earlier listener. Only this main-screen listener reports the click to
        // InactivityTimer.
        btnPreference.setOnClickListener {
            InactivityTimer.userInteractionRegistered()
            changeSeeThroughModePreference()
        }
    }

    private fun setSeeThroughModeIconToInCallPosition() {
        // Same two-step placement as on the main screen. The second step decides the final start
        // margin from the stored preference.
        val paramsInCallNorm = btnPreference.layoutParams as RelativeLayout.LayoutParams
        paramsInCallNorm.marginStart = inCallMarginStartNormal
        paramsInCallNorm.bottomMargin = getBottomMarginForDeviceDuringCall()
        btnPreference.layoutParams = paramsInCallNorm

        val paramsInCallTrans = btnPreference.layoutParams as RelativeLayout.LayoutParams
        paramsInCallTrans.marginStart = if (devicePreferences.isSeeThroughModeTransparent()) inCallMarginStartTransparent else inCallMarginStartNormal
        paramsInCallTrans.bottomMargin = getBottomMarginForDeviceDuringCall()
        btnPreference.layoutParams = paramsInCallTrans

        setTextDuringCall()

        // The in-call listener toggles the mode without registering user interaction.
        btnPreference.setOnClickListener { changeSeeThroughModePreference() }
    }

    /**
     * The first matching branch wins, and a device that matches none gets 0. At density 2, Arc
     * yields 190 × 2 = 380 px, while Qualerix always gets the raw 370 px.
     */
    private fun getBottomMarginForDeviceDuringCall(): Int {
        var bottomMarginInCall = 0
        if (DeviceInformation.isMoverio() || DeviceInformation.isMoverioBt40()) {
            bottomMarginInCall = inCallMarginBottomMoverio
        } else {
            if (DeviceInformation.isQualerix()) {
                bottomMarginInCall = inCallMarginBottomQualerix
            } else {
                if (DeviceInformation.isDalvefenBlade2()) {
                    bottomMarginInCall = inCallMarginBottomDalvefenBlade
                }else{
                    if (DeviceInformation.isArc()) {
                        bottomMarginInCall = inCallMarginBottomArc
                    }
                }

            }
        }
        return bottomMarginInCall
    }

    private fun setTextDuringCall() {
        // These checks are independent, so a device that matched several would end with the last
        // matching block's margins.
        if (DeviceInformation.isQualerix()) {
            val paramsTxt = txtPreferece.layoutParams as MarginLayoutParams
            paramsTxt.bottomMargin = inCallMarginBottomQualerixTxt
            paramsTxt.marginStart = inCallMarginStartQualerixTxt

            txtPreferece.layoutParams = paramsTxt
        }
        if (DeviceInformation.isDalvefenBlade2()) {
            val paramsTxt = txtPreferece.layoutParams as MarginLayoutParams
            paramsTxt.bottomMargin = inCallMarginBottomDalvefenTxt
            paramsTxt.marginStart = inCallMarginStartDalvefenTxt

            txtPreferece.layoutParams = paramsTxt
        }
        if(DeviceInformation.isArc()){
            val paramsTxt = txtPreferece.layoutParams as MarginLayoutParams
            // Arc uses the constants named for the main screen even during a call.
            paramsTxt.bottomMargin = mainScreenMarginBottomArcTxt
            paramsTxt.marginStart = mainScreenMarginStartArcTxt

            txtPreferece.layoutParams = paramsTxt
        }
    }


    /**
     * Arc is the only device whose button and caption are hidden outside calls.
     */
    private fun buttonIsOnlyDisplayedDuringCall(): Boolean {
        return DeviceInformation.isArc()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(voiceSeeThroughEvent: VoiceSeeThroughEvent) {
        // performClick runs whichever listener was installed last, so lock checks and toasts apply
        // to voice commands too.
        if (txtPreferece.visibility == View.VISIBLE) {
            btnPreference.performClick()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(lockSeeThroughBttnEvent: LockSeeThroughBttnEvent) {

        // UNLOCKED clears only the lock flag and leaves the red-dot reason as it was.
        when (lockSeeThroughBttnEvent.mode) {
            LockSeeThroughBttnEvent.Mode.LOCKED_NORMAL -> {
                seeThroughMode_buttonLocked = true
                seeThroughModeButtonLockedBecauseRedDot = false
            }
            LockSeeThroughBttnEvent.Mode.LOCKED_BACAUSE_RED_DOT -> {
                seeThroughMode_buttonLocked = true
                seeThroughModeButtonLockedBecauseRedDot = true
            }
            LockSeeThroughBttnEvent.Mode.UNLOCKED -> seeThroughMode_buttonLocked = false
        }



        // The surface visibility is adjusted only on see-through devices. The lock flags above are
        // set on every device.
        if (DeviceInformation.isSeeThrough()) {
            showSeethroughScreenshotWithRedDot(lockSeeThroughBttnEvent.mode)
        }
    }

    /**
     * Locking while streaming always shows the surfaceView child, whatever the preference.
     * Unlocking hides it again only if the stored mode is transparent. When not streaming, nothing
     * changes.
     */
    fun showSeethroughScreenshotWithRedDot(mode: LockSeeThroughBttnEvent.Mode) {
        if ((mode == LockSeeThroughBttnEvent.Mode.LOCKED_NORMAL || mode == LockSeeThroughBttnEvent.Mode.LOCKED_BACAUSE_RED_DOT) && mainActivity.isStreaming) {
            mainActivity.surfaceView.getChildAt(0).visibility = View.VISIBLE
        }


        if (mode == LockSeeThroughBttnEvent.Mode.UNLOCKED && mainActivity.isStreaming && devicePreferences.isSeeThroughModeTransparent()) {
            mainActivity.surfaceView.getChildAt(0).visibility = View.INVISIBLE
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showMainScreenEvent: ShowMainScreenEvent) {
        // isActive true moves the icon to its main-screen position; false moves it to its in-call
        // position. On Arc it also hides or shows both views.
        if (showMainScreenEvent.isActive) {
            setSeeThroughModeIconToMainScreenPosition()
            if (buttonIsOnlyDisplayedDuringCall()) {
                btnPreference.visibility = View.INVISIBLE
                txtPreferece.visibility = View.INVISIBLE
            }

        } else {
            setSeeThroughModeIconToInCallPosition()
            if (buttonIsOnlyDisplayedDuringCall()) {
                btnPreference.visibility = View.VISIBLE
                txtPreferece.visibility = View.VISIBLE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(iStopPublishingInMulticall: IStopPublishingInMulticall) {
        // Applies the default display while streaming or not, but does not write
        // devicePreferences, so the stored preference is left as it was.
        setDefault()
    }
}
