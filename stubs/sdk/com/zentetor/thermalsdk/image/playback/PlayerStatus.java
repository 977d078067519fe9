// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a sequence player's state.
package com.zentetor.thermalsdk.image.playback;

public enum PlayerStatus {
    STOPPED,
    PLAYING,
    PAUSED
}
