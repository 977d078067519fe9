/*
 * Counts down a stretch of no user activity in one-minute steps on the main thread and, when it
 * reaches zero, posts an InactivityTimerEvent. initialize must come first, because startTimer
 * builds its Handler from the stored activity. initialize also subscribes to ConfigurationEvent,
 * whose minute values set the total and first-warning times. Each step is a runnable that tick
 * re-posts. At the first-warning and one-minute marks it shows a dialog, and dismissing that
 * dialog calls userInteractionRegistered, which restarts the countdown from the full time.
 */
package com.ixbevo.remoteeye.timers

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Handler
import com.ixbevo.remoteeye.Log
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.events.ConfigurationEvent
import com.ixbevo.remoteeye.events.InactivityTimerEvent
import kotlin.properties.Delegates
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object InactivityTimer {
    // Private Fields
    private var mainActivity by Delegates.notNull<MainActivity>()
    /**
     * Non-null while a countdown runs; startTimer treats it as the running flag and stopTimer
     * clears it.
     */
    private var handler: Handler? = null
    private const val DEFAULT_MAX_INACTIVITY_TIME = 1000L * 60 * 30
    private const val DEFAULT_FIRST_WARNING_TIME = 1000L * 60 * 5
    private const val DEFAULT_LAST_WARNING_TIME = 1000L * 60
    private const val LOG_TAG = "##### INACTIVITY TIMER"
    /**
     * Milliseconds remaining. With the 30-minute default, the first warning shows after 25 steps,
     * the last after 29 and the exit event after 30.
     */
    private var currentTimeLeft = 0L
    private var MAX_INACIVITY_TIME = DEFAULT_MAX_INACTIVITY_TIME
    private var FIRST_WARNING_TIME = DEFAULT_FIRST_WARNING_TIME
    private const val DELAY_TIMER = 1000L * 60
    private var dialog: AlertDialog? = null
    /**
     * Keep open only dismisses the dialog, which lets the dismiss listener restart the countdown;
     * the other button posts the exit event.
     */
    private val dialogButtonListener =
        DialogInterface.OnClickListener { _, idButton ->
            if (idButton == DialogInterface.BUTTON_POSITIVE) {
                dialog!!.dismiss()
            } else {
                exitApp()
            }
        }

    var enabled = true

    // Public Methods
    fun initialize(mainActivity: MainActivity) {
        this.mainActivity = mainActivity

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        startTimer()
    }

    fun startTimer() {
        // Returning while a handler exists prevents a second chain of runnables;
        // userInteractionRegistered clears it through stopTimer first.
        if (!enabled || handler != null) return

        currentTimeLeft = MAX_INACIVITY_TIME
        Log.w(LOG_TAG, "Tick! ${currentTimeLeft / 60 / 1000} minutes left.")
        // Uses the main looper, so the runnable and the dialogs it builds run on the UI thread.
        handler = Handler(mainActivity.mainLooper)
        tick()
    }

    fun stopTimer() {
        handler?.removeCallbacksAndMessages(null)
        handler = null

        if (dialog != null) {
            if (dialog!!.isShowing) {
                // hide, unlike dismiss, does not fire the dismiss listener, so stopping cannot
                // loop back into userInteractionRegistered.
                dialog!!.hide()
            }
        }
    }

    fun userInteractionRegistered() {
        stopTimer()
        startTimer()
    }

    // Private Methods
    private fun tick() {
        handler?.postDelayed(timerRunnable, DELAY_TIMER)
    }

    // Private Events
    private var timerRunnable =
        Runnable {
            // Checks use exact equality and test zero before the warnings, so if
            // FIRST_WARNING_TIME is one minute the last-warning branch takes that step.
            currentTimeLeft = currentTimeLeft - DELAY_TIMER

            if (currentTimeLeft == 0L) {
                Log.w(LOG_TAG, "Timer reached zero. Closing app...")
                // No tick follows, so the chain ends with the handler still set; another countdown
                // needs stopTimer or userInteractionRegistered first.
                exitApp()
            } else if (currentTimeLeft == DELAY_TIMER) {
                Log.w(LOG_TAG, "Last warning! In ONE minute the app will close.")

                if (dialog != null) {
                    // Removing the listener first keeps the closing of the earlier warning from
                    // restarting the countdown.
                    dialog!!.setOnDismissListener(null)
                    dialog!!.dismiss()
                }
                dialog =
                    AlertDialog.Builder(mainActivity)
                        .setTitle(R.string.inactivityLastWarning_Title)
                        .setMessage(
                            mainActivity.resources.getString(
                                R.string.inactivityLastWarning_Message
                            )
                        )
                        .setPositiveButton(R.string.inactivity_keep_open, dialogButtonListener)
                        .setNegativeButton(R.string.inactivity_Exit_app, dialogButtonListener)
                        .setCancelable(true)
                        .setOnDismissListener { userInteractionRegistered() }
                        .create()
                dialog!!.show()
                tick()
            } else if (currentTimeLeft == FIRST_WARNING_TIME) {
                Log.w(
                    LOG_TAG,
                    "Warning! In ${FIRST_WARNING_TIME / 1000 / 60} minutes the app will close."
                )
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        dialog!!.hide()
                    }
                }
                dialog =
                    AlertDialog.Builder(mainActivity)
                        .setTitle(R.string.inactivityFirstWarning_Title)
                        .setMessage(
                            mainActivity.getString(
                                R.string.inactivityFirstWarning_Message,
                                (FIRST_WARNING_TIME / 1000 / 60)
                            )
                        )
                        .setPositiveButton(R.string.inactivity_keep_open, dialogButtonListener)
                        .setNegativeButton(R.string.inactivity_Exit_app, dialogButtonListener)
                        .setCancelable(true)
                        .setOnDismissListener { userInteractionRegistered() }
                        .create()
                dialog!!.show()
                tick()
            } else {
                Log.w(LOG_TAG, "Tick! ${currentTimeLeft / 60 / 1000} minutes left.")
                tick()
            }
        }

    private fun exitApp() {
        EventBus.getDefault().post(InactivityTimerEvent())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(configurationEvent: ConfigurationEvent) {
        // Applies from the next startTimer; a countdown already running keeps its remaining time.
        MAX_INACIVITY_TIME = configurationEvent.inactivityMaxMinutes * 60 * 1000L
        FIRST_WARNING_TIME = configurationEvent.inactivityFirstWarningMinutes * 60 * 1000L
    }

    public fun unregisterFromEvents() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
