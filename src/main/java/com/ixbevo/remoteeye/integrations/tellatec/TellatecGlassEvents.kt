package com.ixbevo.remoteeye.integrations.tellatec

import com.ixbevo.remoteeye.integrations.tellatec.events.OnHeadsetConnected
import com.ixbevo.remoteeye.integrations.tellatec.events.OnHeadsetDisconnected
import com.tellatec.smartglass.core.Headset
import com.tellatec.smartglass.core.TellatecManager
import org.greenrobot.eventbus.EventBus

/**
 * Receives the Tellatec SDK's headset callbacks (on Tellatec's own thread), shows their notice and
 * posts them on the default EventBus, where Tellatec handles them on the main thread.
 */
class TellatecGlassEvents(private val tellatecText: TellatecText) : TellatecManager.HeadsetListener {

    override fun onHeadsetConnected(headset: Headset) {
        tellatecText.headsetConnected()
        EventBus.getDefault().post(OnHeadsetConnected(headset))
    }

    override fun onHeadsetDisconnected(headset: Headset) {
        tellatecText.headsetDisconnected()
        EventBus.getDefault().post(OnHeadsetDisconnected())
    }
}
