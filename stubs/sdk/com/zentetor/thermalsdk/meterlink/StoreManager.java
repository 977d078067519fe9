// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): where custom meter names are kept.
package com.zentetor.thermalsdk.meterlink;

public interface StoreManager {
    String getCustomDeviceName(String id);

    void storeCustomDeviceName(String id, String name);
}
