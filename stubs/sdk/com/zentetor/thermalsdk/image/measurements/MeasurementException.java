// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a measurement that can no longer be changed.
package com.zentetor.thermalsdk.image.measurements;

public class MeasurementException extends Exception {
    public MeasurementException(String message) {
        super(message);
    }
}
