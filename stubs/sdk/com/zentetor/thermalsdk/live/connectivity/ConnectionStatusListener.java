// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): what hears that a connection was lost.
package com.zentetor.thermalsdk.live.connectivity;

import com.zentetor.thermalsdk.ErrorCode;

public interface ConnectionStatusListener {
    void onDisconnected(ErrorCode errorCode);
}
