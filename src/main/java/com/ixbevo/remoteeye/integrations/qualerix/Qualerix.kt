/*
 * Builds the voice phrase table at construction and fires its events from there. Property
 * initializers first create the listener. The init block then calls configInstruct, passes the
 * resulting config to a new InstructionManager, and registers this object on the default EventBus
 * until the activity is destroyed. Each phrase is an InstructEntity whose callback posts an event
 * object built in advance, so the rest of the app reacts to voice through EventBus subscribers.
 * Raw commands that reach the listener go to doReceiveCommand, and its result is returned to the
 * manager.
 */
package com.ixbevo.remoteeye.integrations.qualerix

import android.app.Activity

import com.qualerix.glass.instruct.InstructionManager
import com.qualerix.glass.instruct.Integrate.IInstruction
import com.qualerix.glass.instruct.entity.EntityKey
import com.qualerix.glass.instruct.entity.InstructConfig
import com.qualerix.glass.instruct.entity.InstructEntity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.events.OnPause
import com.ixbevo.remoteeye.events.OnResume
import com.ixbevo.remoteeye.events.OnStart
import com.ixbevo.remoteeye.events.VoiceChatEvent
import com.ixbevo.remoteeye.events.VoiceExpertsListEvent
import com.ixbevo.remoteeye.events.VoiceFlashEvent
import com.ixbevo.remoteeye.events.VoiceHideFacesEvent
import com.ixbevo.remoteeye.events.VoiceMakeCallEvent
import com.ixbevo.remoteeye.events.VoiceMuteMicroEvent
import com.ixbevo.remoteeye.events.VoiceNoEvent
import com.ixbevo.remoteeye.events.VoiceOpenKeyboardEvent
import com.ixbevo.remoteeye.events.VoiceSeeThroughEvent
import com.ixbevo.remoteeye.events.VoiceTemporaryExpertEvent
import com.ixbevo.remoteeye.events.VoiceUnlinkEvent
import com.ixbevo.remoteeye.events.VoiceYesEvent
import com.ixbevo.remoteeye.extensions.doOnDestroy

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Turns Qualerix voice phrases into EventBus events and forwards OnResume, OnPause and OnStart to the
 * InstructionManager. It registers itself on the default EventBus as soon as it is constructed.
 */
class Qualerix(var activity: Activity) : IInstruction {

    /**
     * This must stay above init. Kotlin runs property initializers and init blocks in source
     * order, so moving it below init would hand the manager a listener that is still null.
     */
    protected var mInstructionListener: InstructionManager.IInstructionListener = object : InstructionManager.IInstructionListener {
        override fun onReceiveCommand(command: String): Boolean {
            return doReceiveCommand(command)
        }

        override fun onHelpLayerShow(show: Boolean) {}
    }

    var mInstructionManager: InstructionManager? = null

    init {
        mInstructionManager = InstructionManager(activity, false, configInstruct(), mInstructionListener)
        // Registration is what lets the three @Subscribe handlers below receive lifecycle events.
        // The callback given to doOnDestroy unregisters this object when the activity ends.
        EventBus.getDefault().register(this)
        activity.doOnDestroy { EventBus.getDefault().unregister(this) }
    }

    override fun onInstrucUiReady() {}

    override fun closeInstruction(): Boolean {
        return false
    }

    /**
     * Returns false for every command, so the listener reports each raw command to the manager as
     * not handled.
     */
    override fun doReceiveCommand(command: String): Boolean {
        return false
    }

    /**
     * Called from init while the manager is being created, and each resource string becomes one
     * phrase. The strings are read from the activity's resources, so they follow its current
     * locale.
     */
    override fun configInstruct(): InstructConfig {

        val instructConfig = InstructConfig()
        // Derived from the class name, e.g.
        // "com.ixbevo.remoteeye.integrations.qualerix.Qualerix.Instruction".
        instructConfig.setActionKey(javaClass.name + ".Instruction")
        instructConfig.setIgnoreSystem(false)

        val valueVoiceMakeCall = activity.resources.getString(R.string.main_screen_call)
        instructConfig.addInstructEntity(createEntity(valueVoiceMakeCall, VoiceMakeCallEvent()))

        val valueTemporaryExpert = activity.resources.getString(R.string.main_screen_temporary_expert)
        instructConfig.addInstructEntity(createEntity(valueTemporaryExpert, VoiceTemporaryExpertEvent()))

        val valueVoiceSeeThrough = activity.resources.getString(R.string.button_see_through_video_mode)
        instructConfig.addInstructEntity(createEntity(valueVoiceSeeThrough, VoiceSeeThroughEvent()))

        val valueUnlink = activity.resources.getString(R.string.unlink_glass_button)
        instructConfig.addInstructEntity(createEntity(valueUnlink, VoiceUnlinkEvent()))

        val valueChat = activity.resources.getString(R.string.main_screen_chat)
        instructConfig.addInstructEntity(createEntity(valueChat, VoiceChatEvent()))

        // Both the unmute and the mute phrase post VoiceMuteMicroEvent, so subscribers cannot tell
        // which one was spoken. The flashlight and hide-faces pairs below work the same way.
        val valueMicrophoneOn = activity.resources.getString(R.string.main_screen_microphone_unmute)
        instructConfig.addInstructEntity(createEntity(valueMicrophoneOn, VoiceMuteMicroEvent()))

        val valueMicrophoneOff = activity.resources.getString(R.string.main_screen_microphone_mute)
        instructConfig.addInstructEntity(createEntity(valueMicrophoneOff, VoiceMuteMicroEvent()))

        val valueFlashlightOn = activity.resources.getString(R.string.flashlight_on)
        instructConfig.addInstructEntity(createEntity(valueFlashlightOn, VoiceFlashEvent()))

        val valueFlashlightOff = activity.resources.getString(R.string.flashlight_off)
        instructConfig.addInstructEntity(createEntity(valueFlashlightOff, VoiceFlashEvent()))

        val valueHideFacesOn = activity.resources.getString(R.string.hidefaces_on)
        instructConfig.addInstructEntity(createEntity(valueHideFacesOn, VoiceHideFacesEvent()))

        val valueHideFacesOff = activity.resources.getString(R.string.hidefaces_off)
        instructConfig.addInstructEntity(createEntity(valueHideFacesOff, VoiceHideFacesEvent()))

        val valueOpenKeyboard = activity.resources.getString(R.string.chat_open_keyboard)
        instructConfig.addInstructEntity(createEntity(valueOpenKeyboard, VoiceOpenKeyboardEvent()))

        val valueYes = activity.resources.getString(R.string.yes)
        instructConfig.addInstructEntity(createEntity(valueYes, VoiceYesEvent()))

        val valueNo = activity.resources.getString(R.string.no)
        instructConfig.addInstructEntity(createEntity(valueNo, VoiceNoEvent()))

        // Adds ten numbered phrases. For example, i = 3 gives the linkedExperts text plus " 3" and
        // posts VoiceExpertsListEvent(3).
        for (i in 1..10) {
            val valueExpertsOptionNumber = activity.resources.getString(R.string.linkedExperts) +" "+ i
            instructConfig.addInstructEntity(createEntity(valueExpertsOptionNumber, VoiceExpertsListEvent(i)))
        }

        return instructConfig
    }

    /**
     * Registers one text under seven language keys rather than separate translations. The event is
     * created once in configInstruct and captured by the callback, so each recognition reposts
     * that same instance and ignores the callback's three arguments.
     */
    private fun createEntity(text: String, event: Any): InstructEntity {
        return InstructEntity().addEntityKey(EntityKey(EntityKey.Language.en, text))
                .addEntityKey(EntityKey(EntityKey.Language.es, text))
                .addEntityKey(EntityKey(EntityKey.Language.de, text))
                .addEntityKey(EntityKey(EntityKey.Language.it, text))
                .addEntityKey(EntityKey(EntityKey.Language.fr, text))
                .addEntityKey(EntityKey(EntityKey.Language.ja, text))
                .addEntityKey(EntityKey(EntityKey.Language.zh, text))
                .setShowTips(true)
                .setCallback { _, _, _ -> EventBus.getDefault().post(event) }
    }

    /**
     * EventBus delivers this on the main thread, and the safe call skips forwarding while the
     * manager is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OnResume) {
        mInstructionManager?.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OnPause) {
        mInstructionManager?.onPause()
    }

    /**
     * Hides the tips layer right after each start, even though every entity is built with
     * setShowTips(true).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OnStart) {
        mInstructionManager?.onStart()
        mInstructionManager!!.hideTipsLayer()
    }

}
