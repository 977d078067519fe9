// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): measurement markers.
package com.zentetor.thermalsdk.live.remote;

public enum MarkerType {
    HOT_SPOT, COLD_SPOT
}
