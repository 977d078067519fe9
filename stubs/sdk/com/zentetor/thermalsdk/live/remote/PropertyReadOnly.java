// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a camera property (PropertyReadOnly).
package com.zentetor.thermalsdk.live.remote;

public class PropertyReadOnly<T> extends Property<T> {
}
