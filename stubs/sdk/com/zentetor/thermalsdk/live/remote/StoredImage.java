// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): an image stored on the camera.
package com.zentetor.thermalsdk.live.remote;

public class StoredImage {
}
