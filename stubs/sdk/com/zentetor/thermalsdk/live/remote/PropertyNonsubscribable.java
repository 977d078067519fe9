// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a camera property (PropertyNonsubscribable).
package com.zentetor.thermalsdk.live.remote;

public class PropertyNonsubscribable<T> extends Property<T> {
}
