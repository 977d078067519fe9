/*
 * Immutable value object describing one network adapter: its name, whether it is wireless, and its
 * MAC address, IP address and mask as strings. Instances come either from the package-private
 * constructors or from the nested Builder, which collects values in mutable fields and hands them
 * to the full constructor in build(). Both paths pass every string through setNullToEmpty, so a
 * finished object never holds a null string. Equality and hashing cover all five fields, so two
 * adapters with the same values compare equal and hash alike.
 */
package com.zentetor.thermalsdk.live;

import java.util.Objects;

/**
 * Class containing information about network adapters.
 */
public final class AdapterInfo implements Cloneable {
    /**
     * All strings will map to empty string rather than null.
     */
    public final String name;
    public final boolean isWireless;
    public final String macAddress;
    public final String ipAddress;
    public final String mask;

    /**
     * Placeholder instance with every string empty and isWireless false; IpSettings uses it as its
     * default adapter, so that default also has no null fields.
     */
    AdapterInfo() {
        name = "";
        isWireless = false;
        macAddress = "";
        ipAddress = "";
        mask = "";
    }

    AdapterInfo(final String name, final boolean isWireless, final String macAddress, final String ipAddress, final String mask) {
        this.name = setNullToEmpty(name);
        this.isWireless = isWireless;
        this.macAddress = setNullToEmpty(macAddress);
        this.ipAddress = setNullToEmpty(ipAddress);
        this.mask = setNullToEmpty(mask);
    }

    /**
     * Returns the empty string for null and any other value unchanged, e.g. null becomes "" while
     * "eth0" stays "eth0".
     */
    private static String setNullToEmpty(final String val) {
        return (val != null) ? val : "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        AdapterInfo that = (AdapterInfo) obj;
        return isWireless == that.isWireless &&
                Objects.equals(name, that.name) &&
                Objects.equals(macAddress, that.macAddress) &&
                Objects.equals(ipAddress, that.ipAddress) &&
                Objects.equals(mask, that.mask);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, isWireless, macAddress, ipAddress, mask);
    }

    @Override
    public String toString() {
        return "AdapterInfo{" +
                "name='" + name + '\'' +
                ", isWireless=" + isWireless +
                ", macAddress='" + macAddress + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", mask='" + mask + '\'' +
                '}';
    }

    public static final class Builder {
        private String name;
        private boolean isWireless;
        private String macAddress;
        private String ipAddress;
        private String mask;

        public Builder() {
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder isWireless(boolean val) {
            isWireless = val;
            return this;
        }

        public Builder macAddress(String val) {
            macAddress = val;
            return this;
        }

        public Builder ipAddress(String val) {
            ipAddress = val;
            return this;
        }

        public Builder mask(String val) {
            mask = val;
            return this;
        }

        /**
         * String fields that were never set are still null at this point and become empty strings;
         * an unset isWireless stays false.
         */
        public AdapterInfo build() {
            return new AdapterInfo(setNullToEmpty(name), isWireless, setNullToEmpty(macAddress),
                    setNullToEmpty(ipAddress), setNullToEmpty(mask));
        }
    }
}
