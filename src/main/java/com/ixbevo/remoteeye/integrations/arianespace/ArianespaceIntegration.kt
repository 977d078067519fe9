/*
 * When isArianespace returns true, construction turns off guest-expert email invitations and
 * linked-expert notifications. isArianespace compares a fixed URL with a literal.
 */
package com.ixbevo.remoteeye.integrations.arianespace

import com.ixbevo.remoteeye.ui.BtnGuestExpert
import com.ixbevo.remoteeye.ui.linkedexperts.LinkedExpertsManager

class ArianespaceIntegration(val companyName: String) {

    init {
        if(isArianespace()) {
            BtnGuestExpert.canInviteSendingEmail = false
            LinkedExpertsManager.sendNotificationsEnabled = false
        }
    }
    companion object {
        private val arianespaceURL = "https://portal.client.example"

        fun isArianespace(): Boolean {
            return "https://portal.vendor.example" == arianespaceURL
        }
    }
}
