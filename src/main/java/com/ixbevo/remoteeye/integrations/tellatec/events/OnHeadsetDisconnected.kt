package com.ixbevo.remoteeye.integrations.tellatec.events

/** The Tellatec headset disconnected from the phone. */
class OnHeadsetDisconnected
