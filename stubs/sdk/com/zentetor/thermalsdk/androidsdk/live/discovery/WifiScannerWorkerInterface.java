// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): one way of finding cameras on Wi-Fi.
package com.zentetor.thermalsdk.androidsdk.live.discovery;

interface WifiScannerWorkerInterface {
    void discoverDevices();

    void stopDiscovery();

    void poll();
}
