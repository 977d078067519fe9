/*
 * Discovers cameras on the Wi-Fi network through mDNS service discovery with JmDNS, reporting each
 * one found or lost to a DiscoveryEventListener. discoverDevices takes a multicast lock, creates a
 * JmDNS instance bound to the phone's Wi-Fi address and subscribes the listener to one service
 * type. Added services are only asked to resolve; resolved services become Identity objects stored
 * in foundDevices and reported as found, and removed services are rebuilt the same way, dropped
 * and reported as lost. stopDiscovery clears the active flag and releases JmDNS and then the lock,
 * and a ping helper can test stored devices with the system ping command.
 */
package com.zentetor.thermalsdk.androidsdk.live.discovery;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zentetor.thermalsdk.live.AdapterInfo;
import com.zentetor.thermalsdk.live.CameraType;
import com.zentetor.thermalsdk.live.CommunicationInterface;
import com.zentetor.thermalsdk.live.Identity;
import com.zentetor.thermalsdk.live.IpSettings;
import com.zentetor.thermalsdk.live.discovery.DiscoveryEventListener;
import com.zentetor.thermalsdk.log.ThermalLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * A JmDNS network scanner for discovering cameras throughout the network.
 */

@Deprecated
final class WifiScannerJmDns implements WifiScannerWorkerInterface {
    private static final String TAG = "WifiScannerJmDns";
    private static final CommunicationInterface INTERFACE_TYPE = CommunicationInterface.NETWORK;
    private final DiscoveryEventListener mDiscoveryCallback;
    /**
     * Service type the listener subscribes to; only services of this type reach the callbacks
     * below.
     */
    private static final String TYPE = "_flir-ircam._tcp.local.";
    private static final String ANDROID_DEVICE_TAG = "Android";
    private static final String COMMAND_PING = "ping -c ";
    /**
     * Delay between exit checks in ping; with 50 retries a ping process is waited on for about 5
     * seconds at most.
     */
    private static final int PING_PROCESS_SLEEP_TIME = 100;
    private final WifiManager mWifiManager;
    private android.net.wifi.WifiManager.MulticastLock mMulticastLock;
    private JmDNS mJmdns;
    /**
     * Volatile because ping and pingAvailableDevices read it in loops, so a stopDiscovery call can
     * end those loops early.
     */
    private volatile boolean discoveryActive;
    private List<Identity> foundDevices;
    /**
     * Callbacks arrive from JmDNS, and each one reaches mJmdns, foundDevices and the discovery
     * callback.
     */
    private final ServiceListener mNetworkServiceListener = new ServiceListener() {

        @Override
        public void serviceAdded(ServiceEvent service) {
            // Only requests resolution, with persistent set to true; the host addresses needed to
            // build an Identity arrive later in serviceResolved.
            mJmdns.requestServiceInfo(service.getType(), service.getName(), true);
        }


        @Override
        public void serviceRemoved(ServiceEvent serviceEvent) {
            ServiceInfo info = serviceEvent.getInfo();
            // A removed service that carries no addresses is ignored, so no onCameraLost is sent
            // for it.
            if (info.getHostAddresses() == null || info.getHostAddresses().length <= 0 || info.getInetAddresses() == null || info.getInetAddresses().length <= 0) {
                return;
            }
            String ipAddr = info.getInetAddresses()[0].getHostAddress();

            ThermalLog.d(TAG, "serviceRemoved() -> Read CameraInformation for device at IP=" + ipAddr);

            AdapterInfo adapterInfo = new AdapterInfo.Builder().isWireless(true).build();
            IpSettings ipSettings = new IpSettings.Builder().ipAddress(ipAddr).adapterInfo(adapterInfo).build();
            String identityID = info.getName() + "@" + ipAddr;
            Identity deviceID = new Identity(INTERFACE_TYPE, CameraType.GENERIC, identityID, ipSettings);
            ThermalLog.d(TAG, "serviceRemoved() Bonjour device -> Identity:" + deviceID);

            // List removal matches by Identity equality, so the entry goes only if this rebuilt
            // identity equals the one stored when it resolved.
            foundDevices.remove(deviceID);

            mDiscoveryCallback.onCameraLost(deviceID);
        }

        @Override
        public void serviceResolved(ServiceEvent event) {
            ThermalLog.d(TAG, "serviceResolved, found a Bonjour device with name:" + event.getName());
            ServiceInfo info = event.getInfo();
            if (info.getHostAddresses() == null || info.getHostAddresses().length <= 0 || info.getInetAddresses() == null || info.getInetAddresses().length <= 0) {
                ThermalLog.w(TAG, "Found a device with bad IP settings:" + event.getDNS());
                return;
            }

            // Only the first resolved address is used, even if the service lists several.
            String ipAddr = info.getInetAddresses()[0].getHostAddress();

            AdapterInfo adapterInfo = new AdapterInfo.Builder().isWireless(true).build();
            IpSettings ipSettings = new IpSettings.Builder().ipAddress(ipAddr).adapterInfo(adapterInfo).build();
            String identityID = info.getName() + "@" + ipAddr;
            Identity deviceID = new Identity(INTERFACE_TYPE, CameraType.GENERIC, identityID, ipSettings);
            ThermalLog.d(TAG, "serviceResolved() Bonjour device -> Identity:" + deviceID);

            // No duplicate check, so a service that resolves twice is stored twice and reported
            // twice.
            foundDevices.add(deviceID);

            mDiscoveryCallback.onCameraFound(deviceID);
        }
    };

    public WifiScannerJmDns(DiscoveryEventListener discoveryCallback, WifiManager wifiManager) {
        mDiscoveryCallback = discoveryCallback;
        mWifiManager = wifiManager;
        foundDevices = new ArrayList<>();
    }

    @Override
    public void discoverDevices() {
        ThermalLog.d(TAG, ">> discoverDevices()");
        // The active flag is set only after handleBonjour returns without throwing.
        try {
            handleBonjour();
            discoveryActive = true;
        } catch (UnsupportedOperationException usoe) {
            mDiscoveryCallback.onDiscoveryError(INTERFACE_TYPE, WifiErrorCategory.createErrorCode(WifiErrorCategory.Errc.INVALID_NETWORK));
            discoveryActive = false;
            ThermalLog.d(TAG, "Exception: " + usoe.getMessage());
        } catch (UnknownHostException uhe) {
            mDiscoveryCallback.onDiscoveryError(INTERFACE_TYPE, ExceptionErrorCategory.getInstance().createErrorCode(uhe.getMessage()));
            discoveryActive = false;
            ThermalLog.d(TAG, "Exception: " + uhe.getMessage());
        } catch (IOException ioe) {
            mDiscoveryCallback.onDiscoveryError(INTERFACE_TYPE, ExceptionErrorCategory.getInstance().createErrorCode(ioe.getMessage()));
            discoveryActive = false;
            ThermalLog.d(TAG, "Exception: " + ioe.getMessage());
        }
        ThermalLog.d(TAG, "<< discoverDevices()");
    }

    /**
     * Setting the flag first stops any running ping loop before JmDNS and the lock are released.
     */
    public void stopDiscovery() {
        ThermalLog.d(TAG, ">> stop()");
        discoveryActive = false;
        cleanupJmDns();
        ThermalLog.d(TAG, "<< stop()");
    }

    public void poll() {
        if (discoveryActive) {
            ThermalLog.d(TAG, ">> poll()");

            ThermalLog.d(TAG, "<< poll()");
        }
    }

    private void cleanupJmDns() {
        if (mJmdns != null) {
            // The listener is detached before close so no callbacks come from an instance that is
            // shutting down.
            mJmdns.removeServiceListener(TYPE, mNetworkServiceListener);
            mJmdns.unregisterAllServices();
            try {
                mJmdns.close();
            } catch (IOException ioe) {

            }
            // Clearing the fields makes a second call a no-op, which lets both stopDiscovery and
            // the failure path in handleBonjour call it.
            mJmdns = null;
        }

        if (mMulticastLock != null) {
            mMulticastLock.release();
            mMulticastLock = null;
        }
    }

    private void handleBonjour() throws IOException {
        ThermalLog.d(TAG, "handleBonjour()");
        // Android filters Wi-Fi multicast packets unless a multicast lock is held, and mDNS
        // depends on them.
        mMulticastLock = mWifiManager.createMulticastLock(this.getClass().getName());
        // With reference counting on, each acquire must be matched by one release, which
        // cleanupJmDns performs.
        mMulticastLock.setReferenceCounted(true);
        mMulticastLock.acquire();
        try {
            mJmdns = JmDNS.create(getLocalIpAddress(), ANDROID_DEVICE_TAG);
            mJmdns.addServiceListener(TYPE, mNetworkServiceListener);
        } catch (IOException | RuntimeException e) {
            cleanupJmDns();
            throw e;
        }
    }

    private InetAddress getLocalIpAddress() throws UnknownHostException {
        //Look up our host IP address
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // The int holds the address with its first octet in the lowest byte.
        int intipaddr = wifiInfo.getIpAddress();
        // Bytes are taken from low to high, so 0x0101A8C0 gives C0, A8, 01, 01, which is
        // 192.168.1.1.
        byte[] byteaddr = new byte[]{(byte) (intipaddr & 0xff), (byte) (intipaddr >> 8 & 0xff), (byte) (intipaddr >> 16 & 0xff), (byte) (intipaddr >> 24 & 0xff)};
        InetAddress addr = InetAddress.getByAddress(byteaddr);
        ThermalLog.d(TAG, String.format("getLocalIpAddress: found intaddr=%d, addr=%s, hostname = %s", intipaddr, addr.toString(), addr.getHostName()));
        return addr;
    }

    private void pingAvailableDevices() {
        if (!foundDevices.isEmpty()) {
            List<Identity> devicesToRemove = new ArrayList<>();
            for (Identity deviceID : foundDevices) {
                // Once discovery stops, the remaining devices are skipped and left in the list.
                if (!discoveryActive) {
                    continue;
                }
                // A stored device with no address cannot be pinged, so it is reported as lost.
                if (deviceID.ipSettings == null || deviceID.ipSettings.ipAddress == null) {
                    devicesToRemove.add(deviceID);
                    continue;
                }

                int pingCount = ping(deviceID.ipSettings.ipAddress, 1);
                if (pingCount < 0) {
                    ThermalLog.d(TAG, "device doesn't response for ping (1): " + deviceID.ipSettings.ipAddress);
                } else {
                    continue;
                }
                // A device is removed only after two failed pings 300 ms apart.
                sleep(300);
                pingCount = ping(deviceID.ipSettings.ipAddress, 1);
                ThermalLog.d(TAG, "device doesn't response for ping (2): " + deviceID.ipSettings.ipAddress);
                if (pingCount < 0) {
                    devicesToRemove.add(deviceID);
                }
            }

            // Lost callbacks go out after the loop, because removing entries while iterating
            // foundDevices would throw.
            if (!devicesToRemove.isEmpty()) {
                for (Identity deviceID : devicesToRemove) {
                    mDiscoveryCallback.onCameraLost(deviceID);
                }
                foundDevices.removeAll(devicesToRemove);
            }
        }

    }

    private int ping(String ipAddress, int count) {
        // Returns -1 at once when discovery is inactive, so callers treat a stopped scan like no
        // reply.
        if (!discoveryActive) {
            return -1;
        }
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        int value = -1;
        try {
            process = runtime.exec(COMMAND_PING + count + " " + ipAddress);
            int retry = 50;
            while (value == -1) {
                try {
                    // exitValue throws while the process is still running, which leaves value at
                    // -1 so the loop keeps waiting.
                    value = process.exitValue();
                } catch (Exception e) {
                }
                // Polling ends on stop or after 50 checks; if the process has not exited by then,
                // -1 is returned.
                if (!discoveryActive || --retry <= 0) {
                    break;
                }
                sleep(PING_PROCESS_SLEEP_TIME);
            }

        } catch (Exception e) {
            ThermalLog.w(TAG, "Cannot create PING process");
        } finally {
            if (process != null) {
                // The process is destroyed in every case, including after a timeout, so no ping
                // process is left running.
                process.destroy();
            }
        }
        return value;
    }

    private void sleep(int ms) {
        try {
            // An interrupt only cuts the delay short; it is swallowed here and the interrupt
            // status is not restored.
            Thread.sleep(ms);
        } catch (InterruptedException ignore) {
        }
    }
}
