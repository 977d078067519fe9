// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a camera property (PropertyNonsubscribableAndReadOnly).
package com.zentetor.thermalsdk.live.remote;

public class PropertyNonsubscribableAndReadOnly<T> extends Property<T> {
}
