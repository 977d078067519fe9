// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): trigger data stored in an image.
package com.zentetor.thermalsdk.image;

public class TriggerData {
}
