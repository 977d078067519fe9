/*
 * Finds thermal cameras on the local network by browsing DNS-SD services through Android's
 * NsdManager and reports each resolved IPv4 host to a DiscoveryEventListener as an Identity.
 * discoverDevices takes a Wi-Fi multicast lock and starts browsing. onDiscoveryStarted starts a
 * background thread that takes services queued by onServiceFound and resolves them one at a time,
 * with a retry path for FAILURE_ALREADY_ACTIVE. Resolved hosts are kept in foundDevices keyed by
 * IP, and onServiceLost removes them and reports the loss. stopDiscovery and onDiscoveryStopped
 * stop the resolver thread and release the lock, and the discovery failure callbacks release the
 * lock.
 */
package com.zentetor.thermalsdk.androidsdk.live.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;

import com.zentetor.thermalsdk.live.AdapterInfo;
import com.zentetor.thermalsdk.live.CameraType;
import com.zentetor.thermalsdk.live.CommunicationInterface;
import com.zentetor.thermalsdk.live.Identity;
import com.zentetor.thermalsdk.live.IpSettings;
import com.zentetor.thermalsdk.live.discovery.DiscoveryErrorCode;
import com.zentetor.thermalsdk.live.discovery.DiscoveryEventListener;
import com.zentetor.thermalsdk.log.ThermalLog;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Implementation that scans for advertised stream sessions in the surrounding area.
 * It uses NSD API to perform the discovery remote cameras in range.
 */
final class WifiScannerNsd implements WifiScannerWorkerInterface {
    private static final String TAG = "WifiScannerNsd";
    /**
     * The DNS-SD type passed to discoverServices, so browsing is limited to services advertised
     * under this type.
     */
    private static final String SERVICE_TYPE = "_flir-ircam._tcp";

    private static final CommunicationInterface INTERFACE_TYPE = CommunicationInterface.NETWORK;
    private final DiscoveryEventListener mDiscoveryCallback;

    private NsdManager mNsdManager;
    /**
     * Identities already reported, keyed by the host IP string, so a second service resolving to
     * the same IP is ignored; cleared at each discoverDevices and shrunk by onServiceLost.
     */
    private HashMap<String, Identity> foundDevices;
    private WifiManager wifiManager;
    private WifiManager.MulticastLock multicastLock;

    /**
     * Unbounded hand-off from the discovery callbacks to the resolver thread; offer adds without
     * blocking, and the same service may be queued again by the retry path.
     */
    private final BlockingQueue<NsdServiceInfo> requestsQueue = new LinkedBlockingDeque<>();
    /**
     * Volatile because the resolver thread reads it in its loop condition while other threads set
     * it.
     */
    private volatile boolean discoveryActive = false;
    /**
     * Written by the resolver thread before each resolve and cleared by the resolve listener
     * callbacks, so it must be volatile for the loop to see the change.
     */
    private volatile boolean resolveInProgress = false;
    private NsdManager.ResolveListener nsdManagerResolveListener;
    /**
     * Counts FAILURE_ALREADY_ACTIVE results: 1 retries, 2 restarts the resolver, and 3 or more
     * ends discovery with an error.
     */
    private int serviceResolveRetryCount;
    private Thread resolverThread;

    /**
     * Resolves one service at a time: an item is taken only while no resolve is pending, and
     * resolveInProgress is cleared by the listener callbacks. The loop runs until discoveryActive
     * is false or an interrupt breaks a blocking take() or sleep.
     */
    private Runnable resolverRunnable = () -> {
        ThermalLog.d(TAG, "resolverRunnable: started");
        while (discoveryActive) {
            try {
                ThermalLog.d(TAG, "resolverRunnable: resolveInProgress=" + resolveInProgress);
                // While a resolve is pending the loop only sleeps, so it polls every 100 ms until
                // a resolve callback clears the flag.
                if ((mNsdManager != null) && !resolveInProgress) {
                    ThermalLog.d(TAG, "resolverRunnable: try to take QUEUE item");

                    NsdServiceInfo ns = requestsQueue.take();
                    // Set before resolveService so the next pass cannot start a second resolve
                    // while this one is still pending.
                    resolveInProgress = true;
                    ThermalLog.d(TAG, "resolverRunnable: request NSD service resolution");
                    mNsdManager.resolveService(ns, nsdManagerResolveListener);
                }
                // Runs after every pass, including right after a resolve request, which paces
                // requests to at most one per 100 ms.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                ThermalLog.d(TAG, "resolverRunnable: interrupted");
                break;
            }
        }
        ThermalLog.d(TAG, "resolverRunnable: stopped");
    };

    /**
     * Only stores the collaborators; no network work starts until discoverDevices.
     */
    public WifiScannerNsd(DiscoveryEventListener discoveryCallback, NsdManager nsdManager, WifiManager wifiManager) {
        mDiscoveryCallback = discoveryCallback;
        mNsdManager = nsdManager;
        foundDevices = new HashMap<>();
        this.wifiManager = wifiManager;
    }

    /**
     * Creates a fresh resolve listener, resets the retry counter and starts a new resolver thread;
     * called from onDiscoveryStarted and from the second-failure restart.
     */
    private void startServiceResolver() {
        ThermalLog.d(TAG, ">> startServiceResolver()");
        nsdManagerResolveListener = createNsdResolveListener();
        serviceResolveRetryCount = 0;
        resolverThread = new Thread(resolverRunnable);
        resolverThread.start();
        ThermalLog.d(TAG, "<< startServiceResolver()");
    }

    /**
     * interrupt() sets the thread's interrupt status, so even a thread not blocked at that moment
     * throws at its next take() or sleep and leaves its loop. A second call finds resolverThread
     * null and does nothing.
     */
    private void stopServiceResolver() {
        ThermalLog.d(TAG, ">> stopServiceResolver()");
        if (resolverThread != null) {
            ThermalLog.d(TAG, "stopServiceResolver(): call resolverThread.interrupt()");
            resolverThread.interrupt();
            resolverThread = null;
            nsdManagerResolveListener = null;
        }
        ThermalLog.d(TAG, "<< stopServiceResolver()");
    }

    /**
     * Performs device discovery, browsing the network via NSD for advertised camera services.
     */
    @Override
    public void discoverDevices() {
        ThermalLog.d(TAG, ">> discoverDevices()");
        acquireMulticastLock();
        // Set before discoverServices so the resolver thread started from onDiscoveryStarted sees
        // true and enters its loop.
        discoveryActive = true;

        // Dropping old entries lets a camera found in an earlier session be reported again.
        foundDevices.clear();

        mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mNsdDiscoveryListener);
        ThermalLog.d(TAG, "<< discoverDevices()");
    }

    /**
     * NSD pushes results through listener callbacks, so there is nothing to poll.
     */
    @Override
    public void poll() {
        // ignore - not needed in this protocol
    }

    /**
     * Stops the discovery right away. The listener will get a notification on the {@link DiscoveryEventListener#onDiscoveryFinished(CommunicationInterface)} when ready.
     */
    @Override
    public void stopDiscovery() {
        ThermalLog.d(TAG, ">> stop()");
        // Guards against stopping twice; only the first call after discoverDevices does the
        // teardown.
        if (discoveryActive) {
            discoveryActive = false;

            // discoveryActive is cleared first so the resolver loop also exits on its next
            // condition check.
            stopServiceResolver();
            try {
                // The IllegalArgumentException is caught so that freeMulticastLock below still
                // runs.
                mNsdManager.stopServiceDiscovery(mNsdDiscoveryListener);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            freeMulticastLock();
        } else {
            ThermalLog.d(TAG, "Ignore stop() while discoveryActive == false");
            return;
        }
        ThermalLog.d(TAG, "<< stop()");
    }

    /**
     * Builds "name_type" for a service; used only in log messages.
     */
    private String generateServiceId(NsdServiceInfo serviceInfo) {
        return serviceInfo.getServiceName() + "_" + serviceInfo.getServiceType();
    }

    private NsdManager.ResolveListener createNsdResolveListener() {
        return new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
                if (nsdServiceInfo != null) {
                    String serviceId = generateServiceId(nsdServiceInfo);
                    ThermalLog.w(TAG, "onResolveFailed(), serviceId=" + serviceId + ", error=" + errorCode);

                    // Only FAILURE_ALREADY_ACTIVE is retried; for any other error code the service
                    // is dropped.
                    switch (errorCode) {
                        case NsdManager.FAILURE_ALREADY_ACTIVE:
                            ThermalLog.d(TAG, "onResolveFailed(), FAILURE_ALREADY_ACTIVE retry=" + serviceResolveRetryCount);
                            // One counter shared by all services. It is reset to 0 only by
                            // startServiceResolver; the restart in the second branch below keeps
                            // its value.
                            serviceResolveRetryCount++;
                            if (serviceResolveRetryCount == 1) {
                                ThermalLog.d(TAG, "Failure for the first time, retrying...");
                                // These sleeps block the thread delivering the resolve callback
                                // for their full length.
                                internalSleep(500);

                                ThermalLog.d(TAG, "Putting item to QUEUE again (size=" + requestsQueue.size() + "), serviceId=" + serviceId);
                                requestsQueue.offer(nsdServiceInfo);

                            } else if (serviceResolveRetryCount == 2) {
                                ThermalLog.d(TAG, "Failure for the second time, restart service resolver...");
                                internalSleep(200);
                                // With a count of 2 the old thread is interrupted and a new one is
                                // started with a new listener; startServiceResolver resets the
                                // count to 0, so it is set back to 2 right after.
                                stopServiceResolver();
                                internalSleep(400);
                                startServiceResolver();
                                serviceResolveRetryCount = 2;
                                internalSleep(400);

                                ThermalLog.d(TAG, "Putting item to QUEUE again (size=" + requestsQueue.size() + "), serviceId=" + serviceId);
                                requestsQueue.offer(nsdServiceInfo);
                            } else {
                                ThermalLog.d(TAG, "Failure for too many times, can't do anything more...");
                                // Reached on the third or later FAILURE_ALREADY_ACTIVE;
                                // stopDiscovery then stops the resolver and browsing.
                                mDiscoveryCallback.onDiscoveryError(INTERFACE_TYPE, DiscoveryErrorCode.INTERNAL_ERROR.toErrorCode());
                                stopDiscovery();
                            }
                            break;

                        default:
                            break;
                    }
                }
                // Cleared after every handled failure so the resolver loop can take the next
                // queued item.
                resolveInProgress = false;
            }

            @Override
            public void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
                if (nsdServiceInfo != null) {
                    String serviceId = generateServiceId(nsdServiceInfo);
                    ThermalLog.d(TAG, "onServiceResolved(), serviceId=" + serviceId);

                    printFoundDevices();

                    // Without a host address no IpSettings can be built, so the service is not
                    // reported.
                    if (nsdServiceInfo.getHost() == null || nsdServiceInfo.getHost().getHostAddress() == null) {
                        ThermalLog.e(TAG, "onServiceResolved(), host or hostAddress are null, unable to continue");
                        return;
                    } else {
                        String ip = nsdServiceInfo.getHost().getHostAddress();
                        ThermalLog.d(TAG, "onServiceResolved(), IP=" + ip);

                        // verifyIp returns true when the address must be skipped, that is, for
                        // IPv6 or an unparseable string.
                        if (verifyIp(ip)) {
                            ThermalLog.d(TAG, "onServiceResolved(), IPv6 (not supported) or invalid IP, skipping it," + ip);
                            return;
                        }

                        if (foundDevices.containsKey(ip)) {
                            ThermalLog.d(TAG, "onServiceResolved(), same IP already exists in found devices list. Ignoring.");
                            return;
                        }

                        AdapterInfo adapterInfo = new AdapterInfo.Builder().isWireless(true).build();
                        IpSettings ipSettings = new IpSettings.Builder().ipAddress(ip).adapterInfo(adapterInfo).isValid(true).build();

                        String name = nsdServiceInfo.getServiceName() + "@" + ip;
                        Identity identity = new Identity(INTERFACE_TYPE, CameraType.GENERIC, name, ipSettings);

                        ThermalLog.d(TAG, "onServiceResolved(), adding found Identity:" + identity);

                        // Recorded before notifying, so later services on the same IP hit the
                        // containsKey check above.
                        foundDevices.put(ip, identity);
                        mDiscoveryCallback.onCameraFound(identity);

                        printFoundDevices();
                    }
                }
                resolveInProgress = false;
            }

            // Returns true to reject and false to accept: only an address that parses as
            // Inet4Address is accepted.
            private boolean verifyIp(String ip) {
                InetAddress ipv4 = null, ipv6 = null;
                try {
                    // Inet6Address.getByName is the static InetAddress.getByName, so the object
                    // returned is an Inet4Address or Inet6Address according to the form of the
                    // address string.
                    ipv6 = Inet6Address.getByName(ip);
                } catch (UnknownHostException e) {
                    // do nothing
                }
                try {
                    ipv4 = Inet6Address.getByName(ip);
                } catch (UnknownHostException e) {
                    // do nothing
                }
                // IPv6 is checked first and rejected; an address that fails to parse leaves both
                // null and is rejected by the else branch.
                if (ipv6 instanceof Inet6Address) {
                    // ignore for now
                    ThermalLog.d(TAG, "found a IPv6 during Bonjour scan, we don't support IPv6, ignoring ip:" + ip);
                    return true;
                }
                if (ipv4 instanceof Inet4Address) {
                    ThermalLog.d(TAG, "found a IPv4 during Bonjour scan:" + ip);
                    return false;
                } else {
                    ThermalLog.e(TAG, "failed to parse either a IPv4 or IPv6 for address:" + ip);
                    return true;
                }
            }
        };
    }

    /**
     * Logs the count and each stored Identity with a running index; diagnostic only.
     */
    private void printFoundDevices() {
        ThermalLog.d(TAG, "FOUND DEVICES: " + foundDevices.size());
        int idx = 0;
        for (Identity id : foundDevices.values()) {
            ThermalLog.d(TAG, idx + ": " + id);
            idx++;
        }
    }

    /**
     * Android filters incoming multicast on Wi-Fi unless a multicast lock is held, and DNS-SD
     * browsing depends on multicast replies. A new lock is created on each call; being reference
     * counted, each acquire needs one release.
     */
    private synchronized void acquireMulticastLock() {
        multicastLock = wifiManager.createMulticastLock("WifiScannerNsd_multicastLock");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
    }

    /**
     * The null check and reset make a second call do nothing, since stopDiscovery and
     * onDiscoveryStopped may both call this.
     */
    private synchronized void freeMulticastLock() {
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    /**
     * One listener instance for the object's lifetime; NsdManager matches stopServiceDiscovery
     * against the listener given to discoverServices, so the same instance must be passed to both.
     */
    private final NsdManager.DiscoveryListener mNsdDiscoveryListener = new NsdManager.DiscoveryListener() {

        @Override
        public void onDiscoveryStarted(String regType) {
            ThermalLog.d(TAG, "onDiscoveryStarted()");
            // The resolver thread is started only once browsing has actually begun.
            startServiceResolver();
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            if (serviceInfo != null) {
                ThermalLog.d(TAG, "onServiceFound(), serviceInfo=" + serviceInfo);

                String serviceId = generateServiceId(serviceInfo);
                ThermalLog.d(TAG, "onServiceFound(), serviceId=" + serviceId);

                ThermalLog.d(TAG, "onServiceFound(), putting item to QUEUE (size=" + requestsQueue.size() + "), serviceId=" + serviceId);
                // Only queued here; resolving happens on the resolver thread so that only one
                // resolve is active at a time.
                requestsQueue.offer(serviceInfo);
            }
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            if (serviceInfo != null) {
                ThermalLog.d(TAG, "onServiceLost(), serviceInfo=" + serviceInfo);

                String serviceId = generateServiceId(serviceInfo);
                ThermalLog.d(TAG, "onServiceLost(), serviceId=" + serviceId);

                // Without an address there is no foundDevices key to look up, so nothing is
                // reported lost.
                if (serviceInfo.getHost() == null || serviceInfo.getHost().getHostAddress() == null) {
                    ThermalLog.e(TAG, "onServiceLost(), host or hostAddress are null, unable to continue");
                    return;
                } else {
                    String ip = serviceInfo.getHost().getHostAddress();
                    // A lost service whose IP was never reported is ignored.
                    if (foundDevices.containsKey(ip)) {
                        Identity id = foundDevices.get(ip);
                        ThermalLog.d(TAG, "calling onCameraLost: " + id);
                        mDiscoveryCallback.onCameraLost(id);
                        foundDevices.remove(ip);
                        printFoundDevices();

                    }
                }
            }
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            ThermalLog.d(TAG, "onDiscoveryStopped(), serviceType: " + serviceType);
            // Also reached after stopDiscovery; stopServiceResolver and freeMulticastLock then
            // find null fields and do nothing.
            stopServiceResolver();
            mDiscoveryCallback.onDiscoveryFinished(INTERFACE_TYPE);
            freeMulticastLock();
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int error) {
            ThermalLog.e(TAG, "onStartDiscoveryFailed(), serviceType:" + serviceType + ", error:" + error);
            try {
                // Unregisters this listener; the IllegalArgumentException is caught so the error
                // report and lock release below still run.
                mNsdManager.stopServiceDiscovery(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // The NSD error code is folded into the message text of the reported error code.
            mDiscoveryCallback.onDiscoveryError(INTERFACE_TYPE, ExceptionErrorCategory.getInstance().createErrorCode("onStartDiscoveryFailed(), error:" + error));
            freeMulticastLock();
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int error) {
            ThermalLog.e(TAG, "onStopDiscoveryFailed(), serviceType:" + serviceType + ", error:" + error);
            try {
                // Retries unregistering after a failed stop; the catch keeps the error report and
                // lock release below running.
                mNsdManager.stopServiceDiscovery(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mDiscoveryCallback.onDiscoveryError(INTERFACE_TYPE, ExceptionErrorCategory.getInstance().createErrorCode("onStopDiscoveryFailed(), error:" + error));
            freeMulticastLock();
        }
    };

    /**
     * Sleeps without raising InterruptedException; when sleep is interrupted Java clears the
     * interrupt status, so callers do not see the interrupt.
     */
    private void internalSleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // nothing
        }
    }
}
