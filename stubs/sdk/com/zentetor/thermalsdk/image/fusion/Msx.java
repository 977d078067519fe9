// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): fusion settings (Msx).
package com.zentetor.thermalsdk.image.fusion;

public class Msx {
}
