/*
 * Connects the Dalvefen speech recognition SDK to the app's EventBus. When an instance is built,
 * it registers itself as a broadcast receiver for voice-command intents. It then rebuilds the
 * recognizer's vocabulary, linking localized spoken phrases to fixed identifier strings, and
 * subscribes to EventBus. When a recognized phrase arrives, onReceive matches it against those
 * identifiers and posts the matching Voice or DalvefenVC event for screens to handle. An OnDestroy
 * event undoes both registrations and drops the activity; until then the activity must stay
 * non-null, because setup dereferences it with !!.
 */
package com.ixbevo.remoteeye.integrations.dalvefen

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import com.dalvefen.sdk.speechrecognitionservice.DalvefenSpeechClient
import com.ixbevo.remoteeye.ErrorMessages
import com.ixbevo.remoteeye.Log
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.events.OnDestroy
import com.ixbevo.remoteeye.events.VoiceChatEvent
import com.ixbevo.remoteeye.events.VoiceDisableRemoteRecording
import com.ixbevo.remoteeye.events.VoiceEnableRemoteRecording
import com.ixbevo.remoteeye.events.VoiceExpertsListEvent
import com.ixbevo.remoteeye.events.VoiceFlashEvent
import com.ixbevo.remoteeye.events.VoiceHideFacesEvent
import com.ixbevo.remoteeye.events.VoiceMakeCallEvent
import com.ixbevo.remoteeye.events.VoiceMuteMicroEvent
import com.ixbevo.remoteeye.events.VoiceNoEvent
import com.ixbevo.remoteeye.events.VoiceOfflineMode
import com.ixbevo.remoteeye.events.VoiceOpenKeyboardEvent
import com.ixbevo.remoteeye.events.VoiceRecordVideo
import com.ixbevo.remoteeye.events.VoiceSeeThroughEvent
import com.ixbevo.remoteeye.events.VoiceTakePicture
import com.ixbevo.remoteeye.events.VoiceTemporaryExpertEvent
import com.ixbevo.remoteeye.events.VoiceUnlinkEvent
import com.ixbevo.remoteeye.events.VoiceUploadFile
import com.ixbevo.remoteeye.events.VoiceYesEvent
import com.ixbevo.remoteeye.events.DalvefenSelectPalette
import com.ixbevo.remoteeye.events.DalvefenVCBlending
import com.ixbevo.remoteeye.events.DalvefenVCColorMode
import com.ixbevo.remoteeye.events.DalvefenVCHideThermalOptions
import com.ixbevo.remoteeye.events.DalvefenVCShowThermalOptions
import com.ixbevo.remoteeye.events.DalvefenVCTemperatureCelsius
import com.ixbevo.remoteeye.events.DalvefenVCTemperatureFarenheit
import com.ixbevo.remoteeye.events.DalvefenVCTemperatureKevin
import com.ixbevo.remoteeye.events.DalvefenVCVideoOnly

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity supplies the context for receiver registration, the string resources and the speech
 * client. It is nulled on OnDestroy, after which calling initVoiceRecognition would throw at the
 * first activity!!.
 */
class Dalvefen (var activity: Activity?) : BroadcastReceiver() {

    companion object {
        /**
         * Held in the companion object, so it is shared by every instance, and each new Dalvefen
         * replaces the client of the previous one. OnDestroy does not clear it.
         */
        private var sc: DalvefenSpeechClient? = null
        private val LOG_TAG = "Dalvefen Log"
        /**
         * Each identifier below is used at both ends: as the second argument to insertPhrase, and
         * again in onReceive after convertPhraseToReplyFormat. Changing a value therefore changes
         * what is registered and what is matched together.
         */
        private val main_screen_call = "main_screen_call"
        private val main_screen_temporary_expert = "main_screen_temporary_expert"
        private val unlink_glass_button = "unlink_glass_button"
        private val main_screen_chat = "main_screen_chat"
        private val main_screen_microphone_unmute = "main_screen_microphone_unmute"
        private val main_screen_microphone_mute = "main_screen_microphone_mute"
        private val hidefaces_on = "hidefaces_on"
        private val hidefaces_off = "hidefaces_off"
        private val chat_open_keyboard = "chat_open_keyboard"
        private val yes = "yes"
        private val no = "no"
        /**
         * Index k holds the identifier for linked expert k+1. The registration loop reads indices
         * 0 to 9 and onReceive scans the same range, so the list must keep exactly ten entries.
         */
        private val callCommands = listOf("callexpert1", "callexpert2", "callexpert3", "callexpert4", "callexpert5",
            "callexpert6", "callexpert7", "callexpert8", "callexpert9", "callexpert10")
        private val recording_option_enable = "recording_option_enable"
        private val recording_option_disable = "recording_option_disable"
        private val offline_mode = "offline_mode"
        private val take_a_picture = "take_a_picture"
        private val record_a_video = "record_a_video"
        private val upload_file_to_server = "upload_file_to_server"
        private val flashlight_on_alt_dalvefen = "flashlight_on_alt_dalvefen"
        private val flashlight_off_alt_dalvefen = "flashlight_off_alt_dalvefen"
        private val button_see_through_video_mode = "button_see_through_video_mode"
        /**
         * These thermal identifiers are plain text that happens to spell a resource name. They are
         * never resolved as resources; the spoken text comes from the matching R.string when the
         * phrase is inserted.
         */
        private val button_show_thermal_options = "R.string.show_options"
        private val button_hide_thermal_options = "R.string.hide_options"
        private val button_colorMode = "R.string.color_mode"
        private val button_kelvin = "R.string.temperature_kelvin"
        private val button_celsius = "R.string.temperature_celsius"
        private val button_farenheit = "R.string.temperature_fahrenheit"
        private val button_blending1 = "R.string.blending_mode_1"
        private val button_blending2 = "R.string.blending_mode_2"
        private val button_blending3 = "R.string.blending_mode_3"
        private val button_blending4 = "R.string.blending_mode_4"
        private val button_blending5 = "R.string.blending_mode_5"
        private val button_videoOnly = "R.string.thermal_only_video"
        /**
         * Nine entries, read by index 0 to 8 both during registration and in onReceive. For
         * example, selectPalette3 is posted as DalvefenSelectPalette(3).
         */
        private val selectPaletteCommands = listOf("selectPalette1", "selectPalette2", "selectPalette3", "selectPalette4", "selectPalette5",
            "selectPalette6", "selectPalette7", "selectPalette8", "selectPalette9")
    }
    
    /**
     * The vocabulary and receiver are set up before the EventBus subscription. Failures inside the
     * SDK try block are caught, so the instance still subscribes and can still receive OnDestroy
     * to unregister itself.
     */
    init{
        initVoiceRecognition()
        EventBus.getDefault().register(this);
    }

    fun initVoiceRecognition() {
        // This registration sits outside the try, so the receiver stays registered even when the
        // SDK calls below fail. RECEIVER_EXPORTED lets broadcasts sent from other apps reach
        // onReceive.
        activity!!.registerReceiver(this,
                IntentFilter("com.dalvefen.action.VOICE_COMMAND"), Context.RECEIVER_EXPORTED)

        try {
            // sc must be assigned before getUsefulBaseVocabulary runs, because that method reads
            // it with !!.
            sc = DalvefenSpeechClient(activity!!)
            DalvefenSpeechClient.EnableRecognizer(activity, true) //Enable the speech recognition engine (method is static)

            // Pruning the vocabulary first means the phrases inserted below are added to a
            // vocabulary that holds only this base list.
            val aKeepKeyWords = getUsefulBaseVocabulary() // Get the base vocabulary that should be kept
            sc?.deleteAllPhrasesExcept(aKeepKeyWords) // Delete all the vocabulary phrases but keep the base vocabulary

            // START MAIN SCREEN
            // Insert phrases, parameter two is the identifier without its specific text or translation. This way we can change the display text and the actual commands that the user issues.
            try { //Set a wake word
                // The wake word has its own try block. If the SDK rejects it, the failure is only
                // logged and the remaining phrases are still inserted; without this block, the
                // outer catch would skip every insertPhrase that follows.
                sc?.insertWakeWordPhrase("hello Remote eye")
            } catch (e: Exception) {
                Log.i(LOG_TAG, "Setting wake words is not supported. It is introduced in M300 v1.6.6, Blade v2.6, and M400 v1.0.0")
            }

            // Each call pairs the localized text the user speaks with an identifier constant. A
            // missing resource throws Resources.NotFoundException into the outer catch, leaving
            // only the phrases inserted before it.
            sc?.insertPhrase(activity!!.resources.getString(R.string.main_screen_call), main_screen_call)

            sc?.insertPhrase(activity!!.resources.getString(R.string.main_screen_temporary_expert), main_screen_temporary_expert)

            sc?.insertPhrase(activity!!.resources.getString(R.string.unlink_glass_button), unlink_glass_button)

            sc?.insertPhrase(activity!!.resources.getString(R.string.main_screen_chat), main_screen_chat)

            sc?.insertPhrase(activity!!.resources.getString(R.string.main_screen_microphone_unmute), main_screen_microphone_unmute)
            sc?.insertPhrase(activity!!.resources.getString(R.string.main_screen_microphone_mute), main_screen_microphone_mute)

            sc?.insertPhrase(activity!!.resources.getString(R.string.hidefaces_on), hidefaces_on)
            sc?.insertPhrase(activity!!.resources.getString(R.string.hidefaces_off), hidefaces_off)

            // END MAIN SCREEN

            // START CHAT
            sc?.insertPhrase(activity!!.resources.getString(R.string.chat_open_keyboard), chat_open_keyboard)
            // END CHAT

            // START ALERT DIALOGS
            sc?.insertPhrase(activity!!.resources.getString(R.string.yes), yes)

            sc?.insertPhrase(activity!!.resources.getString(R.string.no), no)
            // END ALERT DIALOGS

            // START RECORDING OPTIONS DIALOG
            sc?.insertPhrase(activity!!.resources.getString(R.string.main_screen_enable_recording), recording_option_enable)
            sc?.insertPhrase(activity!!.resources.getString(R.string.main_screen_disable_recording), recording_option_disable)
            // END RECORDING OPTIONS DIALOG

            // START MAIN MENU OPTIONS
            sc?.insertPhrase(activity!!.resources.getString(R.string.upload_file), offline_mode)

            sc?.insertPhrase(activity!!.resources.getString(R.string.photo), take_a_picture)

            sc?.insertPhrase(activity!!.resources.getString(R.string.video), record_a_video)

            sc?.insertPhrase(activity!!.resources.getString(R.string.upload_file_to_server), upload_file_to_server)

            // END MAIN MENU OPTIONS

            sc?.insertPhrase(activity!!.resources.getString(R.string.flashlight_on_alt_dalvefen), flashlight_on_alt_dalvefen)

            sc?.insertPhrase(activity!!.resources.getString(R.string.flashlight_off_alt_dalvefen), flashlight_off_alt_dalvefen)

            sc?.insertPhrase(activity!!.resources.getString(R.string.button_see_through_video_mode), button_see_through_video_mode)

            // Thermal camera options
            sc?.insertPhrase(activity!!.resources.getString(R.string.show_options), button_show_thermal_options)
            sc?.insertPhrase(activity!!.resources.getString(R.string.hide_options), button_hide_thermal_options)
            sc?.insertPhrase(activity!!.resources.getString(R.string.color_mode), button_colorMode)
            sc?.insertPhrase(activity!!.resources.getString(R.string.temperature_kelvin), button_kelvin)
            sc?.insertPhrase(activity!!.resources.getString(R.string.temperature_celsius), button_celsius)
            sc?.insertPhrase(activity!!.resources.getString(R.string.temperature_fahrenheit), button_farenheit)
            sc?.insertPhrase(activity!!.resources.getString(R.string.blending_mode_1), button_blending1)
            sc?.insertPhrase(activity!!.resources.getString(R.string.blending_mode_2), button_blending2)
            sc?.insertPhrase(activity!!.resources.getString(R.string.blending_mode_3), button_blending3)
            sc?.insertPhrase(activity!!.resources.getString(R.string.blending_mode_4), button_blending4)
            sc?.insertPhrase(activity!!.resources.getString(R.string.blending_mode_5), button_blending5)
            sc?.insertPhrase(activity!!.resources.getString(R.string.thermal_only_video), button_videoOnly)

            // The counter runs from 1 to 10 inclusive and builds the linkedExperts text followed
            // by a space and the number. For i = 3, that phrase is registered under
            // callCommands[2], which is "callexpert3".
            run {
                var i = 1
                while (i < 10 + 1) {
                    val cmd = activity!!.resources.getString(R.string.linkedExperts) + " " + i
                    sc?.insertPhrase(cmd, callCommands[i - 1])
                    i++
                }
            }

            // vc_select_item_n is a format string that takes i as its argument. For i = 5, the
            // formatted text is registered under "selectPalette5".
            for (i in 1..9) {
                val cmd = activity!!.resources.getString(R.string.vc_select_item_n, i)
                sc?.insertPhrase(cmd, selectPaletteCommands[i - 1])
            }
        } catch (e: Exception) {
            // Any exception from the SDK or from resource lookups ends up here. Phrases inserted
            // before the failure stay in the recognizer, and the user is shown the incompatibility
            // message.
            ErrorMessages.dalvefenVoiceSDKNotcompatible(activity!!)
            e.printStackTrace()
        }

    }

    /**
     * Builds the list passed to deleteAllPhrasesExcept, using only phrases read back from the SDK
     * itself: those of the mapped keycodes, the wake-word phrases and the voice-off phrases. Every
     * access uses sc!!, so this may only be called after the client has been created.
     */
    private fun getUsefulBaseVocabulary(): ArrayList<String> {
        val aNewWhiteList = ArrayList<String>()

        val map = sc!!.getMappedKeycodes(0)

        for (mapped_code in map) {
            // Keep the phrases of every mapped keycode except keycode 3
            if (mapped_code != 0x03) {
                // mapped_code!! throws if the SDK returns a null entry. Each keycode's phrases are
                // appended in order, and duplicates are not removed.
                aNewWhiteList.addAll(sc!!.getKeycodePhrases(mapped_code!!, 0))
            }
        }

        aNewWhiteList.addAll(sc!!.wakeWordPhrases)//WakeWord phrases
        aNewWhiteList.addAll(sc!!.voiceOffPhrases)//Voice off phrases
        return aNewWhiteList
    }

    /**
     * Called on the main thread, because the receiver is registered without a handler, so every
     * event below is also posted from the main thread.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent throws at intent!!. Broadcasts with any other action are ignored.
        if (intent!!.action == "com.dalvefen.action.VOICE_COMMAND") {
            val phrase = intent.getStringExtra("phrase")
            // If the phrase extra is missing, nothing is posted.
            if (phrase != null) {

                // The received phrase is compared with each identifier after conversion by
                // convertPhraseToReplyFormat. Each branch returns after posting, so the first
                // match yields exactly one event and skips the loops at the end.
                if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(main_screen_call)) {
                    EventBus.getDefault().post(VoiceMakeCallEvent());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(main_screen_temporary_expert)) {
                    EventBus.getDefault().post(VoiceTemporaryExpertEvent());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(unlink_glass_button)) {
                    EventBus.getDefault().post(VoiceUnlinkEvent());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(main_screen_chat)) {
                    EventBus.getDefault().post(VoiceChatEvent());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(main_screen_microphone_unmute)) {
                    // Mute and unmute both post the same payload-free VoiceMuteMicroEvent, as do
                    // the two hidefaces phrases and the two flashlight phrases. The event
                    // therefore does not say which phrase of the pair was spoken.
                    EventBus.getDefault().post(VoiceMuteMicroEvent());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(main_screen_microphone_mute)) {
                    EventBus.getDefault().post(VoiceMuteMicroEvent());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(hidefaces_on)) {
                    EventBus.getDefault().post(VoiceHideFacesEvent());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(hidefaces_off)) {
                    EventBus.getDefault().post(VoiceHideFacesEvent());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(chat_open_keyboard)) {
                    EventBus.getDefault().post(VoiceOpenKeyboardEvent());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(yes)) {
                    EventBus.getDefault().post(VoiceYesEvent());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(no)) {
                    EventBus.getDefault().post(VoiceNoEvent());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(recording_option_enable)) {
                    EventBus.getDefault().post(VoiceEnableRemoteRecording());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(recording_option_disable)) {
                    EventBus.getDefault().post(VoiceDisableRemoteRecording());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(offline_mode)) {
                    EventBus.getDefault().post(VoiceOfflineMode());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(take_a_picture)) {
                    EventBus.getDefault().post(VoiceTakePicture());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(record_a_video)) {
                    EventBus.getDefault().post(VoiceRecordVideo());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(upload_file_to_server)) {
                    EventBus.getDefault().post(VoiceUploadFile());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(flashlight_on_alt_dalvefen)) {
                    EventBus.getDefault().post(VoiceFlashEvent());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(flashlight_off_alt_dalvefen)) {
                    EventBus.getDefault().post(VoiceFlashEvent());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(button_see_through_video_mode)) {
                    EventBus.getDefault().post(VoiceSeeThroughEvent());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(button_show_thermal_options)) {
                    EventBus.getDefault().post(DalvefenVCShowThermalOptions());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(button_hide_thermal_options)) {
                    EventBus.getDefault().post(DalvefenVCHideThermalOptions());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(button_colorMode)) {
                    EventBus.getDefault().post(DalvefenVCColorMode());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(button_celsius)) {
                    EventBus.getDefault().post(DalvefenVCTemperatureCelsius());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(button_kelvin)) {
                    EventBus.getDefault().post(DalvefenVCTemperatureKevin());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(button_farenheit)) {
                    EventBus.getDefault().post(DalvefenVCTemperatureFarenheit());
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(button_blending1)) {
                    // The five blending identifiers map to DalvefenVCBlending carrying their own
                    // number. For example, button_blending4 posts DalvefenVCBlending(4).
                    EventBus.getDefault().post(DalvefenVCBlending(1));
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(button_blending2)) {
                    EventBus.getDefault().post(DalvefenVCBlending(2));
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(button_blending3)) {
                    EventBus.getDefault().post(DalvefenVCBlending(3));
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(button_blending4)) {
                    EventBus.getDefault().post(DalvefenVCBlending(4));
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(button_blending5)) {
                    EventBus.getDefault().post(DalvefenVCBlending(5));
                    return
                } else if (phrase == DalvefenSpeechClient.convertPhraseToReplyFormat(button_videoOnly)) {
                    EventBus.getDefault().post(DalvefenVCVideoOnly());
                    return
                }

                // Reached only when no branch above matched. The raw phrase is compared with the
                // callCommands entries without convertPhraseToReplyFormat; "callexpert7" matches
                // at i = 6 and posts VoiceExpertsListEvent(7). The loop does not stop at a match,
                // but the ten identifiers are distinct, so at most one event is posted.
                for (i in 0..9) {
                    if (callCommands[i] == phrase) {
                        EventBus.getDefault().post(VoiceExpertsListEvent(i+1));
                    }
                }
                // The same scan for the nine palette identifiers. For example, "selectPalette2"
                // matches at i = 1 and posts DalvefenSelectPalette(2).
                for (i in 0..8) {
                    if (selectPaletteCommands[i] == phrase) {
                        EventBus.getDefault().post(DalvefenSelectPalette(i+1));
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread whenever any component posts OnDestroy. Both registrations made
     * during construction are reversed here, so the instance stops receiving broadcasts and
     * EventBus events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OnDestroy) {
        // activity?. makes this call a no-op if the activity is already null.
        activity?.unregisterReceiver(this);
        EventBus.getDefault().unregister(this)
        // Releases this receiver's reference to the activity. After this point,
        // initVoiceRecognition can no longer be called without throwing.
        activity = null
    }

}
