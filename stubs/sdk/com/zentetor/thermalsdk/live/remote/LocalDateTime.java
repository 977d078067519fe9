// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): the camera's clock time.
package com.zentetor.thermalsdk.live.remote;

public class LocalDateTime {
    public final int year;
    public final int month;
    public final int day;
    public final int hour;
    public final int minute;
    public final int second;

    public LocalDateTime(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }
}
