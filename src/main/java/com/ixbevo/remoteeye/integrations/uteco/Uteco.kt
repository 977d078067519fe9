/*
 * Constructing an instance only sets MainScreenUI.showBtnLinkExpert to false.
 */
package com.ixbevo.remoteeye.integrations.uteco

import com.ixbevo.remoteeye.ui.MainScreenUI

class Uteco {

    init {
        MainScreenUI.showBtnLinkExpert = false
    }
}
