/*
 * Declares one callback for each of the terms dialog's three choices: accept, read and reject.
 */
package com.ixbevo.remoteeye.ui.dialog

interface TermsConditionDialogListener {
    fun onAcceptClick()
    fun onReadClick()
    fun onRejectClick()

}
