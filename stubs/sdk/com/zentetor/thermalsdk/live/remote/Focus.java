// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): the camera's focus.
package com.zentetor.thermalsdk.live.remote;

public class Focus {
}
