package com.zentetor.thermalsdk.androidsdk.live.discovery;

import android.net.wifi.WifiManager;

import com.zentetor.thermalsdk.log.ThermalLog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Static helpers that detect whether this device runs its own hotspot and find the address it
 * serves.
 */
final class WifiHotspotHelper {
    private static final String TAG = WifiHotspotHelper.class.getSimpleName();

    // Wifi IP address assigned on device's hotspot interface
    private static final String ANDROID_DEVICE_HOTSPOT_IP = "192.168.1.1";

    /**
     * Known non-standard WIFI AP state intents.
     */
    static class ApWifiState {
        /**
         * These strings and ints are compared against broadcast intents as written. Changing any
         * of them stops that match.
         */
        public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
        public static final int    WIFI_AP_STATE_FAILED = 14;
        public static final String EXTRA_PREVIOUS_WIFI_AP_STATE = "previous_wifi_state";
        public static final int WIFI_AP_STATE_DISABLING = 10;
        public static final int WIFI_AP_STATE_DISABLED = 11;
        public static final int WIFI_AP_STATE_ENABLING = 12;
        public static final int WIFI_AP_STATE_ENABLED = 13;
        public static final String EXTRA_WIFI_AP_STATE = "wifi_state";
    }

    /**
     * Tries to check if hotspot is running by invoking {@code isWifiApEnabled()} from {@code WifiManager}
     * using the reflection. If that fails, then {@code isHotspotRunningNameMatching()} is used.
     */
    public static boolean isHotspotRunning(WifiManager wifiManager) {
        // isWifiApEnabled is looked up by reflection. Any failure, including a missing method or a
        // null result being unboxed, falls back to the interface scan.
        try {
            // get the setting for "is Wifi AP enabled"
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            ThermalLog.w(TAG, "isWifiApEnabled failed, using fallback method");
            return isHotspotRunningNameMatching();
        }
    }

    /**
     * Checks if hotspot is running by scanning all active network interfaces and looking
     * for the address typically assigned to the device hotspot.
     * @return true if hotspot is up and running
     */
    public static boolean isHotspotRunningNameMatching() {
        try {
            // getNetworkInterfaces may return null when none are found, which is why the loop
            // checks for it.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                // Loopback, down, virtual and point-to-point interfaces are skipped, so only an
                // active physical interface can count.
                if (!nif.isLoopback() && nif.isUp() && !nif.isVirtual() && !nif.isPointToPoint()) {
                    for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                        // Matching is an exact textual comparison on the bare host address.
                        if (address.getAddress() != null && ANDROID_DEVICE_HOTSPOT_IP.equals(address.getAddress().getHostAddress())) {
                            ThermalLog.d(TAG, "Found hotspot network: " + nif.getDisplayName() + ", supports multicast: " + nif.supportsMulticast());
                            return true;
                        }
                    }
                }
            }
        } catch (SocketException se) {
            ThermalLog.w(TAG, "Error finding hotspot: " + se.getMessage());
        }
        return false;
    }

    private static final String
            HOTSPOT_NETWORK_INTERFACE_NAME_DEFAULT = "wl0.1";
    private static final String
            HOTSPOT_NETWORK_INTERFACE_NAME_ALT = "wlan0";
    private static final String
            HOTSPOT_NETWORK_INTERFACE_NAME_ALT_2 = "swlan0";

    public static InetAddress getHotspotAddress() {
        try {
            // Interfaces are checked in enumeration order. The first one with a listed name and a
            // usable address wins.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en != null && en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                String interfaceName = nif.getName();
                if (interfaceName.equals(HOTSPOT_NETWORK_INTERFACE_NAME_DEFAULT)
                        || interfaceName.equals(HOTSPOT_NETWORK_INTERFACE_NAME_ALT)
                        || interfaceName.equals(HOTSPOT_NETWORK_INTERFACE_NAME_ALT_2)) {

                    for (Enumeration<InetAddress> nifAddresses = nif.getInetAddresses(); nifAddresses.hasMoreElements(); ) {
                        InetAddress addr = nifAddresses.nextElement();
                        // IPv6 addresses contain ':'
                        boolean validIp = addr.getHostAddress().indexOf(':') == -1;
                        ThermalLog.d(TAG, "Possible hotspot address: " + addr
                                + ", loopback: " + addr.isLoopbackAddress()
                                + ", validIP: " + validIp);
                        // The first non-loopback IPv4 address is returned. An interface with only
                        // IPv6 or loopback addresses is passed over and the search continues.
                        if (validIp && !addr.isLoopbackAddress()) {
                            return addr;
                        }
                    }
                }
            }
        } catch (SocketException se) {
            ThermalLog.w(TAG, "Cannot get hotspot address: " + se.getMessage());
        }
        // null when no listed interface has a usable address or the enumeration threw.
        return null;
    }
}
