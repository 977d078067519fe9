/*
 * Discovers network cameras over Wi-Fi, either while the device runs a hotspot or while it is
 * joined to a Wi-Fi network, by handing the actual search to an NSD-based worker. scan() registers
 * a broadcast receiver, picks the mode and starts the worker. poll() forwards to the worker, and
 * stop() tears down the receiver, any process network binding and the worker. The receiver, the
 * worker, the stored listener and the hotspot flag are shared between scan(), stop() and the
 * receiver callback. When the receiver sees a relevant Wi-Fi change, it stops everything and
 * reports NETWORK_DISCONNECTED to the last listener given to scan().
 */
package com.zentetor.thermalsdk.androidsdk.live.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zentetor.thermalsdk.live.CommunicationInterface;
import com.zentetor.thermalsdk.live.discovery.CameraScanner;
import com.zentetor.thermalsdk.live.discovery.DiscoveryEventListener;
import com.zentetor.thermalsdk.log.ThermalLog;

/**
 * Finds IP based cameras when running in hotspot or when connected to the same Wireless Network.
 */
final class WifiScanner implements CameraScanner {
    private static final String TAG = "WifiScanner";
    /**
     * Single shared scanner; the Context from the first getInstance call is kept for the life of
     * the process.
     */
    private static WifiScanner instance;
    protected final Context mContext;
    private BroadcastReceiver mWifiStateListener;
    private DiscoveryEventListener mDiscoveryListener;
    /**
     * Set on each scan() and read by the receiver to decide whether a supplicant DISCONNECTED
     * event is ignored.
     */
    private boolean isHotspotMode;
    /**
     * Non-null while a discovery is running; scan() starts a new worker only when this is null,
     * and stop() resets it.
     */
    private WifiScannerWorkerInterface mDiscoveryWorkerWifi;
    /**
     * True only while setWifiAsPreferredNetwork has bound the whole process to the Wi-Fi network,
     * so stop() knows to undo it.
     */
    private boolean isProcessBoundToWifi;

    private WifiScanner(Context context) {
        mContext = context;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static WifiScanner getInstance(Context context) {
        if (instance == null) {
            instance = new WifiScanner(context);
        }
        return instance;
    }

    /**
     * Find the connected camera.
     */
    @Override
    public void scan(DiscoveryEventListener listener) {
        ThermalLog.d(TAG, ">> scan()");
        PermissionHandler.checkWifiPermissions(mContext);
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        NsdManager nsdManager = (NsdManager) mContext.getApplicationContext()
                                                     .getSystemService(Context.NSD_SERVICE);

        // Registered before the mode check, so the receiver stays registered even on the error
        // path until stop() is called.
        registerWifiConnectivityListener();
        // Connected to a hotspot?
        isHotspotMode = WifiHotspotHelper.isHotspotRunning(wifi);
        ThermalLog.d(TAG, "scan mode: " + (isHotspotMode ? "hotspot" : "bonjour"));
        if (isHotspotMode){
            // If a worker already exists, this call does nothing: the stored listener is not
            // replaced and the new listener gets no events from this scan.
            if (mDiscoveryWorkerWifi == null){
                mDiscoveryListener = listener;
                mDiscoveryWorkerWifi = new WifiScannerNsd(listener, nsdManager, wifi);
                mDiscoveryWorkerWifi.discoverDevices();
            }
        }
        else if (isWiFiConnected(wifi)) {
            // Runs before the worker exists, so the worker's traffic uses the bound Wi-Fi network
            // when mobile data is also present.
            setWifiAsPreferredNetwork();
            if (mDiscoveryWorkerWifi == null){
                mDiscoveryListener = listener;
                mDiscoveryWorkerWifi = new WifiScannerNsd(listener, nsdManager, wifi);
                mDiscoveryWorkerWifi.discoverDevices();
            }
        }
        else{
            ThermalLog.d(TAG, "Error: NO_NETWORK_CONNECTION_AVAILABLE");
            // No worker is created here, so poll() stays a no-op until a later scan succeeds.
            listener.onDiscoveryError(CommunicationInterface.NETWORK,
                    WifiErrorCategory.createErrorCode(WifiErrorCategory.Errc.NO_NETWORK_CONNECTION_AVAILABLE));
        }
        ThermalLog.d(TAG, "<< scan()");
    }


    @Override
    public void stop() {
        ThermalLog.d(TAG, ">> stop()");
        unregisterWifiConnectivityListener();
        // Passing null to bindProcessToNetwork restores default routing for the process.
        if (isProcessBoundToWifi) {
            ((ConnectivityManager) mContext.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).bindProcessToNetwork(null);
            isProcessBoundToWifi = false;
        }
        // The worker is dropped, so the next scan() builds a fresh one; mDiscoveryListener is left
        // as it was.
        if (mDiscoveryWorkerWifi != null){
            mDiscoveryWorkerWifi.stopDiscovery();
            mDiscoveryWorkerWifi = null;
        }
        ThermalLog.d(TAG, "<< stop()");
    }

    @Override
    public void close() {
        stop();
    }

    @Override
    public void poll()
    {
        // Safe to call before scan() or after stop(); nothing happens without a worker.
        if (mDiscoveryWorkerWifi != null){
            mDiscoveryWorkerWifi.poll();
        }
    }

    private boolean isWiFiConnected(WifiManager wifi) {
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        // Only a completed supplicant handshake counts; states such as ASSOCIATING or
        // AUTHENTICATING return false.
        return wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED;
    }

    private void setWifiAsPreferredNetwork() {
        ThermalLog.d(TAG, ">> setWifiAsPreferredNetwork()");
        ConnectivityManager connManager = (ConnectivityManager) mContext.getApplicationContext()
                                                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasWirelessNetwork = false;
        boolean hasWiFiNetwork = false;
        Network wifiNetwork = null;
        NetworkInfo wifiNetworkInfo = null;
        Network[] availableNetworks = connManager.getAllNetworks();
        ThermalLog.d(TAG, "Currently available networks:");
        for (Network network : availableNetworks) {
            NetworkInfo info = connManager.getNetworkInfo(network);
            ThermalLog.d(TAG, "Available network:" + info.toString());
            // If several connected Wi-Fi networks are listed, the last one in the array is the one
            // bound.
            if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
                hasWiFiNetwork = true;
                wifiNetwork = network;
                wifiNetworkInfo = info;
            }
            else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                hasWirelessNetwork = true;
            }
        }

        // Binding happens only when both Wi-Fi and mobile are present. With Wi-Fi alone the
        // default route already uses it, and without connected Wi-Fi there is nothing to bind.
        if (hasWiFiNetwork && hasWirelessNetwork) {
            ThermalLog.d(TAG, "Switching network to: " + wifiNetworkInfo);
            connManager.bindProcessToNetwork(wifiNetwork);
            isProcessBoundToWifi = true;
        }
        ThermalLog.d(TAG, "<< setWifiAsPreferredNetwork()");
    }

    private void registerWifiConnectivityListener() {
        // Guard against registering twice across repeated scan() calls, since the field is only
        // cleared in unregisterWifiConnectivityListener.
        if (mWifiStateListener == null) {
            ThermalLog.d(TAG, "registerWifiConnectivityListener()");
            mWifiStateListener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    ThermalLog.d(TAG, "WifiState action: " + action);
                    // The action string is given literally rather than through a WifiManager
                    // constant; other hotspot states fall through and are ignored.
                    if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                        // 12 = hotspot enabling, 10 = hotspot disabling
                        if (state == 12 || state == 10) {
                            // Hotspot status change --> stop current discovery
                            networkChangeHappened(
                                    "Wifi hotspot status changes (new state = " + state + ")! Stop current discovery.");
                            // Returns right away because stop() has already unregistered this
                            // receiver.
                            return;
                        }
                    }
                    else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                        SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                        ThermalLog.d(TAG, "Wifi SUPPLICANT_STATE_CHANGED_ACTION: new state = " +
                                state);
                        if (state == SupplicantState.DISCONNECTED) {
                            // Ignored in hotspot mode, where the hotspot rather than the station
                            // link carries discovery; only AP state changes end discovery then.
                            if (isHotspotMode) {
                                ThermalLog.d(TAG,
                                        "Ignore SUPPLICANT_STATE_CHANGED_ACTION 'DISCONNECTED' in hotspot mode");
                                return;
                            }
                            // Wifi status changes --> stop current discovery
                            networkChangeHappened(
                                    "Wifi status changes (new state = " + state + ")! Stop current discovery.");
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            // Registered on mContext, which must be the same context used later to unregister.
            mContext.registerReceiver(mWifiStateListener, filter);
        }
    }

    private void unregisterWifiConnectivityListener() {
        if (mWifiStateListener != null) {
            ThermalLog.d(TAG, "unregisterWifiConnectivityListener()");
            mContext.unregisterReceiver(mWifiStateListener);
        }
        // Cleared even when nothing was registered, so the next scan() always registers a fresh
        // receiver.
        mWifiStateListener = null;
    }

    private void networkChangeHappened(String message) {
        ThermalLog.w(TAG, message);
        // Stopping first means any later scan() starts over with a new worker and receiver before
        // the error reaches the listener.
        stop();
        if (mDiscoveryListener != null) {
            mDiscoveryListener.onDiscoveryError(CommunicationInterface.NETWORK,
                    WifiErrorCategory.createErrorCode(WifiErrorCategory.Errc.NETWORK_DISCONNECTED));
        }
    }

}
