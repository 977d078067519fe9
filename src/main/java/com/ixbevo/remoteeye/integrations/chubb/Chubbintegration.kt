/*
 * Runs a call-the-next-expert sequence over the EventBus. A list event loads the candidate
 * experts, and each call event removes the expert being called. A timeout or rejection for an
 * expert not yet handled posts a request to call the first remaining expert, or posts a list-empty
 * event when none are left. Closing the linked-experts screen moves the remaining experts into the
 * called set and empties the list. The instance registers on construction and unregisters on
 * OnDestroy, and every handler runs on the main thread.
 */
package com.ixbevo.remoteeye.integrations.chubb

import com.ixbevo.remoteeye.events.LinkedExpertsClosedEvent
import com.ixbevo.remoteeye.events.OnDestroy
import com.ixbevo.remoteeye.events.call.DeviceCallRejected_timersCleanedEvent
import com.ixbevo.remoteeye.events.call.TimeoutDeviceCallEvent
import com.ixbevo.remoteeye.ui.linkedexperts.LinkedExpert
import com.ixbevo.remoteeye.ui.linkedexperts.LinkedExpertsManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Chubbintegration() {

    private val TAG = "linkedExpertsCall"

    /**
     * Stays null until the first connected list arrives; the call handler throws before then.
     */
    var expertsConnected: MutableList<LinkedExpert>? = null
    /**
     * Holds the ids of experts whose timeout or rejection has already triggered a retry, so that a
     * repeated event for the same expert posts no second call request.
     */
    var expertsCalled = mutableListOf<Int>()

    init {
        LinkedExpertsManager.askForNotifications = false
        EventBus.getDefault().register(this)
    }

    private fun start(listExpertConnected: MutableList<LinkedExpert>) {
        expertsConnected = listExpertConnected
        // Clearing this set lets experts handled in an earlier round be retried when a new list
        // arrives.
        expertsCalled.clear()
    }

    private fun stop() {
        // Marks every expert still waiting as handled, so a late timeout or rejection for one of
        // them starts no further call.
        expertsConnected?.forEach { expertsCalled.add(it.expertId) }
        expertsConnected?.clear()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(linkedExpertsConnectedListCreatedEvent: LinkedExpertsConnectedListCreatedEvent) {
        // toMutableList makes a copy, so removals here leave the list carried by the event
        // unchanged.
        start(linkedExpertsConnectedListCreatedEvent.connectedExperts.toMutableList())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(linkedExpertsCallEvent: LinkedExpertsCallEvent) {
        // Removes every entry with the called id, so the list keeps only experts not yet called,
        // and callAgain then picks index 0.
        val iter = expertsConnected!!.iterator()
        while (iter.hasNext()) {
            val expert = iter.next()
            if (expert.expertId == linkedExpertsCallEvent.idExpert)
                iter.remove()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(timeoutDeviceCallEvent: TimeoutDeviceCallEvent) {
        // For example, when expert 7 times out, 7 is added and the next expert is called. A second
        // timeout for 7 returns here without calling anyone.
        if (expertsCalled.contains(timeoutDeviceCallEvent.expertId))
            return
        expertsCalled.add(timeoutDeviceCallEvent.expertId)
        callAgain()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(deviceCallRejected: DeviceCallRejected_timersCleanedEvent) {
        if (expertsCalled.contains(deviceCallRejected.expertId))
            return
        expertsCalled.add(deviceCallRejected.expertId)
        callAgain()
    }

    // Calls the next connected expert, or reports that none are left
    private fun callAgain() {
        // Does nothing until the first list has arrived.
        if (expertsConnected == null) return
        if (expertsConnected!!.isEmpty()) {
            EventBus.getDefault().post(LinkedExpertsListEmpty())
            return
        }
        EventBus.getDefault().post(LinkedExpertsMakeCall(expertsConnected!![0].expertId))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(linkedExpertsClosedEvent: LinkedExpertsClosedEvent) {
        stop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OnDestroy) {
        EventBus.getDefault().unregister(this)
    }
}
