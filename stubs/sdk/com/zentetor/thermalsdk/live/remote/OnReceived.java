// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a value received from the camera.
package com.zentetor.thermalsdk.live.remote;

public interface OnReceived<T> {
    void onReceived(T value);
}
