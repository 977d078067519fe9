// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): two values held together.
package com.zentetor.thermalsdk.utils;

public class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
