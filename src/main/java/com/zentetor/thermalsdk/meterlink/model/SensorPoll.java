/*
 * Collects one poll of sensor data as a list of Channel objects plus device info, filled field by
 * field through private setters keyed by channel index. jInitializeChannels must run first to
 * create the channel list, because the other setters index into it. Equality compares the channels
 * in order and then the device info, and toString prints each channel in turn.
 */
package com.zentetor.thermalsdk.meterlink.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public class SensorPoll {
    private static final String TAG = SensorPoll.class.getSimpleName();

    public List<Channel> channels;
    public DeviceInfo deviceInfo;

    /**
     * Instance shouldn't be created publicly.
     */
    private SensorPoll() {
    }

    /**
     * Keeps the existing list when its size already equals channelCount, so earlier channel values
     * survive; otherwise it replaces the list with channelCount fresh Channels. A count of zero
     * yields an empty list.
     */
    private void jInitializeChannels(int channelCount) {
        if (channels == null || channels.size() != channelCount) {
            channels = new ArrayList<>();
            for (int i = 0; i < channelCount; i++) {
                channels.add(new Channel());
            }
        }
    }

    private void jSetSensorEnumsData(int channelIndex, SensorQuantity quantity,
                                     SensorAuxInfo auxInfo, SensorMeasureInfo measureInfo) {
        // Indexes at or beyond the list size are skipped here, while the other setters call
        // channels.get directly and throw IndexOutOfBoundsException for them.
        if (!channels.isEmpty() && channels.size() > channelIndex) {
            channels.get(channelIndex).quantity = quantity;
            channels.get(channelIndex).auxInfo = auxInfo;
            channels.get(channelIndex).measure = measureInfo;
        }
    }

    private void jSetPrimitiveTypesChannelData(int channelIndex, double rawValue,
                                               Date timestamp, int precision,
                                               boolean isDifference, boolean isValueValid,
                                               boolean isActive) {

        Channel channel = channels.get(channelIndex);
        channel.rawValue = rawValue;
        channel.timestamp = timestamp;
        channel.precision = precision;
        channel.isDifference = isDifference;
        channel.isValueValid = isValueValid;
        channel.isActive = isActive;
    }

    private void jSetStringTypesChannelData(int channelIndex, String rawQuantity, String rawUnit) {
        Channel channel = channels.get(channelIndex);
        channel.rawQuantity = rawQuantity;
        channel.rawUnit = rawUnit;
    }

    private void jSetIntegerTypesChannelData(int channelIndex, Integer sensorIndex, Integer unitPrefix) {
        Channel channel = channels.get(channelIndex);
        channel.index = sensorIndex;
        channel.unitPrefix = unitPrefix;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SensorPoll that = (SensorPoll) o;

        if (!areChannelListsEqual(channels, that.channels))
            return false;

        // deviceInfo must be non-null here, or this throws NullPointerException; hashCode has the
        // same requirement.
        return deviceInfo.equals(that.deviceInfo);
    }

    @Override
    public int hashCode() {
        // List.hashCode combines each Channel.hashCode in list order, which matches the ordered
        // comparison in equals.
        int result = channels.hashCode();
        result = 31 * result + deviceInfo.hashCode();
        return result;
    }

    private boolean areChannelListsEqual(List<Channel> list1, List<Channel> list2) {
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            if (!list1.get(i).equals(list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    private String channelListToString(List<Channel> channels) {
        if (channels.isEmpty()) {
            return "[]";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (Channel channel : channels) {
            builder.append(channel).append(", ");
        }
        // Cuts the trailing ", " left after the last channel; the empty case returns early because
        // there is nothing to cut.
        return builder.substring(0, builder.length() - 2)
                .concat("]");
    }

    @Override
    public String toString() {
        return "SensorPoll{" +
                "channels=" + channelListToString(channels) +
                ", deviceInfo=" + deviceInfo +
                '}';
    }
}
