package com.ixbevo.remoteeye.integrations.tellatec.events

import com.tellatec.smartglass.core.Headset

/** A Tellatec headset connected to the phone. */
class OnHeadsetConnected(val headset: Headset)
