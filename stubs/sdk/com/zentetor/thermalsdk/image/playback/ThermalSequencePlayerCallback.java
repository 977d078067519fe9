// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): what a sequence player reports to.
package com.zentetor.thermalsdk.image.playback;

public interface ThermalSequencePlayerCallback {
}
