// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): camera discovery.
package com.zentetor.thermalsdk.live.discovery;

import com.zentetor.thermalsdk.live.CommunicationInterface;

public interface Discovery {
    void scan(DiscoveryEventListener listener, CommunicationInterface... interfaces);
    boolean isDiscovering(CommunicationInterface communicationInterface);
    boolean isDiscovering();
    void stop(CommunicationInterface... interfaces);
    void stop();
}
