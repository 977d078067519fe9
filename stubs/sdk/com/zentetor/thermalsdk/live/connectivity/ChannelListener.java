// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): what receives a channel's raw data.
package com.zentetor.thermalsdk.live.connectivity;

public interface ChannelListener {
    void onDataReceived(byte[] data);
}
