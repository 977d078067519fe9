// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): what discovery reports.
package com.zentetor.thermalsdk.live.discovery;

import com.zentetor.thermalsdk.ErrorCode;
import com.zentetor.thermalsdk.live.CommunicationInterface;
import com.zentetor.thermalsdk.live.Identity;

public interface DiscoveryEventListener {
    void onCameraFound(Identity identity);

    void onDiscoveryError(CommunicationInterface communicationInterface, ErrorCode error);

    default void onCameraLost(Identity identity) {
    }

    default void onDiscoveryFinished(CommunicationInterface communicationInterface) {
    }
}
