// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a function that takes one value.
package com.zentetor.thermalsdk.utils;

public interface Consumer<T> {
    void accept(T value);
}
