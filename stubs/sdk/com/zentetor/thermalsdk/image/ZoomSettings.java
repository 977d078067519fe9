// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): zoom settings stored in an image.
package com.zentetor.thermalsdk.image;

public class ZoomSettings {
}
