package com.ixbevo.remoteeye.integrations.psvglass

import android.content.Context
import com.microsoft.signalr.HubConnection

/**
 * The psvglass partner build. It is created when company_name is "psvglass" and gets the hub
 * connection before it starts, for the hub messages of its own; it has none beyond those
 * SignalRCore registers.
 */
class Psv(val context: Context) {

    fun initHubMessages(connection: HubConnection) {
    }
}
