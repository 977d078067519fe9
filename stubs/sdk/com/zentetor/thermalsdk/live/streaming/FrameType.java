// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): what a streamed frame holds.
package com.zentetor.thermalsdk.live.streaming;

public enum FrameType {
    VISUAL
}
