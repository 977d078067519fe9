/*
 * Holds one meter data reading: a list of sensor description strings, a log of value, unit and
 * timestamp items, and a recording rate, filled through private add methods. toJson serializes the
 * exposed fields with Gson and keeps the resulting string.
 */
package com.zentetor.thermalsdk.meterlink.model;

import com.zentetor.thermalsdk.live.remote.LocalDateTime;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DataReading {

    @Expose
    private final List<String> sensors;
    @Expose
    private final List<LogItem> log;
    @Expose
    private int recordingRate;
    private String readingInCsvFormat;
    private String readingInJsonFormat;

    private DataReading() {
        sensors = new ArrayList<>();
        log = new ArrayList<>();
    }

    private void jAddSensorStringItem(String sensorInfo) {
        sensors.add(sensorInfo);
    }

    private void jAddLogItem(double sensorValue, String sensorUnit,
                             LocalDateTime sensorTimestamp) {
        log.add(new LogItem(sensorValue, sensorUnit,
                sensorTimestamp));
    }

    public int getRecordingRate() {
        return recordingRate;
    }

    public List<String> getSensors() {
        return sensors;
    }

    public List<LogItem> getLog() {
        return log;
    }

    public String toCsv() {
        return readingInCsvFormat;
    }

    /**
     * The JSON is built on the first call and cached, so later additions to sensors or log do not
     * appear in it.
     */
    public String toJson() {
        if (readingInJsonFormat == null) {
            // Only the three @Expose fields are written, so the cached CSV and JSON strings stay
            // out of the output.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .setPrettyPrinting()
                    .create();

            readingInJsonFormat = gson.toJson(this);
        }

        return readingInJsonFormat;
    }
}
