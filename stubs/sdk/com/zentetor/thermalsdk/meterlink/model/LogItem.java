// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): one logged sensor value of a meter reading.
package com.zentetor.thermalsdk.meterlink.model;

import com.google.gson.annotations.Expose;
import com.zentetor.thermalsdk.live.remote.LocalDateTime;

public class LogItem {
    @Expose
    private final double value;
    @Expose
    private final String unit;
    @Expose
    private final LocalDateTime timestamp;

    public LogItem(double value, String unit, LocalDateTime timestamp) {
        this.value = value;
        this.unit = unit;
        this.timestamp = timestamp;
    }
}
