/*
 * Holds only the Context it was built with and has no other members or behavior.
 */
package com.ixbevo.remoteeye.events.android

import android.content.Context

class NetworkConnectedEvent(val activity: Context) {

}
