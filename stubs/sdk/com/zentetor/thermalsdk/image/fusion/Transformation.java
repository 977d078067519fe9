// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): fusion settings (Transformation).
package com.zentetor.thermalsdk.image.fusion;

public class Transformation {
}
