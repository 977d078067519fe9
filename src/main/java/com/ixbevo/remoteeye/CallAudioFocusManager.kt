/*
 * Takes exclusive voice-call audio focus and switches the audio mode to MODE_IN_COMMUNICATION,
 * then undoes both on release. The mode in effect when focus was granted is saved so release can
 * put it back.
 */
package com.ixbevo.remoteeye

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager

class CallAudioFocusManager(context: Context) {
    companion object {
        private const val TAG = "CallAudioFocusManager"
    }

    private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var focusRequest: AudioFocusRequest? = null
    private var previousMode: Int = AudioManager.MODE_NORMAL
    private var modeChanged: Boolean = false

    /**
     * Only logs. A loss of focus does not release anything or restore the mode.
     */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        Log.i(TAG, "Audio focus change: $focusChange")
    }

    fun acquire() {
        // A second acquire while focus is held does nothing. After a denied request the field
        // stays null, so a later call tries again.
        if (focusRequest != null) return

        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()

        // Delayed gain is not accepted, so the result is either granted or failed, never delayed.
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(attributes)
            .setAcceptsDelayedFocusGain(false)
            .setWillPauseWhenDucked(false)
            .setOnAudioFocusChangeListener(focusListener)
            .build()

        val result = audioManager.requestAudioFocus(request)
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusRequest = request
            // Read before the mode is overwritten below, so release gets the value from before the
            // call began.
            previousMode = audioManager.mode
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            modeChanged = true
            Log.i(TAG, "Audio focus granted")
        } else {
            Log.w(TAG, "Audio focus request not granted: $result")
        }
    }

    fun release() {
        focusRequest?.let {
            audioManager.abandonAudioFocusRequest(it)
            focusRequest = null
            Log.i(TAG, "Audio focus released")
        }
        // The mode is restored under its own flag, separate from the focus handle cleared above.
        if (modeChanged) {
            audioManager.mode = previousMode
            modeChanged = false
        }
    }
}
