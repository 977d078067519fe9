/*
 * Immutable snapshot of a camera's network configuration: host target, IP and MAC address, default
 * gateway, subnet mask, a DHCP flag, a validity flag and an attached AdapterInfo. The nested
 * Builder collects values, and build() maps each unset or null string to empty before calling the
 * full constructor, while the adapterInfo reference and both flags pass through unchanged. The
 * no-argument constructor yields an instance with empty strings, both flags false and an empty
 * AdapterInfo. Equality and hashing cover all eight fields, and adapterInfo is compared by value
 * through AdapterInfo.equals.
 */
package com.zentetor.thermalsdk.live;

import java.util.Objects;

/**
 * Container for Network Settings for a camera
 */
public final class IpSettings implements Cloneable {
    public final String hostTarget;
    public final String ipAddress;
    public final String macAddress;
    public final String defaultGateway;
    public final String subnetMask;
    public final boolean isDhcpEnabled;
    public final boolean isValid;
    public final AdapterInfo adapterInfo;

    /**
     * Same null-to-empty rule as in AdapterInfo; in this class only Builder.build() calls it.
     */
    private static String setNullToEmpty(final String val) {
        return (val != null) ? val : "";
    }

    /**
     * All strings empty, both flags false and adapterInfo a non-null AdapterInfo with empty
     * fields, so no field of this instance is null.
     */
    IpSettings() {
        hostTarget = "";
        ipAddress = "";
        macAddress = "";
        defaultGateway = "";
        subnetMask = "";
        isDhcpEnabled = false;
        isValid = false;
        adapterInfo = new AdapterInfo();
    }

    /**
     * Stores arguments as given; null mapping happens only in Builder.build(), so direct callers
     * in the package can pass nulls through. The parameter adapterInfo comes before isValid here,
     * the reverse of the field order, so positional calls must follow this signature.
     */
    IpSettings(String hostTarget, String ipAddress, String macAddress, String defaultGateway, String subnetMask, boolean isDhcpEnabled, AdapterInfo adapterInfo, boolean isValid) {
        this.hostTarget = hostTarget;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.defaultGateway = defaultGateway;
        this.subnetMask = subnetMask;
        this.isDhcpEnabled = isDhcpEnabled;
        this.adapterInfo = adapterInfo;
        this.isValid = isValid;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        IpSettings that = (IpSettings) obj;
        // Objects.equals on adapterInfo delegates to AdapterInfo.equals, so two settings holding
        // separately built but identical adapters compare equal; two null adapters also compare
        // equal.
        return isDhcpEnabled == that.isDhcpEnabled &&
                isValid == that.isValid &&
                Objects.equals(hostTarget, that.hostTarget) &&
                Objects.equals(ipAddress, that.ipAddress) &&
                Objects.equals(macAddress, that.macAddress) &&
                Objects.equals(defaultGateway, that.defaultGateway) &&
                Objects.equals(subnetMask, that.subnetMask) &&
                Objects.equals(adapterInfo, that.adapterInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostTarget, ipAddress, macAddress, defaultGateway, subnetMask, isDhcpEnabled, adapterInfo, isValid);
    }

    @Override
    public String toString() {
        return "IpSettings{" +
                "hostTarget='" + hostTarget + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", defaultGateway='" + defaultGateway + '\'' +
                ", subnetMask='" + subnetMask + '\'' +
                ", isDhcpEnabled=" + isDhcpEnabled +
                ", adapterInfo=" + adapterInfo +
                ", isValid=" + isValid +
                '}';
    }

    /**
     * Builder for IpSettings; null strings are mapped to empty strings.
     */
    public static final class Builder {
        private String hostTarget;
        private String ipAddress;
        private String macAddress;
        private String defaultGateway;
        private String subnetMask;
        private boolean isDhcpEnabled;
        private boolean isValid;
        private AdapterInfo adapterInfo;

        public Builder() {
        }

        public Builder hostTarget(String val) {
            hostTarget = val;
            return this;
        }

        public Builder ipAddress(String val) {
            ipAddress = val;
            return this;
        }

        public Builder macAddress(String val) {
            macAddress = val;
            return this;
        }

        public Builder defaultGateway(String val) {
            defaultGateway = val;
            return this;
        }

        public Builder subnetMask(String val) {
            subnetMask = val;
            return this;
        }

        public Builder isDhcpEnabled(boolean val) {
            isDhcpEnabled = val;
            return this;
        }

        public Builder isValid(boolean val) {
            isValid = val;
            return this;
        }

        public Builder adapterInfo(AdapterInfo val) {
            adapterInfo = val;
            return this;
        }

        /**
         * If adapterInfo(...) was never called the result holds a null adapterInfo, unlike the
         * no-argument constructor which supplies an empty one; unset flags stay false.
         */
        public IpSettings build() {
            return new IpSettings(setNullToEmpty(hostTarget), setNullToEmpty(ipAddress),
                    setNullToEmpty(macAddress), setNullToEmpty(defaultGateway), setNullToEmpty(subnetMask),
                    isDhcpEnabled, adapterInfo, isValid);
        }
    }
}
