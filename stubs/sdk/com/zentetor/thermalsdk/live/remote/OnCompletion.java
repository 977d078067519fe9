// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a camera operation that completed.
package com.zentetor.thermalsdk.live.remote;

public interface OnCompletion {
    void onCompletion();
}
