/*
 * Finds one USB camera by polling the Android USB device list for a fixed vendor and product ID
 * pair. scan stores the listener, checks that the phone has the USB host feature and enables
 * discovery; stop clears the flag. Each poll, at most once per second, looks up the first matching
 * device. It reports onCameraFound when no identity is held yet, and onCameraLost once the
 * matching device is gone from the list. Only one identity is tracked at a time, in mIdentity,
 * which scan resets and createDevice and poll update.
 */
package com.zentetor.thermalsdk.androidsdk.live.discovery;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zentetor.thermalsdk.live.CameraType;
import com.zentetor.thermalsdk.live.CommunicationInterface;
import com.zentetor.thermalsdk.live.Identity;
import com.zentetor.thermalsdk.live.discovery.CameraScanner;
import com.zentetor.thermalsdk.live.discovery.DiscoveryEventListener;
import com.zentetor.thermalsdk.log.ThermalLog;
import com.zentetor.thermalsdk.utils.Pair;

import java.util.Map;

/**
 * USB device scanner discovers USB devices connected to mobile device (Android smart phone or tablet).
 * NOTE: At the moment, FLIR ONE is the only supported device.
 */
final class UsbScanner implements CameraScanner {

    private static final String TAG = "UsbScanner";

    static final int UNINITIALIZED_FILE_DESCRIPTOR = -1;

    /**
     * Fetched lazily from the context by getUsbManager and then reused.
     */
    private UsbManager mUsbManager;

    // have we found a device already? other possible devices are ignored meanwhile
    private Identity mIdentity;

    // false when we want to ignore usb devices completely
    private volatile boolean discoveryActive;

    /**
     * Set by scan; callbackError checks it for null, but the lost-camera path in poll calls it
     * directly.
     */
    private DiscoveryEventListener mDiscoveryListener;

    private final Context uiContext;

    /**
     * A device counts only when both IDs match exactly; see isFlirDevice.
     */
    public static final int FLIR_USB_VENDOR_ID = 2507;
    public static final int FLIR_USB_PRODUCT_ID = 6550;

    private final int EXPECTED_POLL_TIME_MS = 1000;
    /**
     * Starting at 0 makes the first poll always run.
     */
    private long nextPollTime = 0;

    /**
     * @param context
     *            Android context
     */
    public UsbScanner(Context context) {
        super();
        uiContext = context;
    }

    @Override
    public void scan(DiscoveryEventListener discoveryListener) {
        ThermalLog.d(TAG, ">> scan");
        // Clears any previous camera, so the next poll announces a matching device again even if
        // it never left.
        mIdentity = null;
        mDiscoveryListener = discoveryListener;

        // Returns before discoveryActive is set, so a fresh scanner stays idle and reports
        // USB_HOST_UNSUPPORTED instead.
        if (!supportsUsbHost(uiContext)) {
            callbackError(UsbScannerErrorCategory.Errc.USB_HOST_UNSUPPORTED, "scan(): USB host feature not supported on this device!");
            return;
        }

        discoveryActive = true;
        ThermalLog.d(TAG, "<< scan");
    }

    @Override
    public void stop() {
        ThermalLog.d(TAG, ">> stop");
        // The flag is volatile so a stop from another thread is seen by the next poll.
        discoveryActive = false;
        ThermalLog.d(TAG, "<< stop");
    }

    @Override
    public void close() {
        stop();
    }

    @Override
    public void poll() {
        long currentTimeMs = System.currentTimeMillis();
        long diffTime = currentTimeMs - nextPollTime;
        // Throttle: a poll at t=5000 ms sets nextPollTime to 6000, so a poll at 5500 gives
        // diffTime -500 and does nothing, while one at 6000 gives 0 and runs.
        if (diffTime >= 0) {
            nextPollTime = currentTimeMs + EXPECTED_POLL_TIME_MS;

            ThermalLog.d(TAG, ">> poll(): discoveryActive=" + discoveryActive);

            // The throttle window has already moved forward, so an inactive scanner still waits a
            // full second before the next check.
            if (!discoveryActive) {
                return;
            }
            try {
                UsbManager manager = getUsbManager();
                // A missing USB service is treated as permanent: an error is reported and
                // discovery is switched off.
                if (manager == null) {
                    callbackError(UsbScannerErrorCategory.Errc.CANT_INIT_SYSTEM_USB_SERVICE, "Can't get Android USB service");
                    stop();
                    return;
                }
                Pair<String, UsbDevice> flirDevice = findFlirDevice();
                if (flirDevice != null) {
                    String key = flirDevice.first;
                    UsbDevice device = flirDevice.second;
                    ThermalLog.d(TAG, "poll(): found camera: " + key);
                    // While an identity is held, further sightings are only logged, so
                    // onCameraFound fires once per connection.
                    if (mIdentity == null) {
                        createDevice(device);
                    } else {
                        ThermalLog.d(TAG, "poll(): ignore, because we already have found an Identity: " + mIdentity);
                    }
                } else if (mIdentity != null) {
                    // The camera was found already, but now its not listed anymore,
                    // so we assume its been unplugged

                    ThermalLog.d(TAG, "poll(): camera lost: " + mIdentity);
                    // Found no device that matched our identity, so give feedback that our previous camera is gone
                    mDiscoveryListener.onCameraLost(mIdentity);
                    // Clearing the identity lets the next matching device be reported as found
                    // again.
                    mIdentity = null;
                }

                ThermalLog.d(TAG, "<< poll");
            } catch (Exception e) {
                // Any runtime failure in the lookup or the listener callbacks is logged and
                // swallowed, so the caller's poll loop keeps running.
                ThermalLog.e(TAG,  "Exception when calling poll(): " + e);
            }
        }
    }

    private UsbManager getUsbManager() {
        // The lazy load also serves findFlirDevice, which relies on poll having checked the result
        // for null first.
        if (mUsbManager == null) {
            mUsbManager = (UsbManager) uiContext.getSystemService(Context.USB_SERVICE);
        }

        return mUsbManager;
    }

    private Pair<String,UsbDevice> findFlirDevice() {
        ThermalLog.d(TAG, "findFlirDevice()");

        UsbManager manager = getUsbManager();
        Map<String, UsbDevice> deviceList = manager.getDeviceList();
        ThermalLog.d(TAG, "Found " + deviceList.size() + " USB devices.");
        if (!deviceList.isEmpty()) {
            // Returns the first matching entry in map iteration order, together with its
            // device-list key; other matches are ignored, and null entries and non-matching
            // devices are only logged.
            for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
                UsbDevice device = entry.getValue();
                if (device != null) {
                    if (isFlirDevice(device.getVendorId(), device.getProductId())) {
                        ThermalLog.d(TAG, "Found FLIR device: " + entry.getKey());
                        logUsbDeviceInfo(device);
                        return new Pair<>(entry.getKey(), device);
                    } else {
                        ThermalLog.d(TAG, "Found UNSUPPORTED device: " + entry.getKey());
                        logUsbDeviceInfo(device);
                    }
                } else {
                    ThermalLog.d(TAG, "Found NULL device: " + entry.getKey());
                }
            }
        }
        return null;
    }

    /**
     * Synchronized on the scanner. The identity is built from the USB product name, and
     * String.valueOf turns a null name into the text "null". A new identity is reported; one equal
     * to the held identity is ignored; a different one replaces it and is reported again.
     */
    synchronized void createDevice(UsbDevice device) {
        ThermalLog.d(TAG, "createDevice(): VendorID=" + device.getVendorId()
                + ", ProductID=" + device.getProductId());
        Identity identity = new Identity(CommunicationInterface.USB, CameraType.FLIR_ONE,
                String.valueOf(device.getProductName()), null);
        if (mIdentity == null) {
            mIdentity = identity;
            ThermalLog.d(TAG, "New device! onCameraFound(): " + mIdentity.toString());
            mDiscoveryListener.onCameraFound(mIdentity);
        } else if (!identity.equals(mIdentity)) {
            mIdentity = identity;
            ThermalLog.d(TAG, "Replacing previously found device! onCameraFound(): " + mIdentity.toString());
            mDiscoveryListener.onCameraFound(mIdentity);
        } else {
            ThermalLog.d(TAG, "Ignore device! The same device was already found: " + mIdentity.toString());
        }
    }

    /**
     * Checks a platform feature flag only, not whether any device is attached.
     */
    public static boolean supportsUsbHost(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    private void logUsbDeviceInfo(UsbDevice device) {
        StringBuilder sb = new StringBuilder();
        sb.append("logUsbDeviceInfo(): ");
        sb.append(device.getDeviceName() + " ");
        sb.append(String.format("ManufacturerName=%1$s, VendorId=%2$d, DeviceId=%3$d, "
                + "ProductId=%4$d UsbConfiguration=%5$s",
                device.getManufacturerName(),
                device.getVendorId(),
                device.getDeviceId(),
                device.getProductId(),
                device.getConfigurationCount() > 0 ? device.getConfiguration(0).getName() : ""));
        sb.append(" " + device.getVersion());

        ThermalLog.d(TAG, sb.toString());
    }

    /**
     * Logs the message when present and notifies the listener only when one is set, so it is safe
     * to call before scan stores a listener.
     */
    private void callbackError(UsbScannerErrorCategory.Errc error, String message) {
        if (message != null) {
            ThermalLog.e(TAG, message);
        }
        if (mDiscoveryListener != null) {
            mDiscoveryListener.onDiscoveryError(CommunicationInterface.USB,
                    UsbScannerErrorCategory.createErrorCode(error));
        }
    }

    static boolean isFlirDevice(int vendorId, int productId) {
        return vendorId == FLIR_USB_VENDOR_ID
                && productId == FLIR_USB_PRODUCT_ID;
    }
}
