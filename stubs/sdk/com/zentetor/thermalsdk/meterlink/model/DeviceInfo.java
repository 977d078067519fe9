// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a meter device description.
package com.zentetor.thermalsdk.meterlink.model;

public class DeviceInfo {
}
