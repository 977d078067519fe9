/*
 * Immutable description of a camera: identification strings such as name, display name, serial
 * number and firmware revision, plus an integer width and height. Values are gathered in the
 * nested Builder and passed in one step to the full constructor by build(), which rejects a
 * missing name but accepts null for every other string. Unlike AdapterInfo and IpSettings, nothing
 * here maps null to empty, so readers of any field other than a builder-produced name must handle
 * null. Equality and hashing take in all thirteen fields, which keeps equal objects with equal
 * hash codes.
 */
package com.zentetor.thermalsdk.live;

import java.util.Objects;

/**
 * Class containing information about the camera.
 */
public final class CameraInformation implements Cloneable {
    public final String name;
    public final String displayName;
    public final String description;
    public final String serialNumber;
    public final String osImageKitName;
    public final String swCombinationVersion;
    public final String confKitName;
    public final String article;
    public final String date;
    public final int width;
    public final int height;
    public final String firmwareRevision;
    public final String hwType;

    /**
     * Default instance with every string null and width and height 0; it does not go through
     * build(), so its name is null as well.
     */
    CameraInformation() {
        name = null;
        displayName = null;
        description = null;
        serialNumber = null;
        osImageKitName = null;
        swCombinationVersion = null;
        confKitName = null;
        article = null;
        date = null;
        width = 0;
        height = 0;
        firmwareRevision = null;
        hwType = null;
    }

    /**
     * Stores the arguments as given without checks; the null check on name exists only in
     * Builder.build(), so package code calling this directly can still create an instance without
     * a name.
     */
    CameraInformation(String name, String displayName, String description, String serialNumber, String osImageKitName, String swCombinationVersion, String confKitName, String article, String date, int width, int height, String firmwareRevision, String hwType) {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.serialNumber = serialNumber;
        this.osImageKitName = osImageKitName;
        this.swCombinationVersion = swCombinationVersion;
        this.confKitName = confKitName;
        this.article = article;
        this.date = date;
        this.width = width;
        this.height = height;
        this.firmwareRevision = firmwareRevision;
        this.hwType = hwType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        CameraInformation that = (CameraInformation) obj;
        // The two ints are compared first as a cheap early exit before the string comparisons;
        // Objects.equals treats two null fields as equal, so two default instances compare equal.
        return width == that.width &&
                height == that.height &&
                Objects.equals(name, that.name) &&
                Objects.equals(displayName, that.displayName) &&
                Objects.equals(description, that.description) &&
                Objects.equals(serialNumber, that.serialNumber) &&
                Objects.equals(osImageKitName, that.osImageKitName) &&
                Objects.equals(swCombinationVersion, that.swCombinationVersion) &&
                Objects.equals(confKitName, that.confKitName) &&
                Objects.equals(article, that.article) &&
                Objects.equals(date, that.date) &&
                Objects.equals(firmwareRevision, that.firmwareRevision) &&
                Objects.equals(hwType, that.hwType);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null entries, so instances with null fields hash without error;
        // width and height are boxed into its argument array.
        return Objects.hash(name, displayName, description, serialNumber, osImageKitName, swCombinationVersion, confKitName, article, date, width, height, firmwareRevision, hwType);
    }

    @Override
    public String toString() {
        // Some labels differ from the field names (osImageKitName prints as oSImagekitName),
        // firmwareRevision and hwType print without quotes, and null fields print as the word
        // null, so anything reading this text must expect these forms.
        return "CameraInformation{" +
                "name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", description='" + description + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", oSImagekitName='" + osImageKitName + '\'' +
                ", sWCombinationVersion='" + swCombinationVersion + '\'' +
                ", confKitName='" + confKitName + '\'' +
                ", article='" + article + '\'' +
                ", date='" + date + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", firmwareRevision=" + firmwareRevision +
                ", hwType=" + hwType +
                '}';
    }

    /**
     * Mutable collector for the thirteen values; ints default to 0 and strings to null until set,
     * and each setter returns the same builder so calls can be chained.
     */
    public static class Builder {
        private String name;
        private String displayName;
        private String description;
        private String serialNumber;
        private String osImageKitName;
        private String swCombinationVersion;
        private String confKitName;
        private String article;
        private String date;
        private int width;
        private int height;
        private String firmwareRevision;
        private String hwType;

        public Builder() {
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder displayName(String val) {
            displayName = val;
            return this;
        }

        public Builder description(String val) {
            description = val;
            return this;
        }

        public Builder serialNumber(String val) {
            serialNumber = val;
            return this;
        }

        public Builder osImageKitName(String val) {
            osImageKitName = val;
            return this;
        }

        public Builder swCombinationVersion(String val) {
            swCombinationVersion = val;
            return this;
        }

        public Builder confKitName(String val) {
            confKitName = val;
            return this;
        }

        public Builder article(String val) {
            article = val;
            return this;
        }

        public Builder date(String val) {
            date = val;
            return this;
        }

        public Builder width(int val) {
            width = val;
            return this;
        }

        public Builder height(int val) {
            height = val;
            return this;
        }

        public Builder firmwareRevision(String val) {
            firmwareRevision = val;
            return this;
        }

        public Builder hwType(String val) {
            hwType = val;
            return this;
        }

        /**
         * Throws IllegalStateException with the message "name object is not allowed to be null"
         * when name was never set or was set to null; every other field may stay unset.
         */
        public CameraInformation build() {
            throwIfNull("name", name);
            return new CameraInformation(name, displayName, description, serialNumber, osImageKitName, swCombinationVersion, confKitName, article, date, width, height, firmwareRevision, hwType);
        }
    }

    /**
     * The label is used only to build the exception message; any non-null value passes.
     */
    private static void throwIfNull(String name, Object value) {
        if (value == null) {
            throw new IllegalStateException(name + " object is not allowed to be null");
        }
    }
}
