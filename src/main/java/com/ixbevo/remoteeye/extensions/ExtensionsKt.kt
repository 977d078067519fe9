@file:JvmName("ExtensionsKt")

package com.ixbevo.remoteeye.extensions

import android.view.View

/**
 * Each call appends "|" plus the command, so repeated calls accumulate duplicate entries.
 */
fun View.addDorritixVoiceCommand(voiceCommandString: String) {
    this.contentDescription = (this.contentDescription ?: "").toString() + "|" + voiceCommandString
}
