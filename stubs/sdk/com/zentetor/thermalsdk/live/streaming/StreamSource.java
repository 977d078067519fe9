// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a source of frames.
package com.zentetor.thermalsdk.live.streaming;

public interface StreamSource {
}
