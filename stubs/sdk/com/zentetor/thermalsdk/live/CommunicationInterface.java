// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): how a camera is reached.
package com.zentetor.thermalsdk.live;

public enum CommunicationInterface {
    USB, NETWORK, BLUETOOTH, INTEGRATED, EMULATOR
}
