// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): the base of the image's alarms.
package com.zentetor.thermalsdk.image.alarms;

public abstract class Alarm {
}
