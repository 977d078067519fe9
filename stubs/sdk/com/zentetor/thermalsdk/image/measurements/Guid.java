// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): the id of a measurement in the native image.
package com.zentetor.thermalsdk.image.measurements;

public class Guid {
}
