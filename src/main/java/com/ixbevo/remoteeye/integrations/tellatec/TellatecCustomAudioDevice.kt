package com.ixbevo.remoteeye.integrations.tellatec

import android.content.Context
import com.opentok.android.BaseAudioDevice

/**
 * The call's audio device while a Tellatec headset is connected; tellatecConnected tells whether
 * the headset is still there.
 */
class TellatecCustomAudioDevice(val context: Context) : BaseAudioDevice() {

    @JvmField
    var tellatecConnected = false
}
