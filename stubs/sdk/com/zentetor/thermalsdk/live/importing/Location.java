// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): where on a camera a file is.
package com.zentetor.thermalsdk.live.importing;

public enum Location {
    IMAGE_BASE
}
