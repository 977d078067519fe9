// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a scanner of one kind of camera interface.
package com.zentetor.thermalsdk.live.discovery;

public interface CameraScanner {
    void scan(DiscoveryEventListener listener);

    void stop();

    void poll();

    void close();
}
