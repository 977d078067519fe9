// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): an error reported by the camera.
package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.ErrorCode;

public interface OnRemoteError {
    void onRemoteError(ErrorCode error);
}
