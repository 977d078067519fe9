package com.zentetor.thermalsdk.androidsdk.live.discovery;

import com.zentetor.thermalsdk.live.CameraType;
import com.zentetor.thermalsdk.live.CommunicationInterface;
import com.zentetor.thermalsdk.live.Identity;
import com.zentetor.thermalsdk.live.IpSettings;
import com.zentetor.thermalsdk.live.discovery.DiscoveryEventListener;
import com.zentetor.thermalsdk.log.ThermalLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Worker class for WifiScanner.
 */
@Deprecated
final class WifiScannerHotspot implements WifiScannerWorkerInterface {

    private static final String TAG = "WifiScannerHotspot";

    /**
     * Kernel ARP table. After splitting on spaces, each data row has the IP in column 0 and the
     * MAC in column 3.
     */
    private static final String FILE_ARP = "/proc/net/arp";
    private static final String COMMAND_PING = "ping -c ";

    private static final Map<String, String> CAMERA_NAME_LOOKUP = new HashMap<>();
    private static final String CAMERA_NAME_PREFIX = "FLIR ";

    // MAC address of connected device (typically the Camera). Will be of the format 13:37:A1:B2:C3:D4.
    private static final String FLIR_MAC_ADDRESS_MASK = "..:..:..:..:..:..";
    // No/null MAC address filtering should be by default.
    private static final String FLIR_MAC_ADDRESS_FILTER = null;
    /**
     * ARP rows carrying this MAC are skipped.
     */
    private static final String FLIR_MAC_ADDRESS_EMPTY = "00:00:00:00:00:00";

    private static final CommunicationInterface INTERFACE_TYPE = CommunicationInterface.NETWORK;

    /**
     * 16 threads split the 256 values of the last octet, 16 values each.
     */
    private static final int PING_PROCESS_MAX_THREADS = 16;
    private static final int PING_PROCESS_SLEEP_TIME = 100;     // Timeout in millisec.
    /**
     * Used with ARP_REFRESH_DURATION as intervalSleep(500, 20), which waits up to 10 s per round.
     */
    private static final int ARP_REFRESH_COUNT = 20;
    private static final int ARP_REFRESH_DURATION = 500;
    private static final int CAMERA_REACHABLE_TIMEOUT = 2000;   // Timeout in millisec.

    private final DiscoveryEventListener mDiscoveryCallback;
    private InetAddress hotspotAddress;
    /**
     * volatile because the ping threads and the ping wait loops read it to stop early.
     */
    private volatile boolean discoveryActive;
    // Keeps track of the number of threads that are currently working
    private int mWorkingPingThreads;

    /**
     * Map containing all found camera IP addresses and their associated MAC address
     * The map is needed to keep track of discovered devices and not to fire found events more than
     * once.
     */
    private Map<String, String> mFoundDevices;
    /**
     * When false, poll() only reads the ARP table. The public discoverDevices() always passes
     * false.
     */
    private boolean forcePinging;

    static {
        // Initialize CAMERA_NAME_LOOKUP with acronyms and their read commercial names.
        CAMERA_NAME_LOOKUP.put("XCAM", "InfraCAM");
        CAMERA_NAME_LOOKUP.put("BACX", "InfraCAM");
        CAMERA_NAME_LOOKUP.put("P640", "P6xx");
        CAMERA_NAME_LOOKUP.put("BACP", "P6xx");
        CAMERA_NAME_LOOKUP.put("BACE", "T3xx");
        CAMERA_NAME_LOOKUP.put("BACT", "T3xx");
        CAMERA_NAME_LOOKUP.put("A320", "A320");
        CAMERA_NAME_LOOKUP.put("AHCO", "A320");
        CAMERA_NAME_LOOKUP.put("ELCO", "Ixx");
        CAMERA_NAME_LOOKUP.put("GCAM", "GF3xx");
        CAMERA_NAME_LOOKUP.put("GICO", "GF3xx");
        CAMERA_NAME_LOOKUP.put("GECO", "GF3xx");
        CAMERA_NAME_LOOKUP.put("A645", "A6xx");
        CAMERA_NAME_LOOKUP.put("PACO", "A6xx");
        CAMERA_NAME_LOOKUP.put("T6X0", "T6xx");
        CAMERA_NAME_LOOKUP.put("PICO", "T6xx");
        CAMERA_NAME_LOOKUP.put("ECAM", "Exx");
        CAMERA_NAME_LOOKUP.put("ERCO", "Exx");
        CAMERA_NAME_LOOKUP.put("B2CO3", "Exx");
        CAMERA_NAME_LOOKUP.put("SART", "Air France");
        CAMERA_NAME_LOOKUP.put("SRCO", "Air France");
        CAMERA_NAME_LOOKUP.put("TCAM", "T4xx");
        CAMERA_NAME_LOOKUP.put("SLCO", "T4xx");
        CAMERA_NAME_LOOKUP.put("YLCO", "T4xx");
        CAMERA_NAME_LOOKUP.put("B2CO", "T4xx");
        CAMERA_NAME_LOOKUP.put("FXCO", "Kxx");
        CAMERA_NAME_LOOKUP.put("ZCAM", "Ex");
        CAMERA_NAME_LOOKUP.put("ASCO", "Ex");
        CAMERA_NAME_LOOKUP.put("PICO3", "T6xxqt");
        CAMERA_NAME_LOOKUP.put("TACO", "T4xxqt");
        CAMERA_NAME_LOOKUP.put("B2CO2", "T4xxqt");
        CAMERA_NAME_LOOKUP.put("NCAM", "AX8");
        CAMERA_NAME_LOOKUP.put("NECO", "AX8");
        CAMERA_NAME_LOOKUP.put("CCAM", "Cx");
        CAMERA_NAME_LOOKUP.put("CACO", "Cx");
        CAMERA_NAME_LOOKUP.put("T1KX", "T10xx");
        CAMERA_NAME_LOOKUP.put("ROCO", "T10xx");
        // Because of the trailing space, only host names with a space after these four letters
        // match this key.
        CAMERA_NAME_LOOKUP.put("FRCO ", "Kx"); // Note the space
        CAMERA_NAME_LOOKUP.put("E640", "Exx640");
        CAMERA_NAME_LOOKUP.put("EVCO", "Exx640");
        CAMERA_NAME_LOOKUP.put("T5XX", "Txx640");
    }


    public WifiScannerHotspot(DiscoveryEventListener discoveryCallback) {
        this.mDiscoveryCallback = discoveryCallback;
        mWorkingPingThreads = PING_PROCESS_MAX_THREADS;
    }

    /**
     * Starts discovery of camera devices connected to the hotspot.
     */
    @Override
    public void discoverDevices() {
        discoverDevices(false);
    }

    private void discoverDevices(boolean forcePinging) {
        ThermalLog.d(TAG, ">> discoverDevices()");
        this.forcePinging = forcePinging;
        discoveryActive = true;
        // Reset on each start, so devices seen in an earlier run are reported as found again.
        mFoundDevices = new HashMap<>();
        hotspotAddress = WifiHotspotHelper.getHotspotAddress();
        ThermalLog.d(TAG, "Hotspot address: " + hotspotAddress);
        // With no hotspot address, discovery stays inactive and poll() does nothing.
        if (hotspotAddress == null) {
            discoveryActive = false;
            mDiscoveryCallback.onDiscoveryError(INTERFACE_TYPE,
                    WifiErrorCategory.createErrorCode(WifiErrorCategory.Errc.INVALID_NETWORK));
        }
        else {
            ThermalLog.d(TAG, "Hotspot hostAddress: " + hotspotAddress.getHostAddress());
        }
        ThermalLog.d(TAG, "<< discoverDevices()");
    }

    @Override
    public void stopDiscovery() {
        ThermalLog.d(TAG, ">> stop()");
        discoveryActive = false;
        ThermalLog.d(TAG, "<< stop()");
    }

    /**
     * Update the list of available devices.
     */
    @Override
    public void poll() {
        if (discoveryActive) {
            ThermalLog.d(TAG, ">> poll()");
            // The first read pings each peer to confirm it. The reads during and after the sweep
            // skip that check.
            getAvailableDevices(true);
            if (forcePinging) {
                if (discoveryActive) {
                    ThermalLog.d(TAG, "Hotspot: Start ping search");
                    // Ping replies fill the ARP table, and the reads below pick up the new rows.
                    pingAll(hotspotAddress);
                }
                // Wait for the ping execution to finish and update the device list accordingly
                while (discoveryActive) {
                    intervalSleep(ARP_REFRESH_DURATION, ARP_REFRESH_COUNT);
                    getAvailableDevices(false);
                    if (mWorkingPingThreads <= 0) {
                        // Refresh after some milliseconds in order to
                        // get final results reading the ARP Table.
                        intervalSleep(ARP_REFRESH_DURATION, ARP_REFRESH_COUNT);
                        getAvailableDevices(false);
                        break;
                    }
                }
            }
            ThermalLog.d(TAG, "<< poll()");
        }
    }

    /**
     * Obtain the list of connected wifi peers by reading the arp file of the system.
     * Only peers whose IP shares the first three octets of the hotspot address are considered.
     *
     * @param checkReachable whether to ping the peer to verify it is reachable.
     */
    private void getAvailableDevices(boolean checkReachable) {
        ThermalLog.d(TAG, "getAvailableDevices()");
        try {
            try (BufferedReader br = new BufferedReader(new FileReader(FILE_ARP))) {
                String line;
                // discoveryActive is checked per row, so stopDiscovery aborts a read midway.
                while (discoveryActive && (line = br.readLine()) != null) {
                    // The header row also has at least 4 columns, but its column 3 is "type",
                    // which fails the MAC pattern.
                    String[] data = line.split(" +");
                    if (data.length >= 4) {
                        String ip = data[0]; // IP address of peer
                        String mac = data[3]; // MAC address of peer
                        // The dots in the mask are regex wildcards. Any 17-character string with
                        // colons at those places matches, e.g. "13:37:A1:B2:C3:D4".
                        if (mac.matches(FLIR_MAC_ADDRESS_MASK) && !mac.equals(FLIR_MAC_ADDRESS_EMPTY)) {
                            ThermalLog.d(TAG, "Connection mac: " + mac + ", ip: " + ip);
                            //to avoid pinging devices that is not in the local network.
                            InetAddress hotspot = WifiHotspotHelper.getHotspotAddress();
                            String hotspotIp = hotspot == null ? null : hotspot.getHostAddress();
                            if (hotspotIp != null && ip.startsWith(hotspotIp.substring(0, hotspotIp.lastIndexOf('.') + 1))) {
                                if (ip != null) {
                                    // Always false while the filter is null.
                                    boolean isMacFilterActive = (FLIR_MAC_ADDRESS_FILTER != null && !FLIR_MAC_ADDRESS_FILTER.trim().isEmpty());
                                    if (isMacFilterActive) {
                                        if (mac.startsWith(FLIR_MAC_ADDRESS_FILTER)) {
                                            checkAndFireDiscoveryEvent(ip, mac, checkReachable);
                                        }
                                    }
                                    else {
                                        // When no MAC address filtering is active
                                        checkAndFireDiscoveryEvent(ip, mac, checkReachable);
                                    }
                                }
                            }
                            else {
                                ThermalLog.d(TAG, "Skip non-local address: " + ip);
                            }
                        }
                    }
                }
            }
        }
        catch (IOException e) {
            ThermalLog.e(TAG, "Exception raised while getting connected devices: " + e.getMessage());
            // Devices already recorded stay recorded after a read error.
            mDiscoveryCallback.onDiscoveryError(INTERFACE_TYPE,
                    ExceptionErrorCategory.getInstance().createErrorCode(e.getMessage()));
        }
    }

    private void checkAndFireDiscoveryEvent(String ip, String mac, boolean checkReachable) {
        // New means the IP is not recorded, or is recorded with a different MAC. A changed MAC is
        // announced again and overwrites the entry.
        if (!wasAlreadyFound(ip, mac)) {
            if (checkReachable) {
                // A non-zero exit or -1 (timed out or stopped) means unreachable. The device is
                // then neither reported nor recorded, so a later pass can try it again.
                if (ping(ip, 2) != 0) {
                    ThermalLog.d(TAG, "Device: " + ip + " is no longer available");
                    return;
                }
            }
            IpSettings ipSettings = new IpSettings.Builder()
                    .ipAddress(ip)
                    .macAddress(mac)
                    .build();
            // Can block for the reachability timeout plus the reverse lookup.
            String cameraName = evaluateCameraNameFromIp(ip);
            mDiscoveryCallback.onCameraFound(new Identity(INTERFACE_TYPE, CameraType.GENERIC, cameraName,
                    ipSettings));
            mFoundDevices.put(ip, mac);
        }
        else {
            // device was found and is reachable?
            ThermalLog.d(TAG, "Found device again: " + ip);
            if (checkReachable) {
                // The entry is removed, so the device can be reported found again later.
                if (ping(ip, 2) != 0) {
                    ThermalLog.d(TAG, "Device: " + ip + " is no longer available");
                    IpSettings ipSettings = new IpSettings.Builder()
                            .ipAddress(ip)
                            .macAddress(mac)
                            .build();
                    String cameraName = evaluateCameraNameFromIp(ip);
                    mDiscoveryCallback.onCameraLost(new Identity(INTERFACE_TYPE, CameraType.GENERIC, cameraName,
                            ipSettings));
                    mFoundDevices.remove(ip);
                }
            }
        }
    }

    /**
     * Returns true if a device was already found previously
     *
     * @param address IP address of the device to check
     * @param foundMacAddress MAC address of the device to check
     * @return <code>True</code> if device was found previously; <code>False</code> if device was not
     * yet found.
     */
    private boolean wasAlreadyFound(String address, String foundMacAddress) {
        if (mFoundDevices.isEmpty()) {
            return false;
        }
        if (mFoundDevices.containsKey(address)) {
            // A null MAC matches only an entry stored with a null MAC.
            if (foundMacAddress == null) {
                return mFoundDevices.get(address) == null;
            }
            else {
                return foundMacAddress.equals(mFoundDevices.get(address));
            }
        }
        return false;
    }

    /**
     * Pings every IP address in the hotspot range from separate threads, so that reachable devices
     * show up in the ARP table.
     *
     * @param address the hotspot address
     */
    private void pingAll(InetAddress address) {
        ThermalLog.d(TAG, ">> pingAll( " + address + " )");
        final byte[] addressBytes = address.getAddress();
        if (!discoveryActive) {
            return;
        }
        // Divide the 256 values of the last address byte in 'PING_PROCESS_MAX_THREADS' ranges.
        // Each one will be assigned to a different thread for execution
        for (int i = 0; i < PING_PROCESS_MAX_THREADS; i++) {
            // Half-open ranges: i = 0 gives 0..16 and i = 15 gives 240..256, together covering 0
            // to 255.
            final int rangeStart = (i * 256) / PING_PROCESS_MAX_THREADS;
            final int rangeEnd = ((i + 1) * 256) / PING_PROCESS_MAX_THREADS;
            if (!discoveryActive) {
                break;
            }
            Thread pingExec = new Thread(new Runnable() {
                @Override
                public void run() {
                    ThermalLog.d(TAG, "Starting 'ping', range: " + rangeStart + "-" + rangeEnd);
                    for (int ip = rangeStart; ip < rangeEnd; ip++) {
                        // Skips 0, 255 and the hotspot's own last byte.
                        if (ip <= 0 || ip >= 255 || ip == addressBytes[3]) {
                            continue;
                        }
                        if (!discoveryActive) {
                            break;
                        }
                        String ipAddress = (addressBytes[0] & 0xFF) + "." + (addressBytes[1] & 0xFF) + "." +
                                (addressBytes[2] & 0xFF) + "." + ip;
                        ping(ipAddress);
                    }
                    ThermalLog.d(TAG, "Finished 'ping', range: " + rangeStart + "-" + rangeEnd);
                    // Tells poll() that this range is done.
                    mWorkingPingThreads--;
                }
            });
            pingExec.setPriority(Thread.NORM_PRIORITY);
            pingExec.start();
            // Threads start 200 ms apart, so launching all 16 holds poll() for about 3.2 s.
            sleep(200);
        }
        ThermalLog.d(TAG, "<< pingAll()");
    }

    private int ping(String address) {
        return ping(address, 1);
    }

    private int ping(String address, int numPackets) {
        if (!discoveryActive) {
            return -1;
        }
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        int rc = -1;
        try {
            // 50 checks with 100 ms sleeps cap each ping process at about 5 s.
            int maxPingWaitCount = 50;
            process = runtime.exec(COMMAND_PING + numPackets + " " + address);
            while (rc == -1) {
                try {
                    // exitValue() throws while the process is still running, so rc stays -1.
                    rc = process.exitValue();
                }
                catch (Exception ignored) {
                }
                // On timeout or stop this returns the current rc, and finally still destroys the
                // process.
                if (!discoveryActive || --maxPingWaitCount <= 0) {
                    return rc;
                }
                sleep(PING_PROCESS_SLEEP_TIME);
            }
        }
        catch (Exception ignored) {
            ThermalLog.w(TAG, "Cannot create PING process");
        }
        finally {
            if (process != null) {
                process.destroy();
            }
        }
        return rc;
    }

    /**
     * Sleep for the given amount of millis.
     *
     * @param duration wait in millis.
     */
    private void sleep(int duration) {
        try {
            Thread.sleep(duration);
        }
        catch (InterruptedException ignored) {
        }
    }

    private void intervalSleep(int interval, int intervalTime) {
        // Stops early once discovery ends. The worst case is interval × count, e.g. 500 × 20 = 10
        // s.
        for (int i = 0; i < intervalTime && discoveryActive; i++) {
            sleep(interval);
        }
    }

    /**
     * Method will guess a Camera name for a given IP address. First it will try
     * to check if the IP address is reachable. If so, the hostname is resolved and the name constructed
     * as "FLIR " + name. When the hostname resolution is not possible the name will return to the
     * IP address.
     *
     * @param ip is the IP address.
     * @return the name of the camera.
     */
    private String evaluateCameraNameFromIp(String ip) {
        String result = ip;
        try {
            ThermalLog.d(TAG, "Evaluating device name from IP=" + result);
            InetAddress hostAddress = InetAddress.getByName(ip);
            // Blocks up to CAMERA_REACHABLE_TIMEOUT. An unreachable peer keeps its IP as its name.
            if (hostAddress.isReachable(CAMERA_REACHABLE_TIMEOUT)) {
                // If reverse lookup fails, this returns the IP text, and the IP is kept as the name.
                String cameraAcronym = hostAddress.getCanonicalHostName();
                if (!cameraAcronym.equals(hostAddress.getHostAddress())) {
                    String cameraName = findCameraNameFromAcronym(cameraAcronym);
                    result = CAMERA_NAME_PREFIX + cameraName;
                }
                ThermalLog.d(TAG, "Evaluated device name=" + result);
            }
            else {
                ThermalLog.e(TAG, "IP not reachable: " + ip);
            }
        }
        catch (IOException e) {
            ThermalLog.e(TAG, "Evaluating device name failed: " + e.getMessage());
        }
        return result;
    }

    private String findCameraNameFromAcronym(String acronym) throws IOException {
        String result = null;
        if (acronym != null) {
            ThermalLog.d(TAG, "Lookup for acronym=" + acronym);
            String matchedKey = null;
            for (Map.Entry<String, String> entry : CAMERA_NAME_LOOKUP.entrySet()) {
                if (acronym.toUpperCase().startsWith(entry.getKey()) // Keys are expected to be upper-case!!
                        && (matchedKey == null || entry.getKey().length() > matchedKey.length())) {
                    matchedKey = entry.getKey();
                    result = entry.getValue();
                }
            }
            if (result == null) {
                // Unknown names longer than 3 characters are cut to four, e.g. "ABCDE1" becomes
                // "ABCD". Shorter names are used whole.
                if (acronym != null && acronym.length() > 3) {
                    result = acronym.substring(0, 4);
                }
            }
        }
        else {
            // The caller catches this and falls back to the IP as the name.
            throw new IOException("Unable to evaluate camera name from null");
        }
        if (result == null) {
            result = acronym;
        }
        return result;
    }
}
