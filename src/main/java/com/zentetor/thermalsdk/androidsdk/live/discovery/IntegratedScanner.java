/*
 * Reports a camera built into the phone itself, whose model ID comes from a native probe run once
 * in the constructor. A non-null ID means the service is present. scan only records the listener;
 * each poll then either announces one GENERIC Identity with that ID on the INTEGRATED interface,
 * the first time only, or reports INTERFACE_NOT_SUPPORTED. scan must be called before poll,
 * because poll calls the stored listener directly.
 */
package com.zentetor.thermalsdk.androidsdk.live.discovery;

import android.content.Context;

import com.zentetor.thermalsdk.live.CameraType;
import com.zentetor.thermalsdk.live.CommunicationInterface;
import com.zentetor.thermalsdk.live.Identity;
import com.zentetor.thermalsdk.live.discovery.CameraScanner;
import com.zentetor.thermalsdk.live.discovery.DiscoveryErrorCode;
import com.zentetor.thermalsdk.live.discovery.DiscoveryEventListener;

final class IntegratedScanner implements CameraScanner
{
    /**
     * Derived from the probe result, so both values are fixed for the scanner's lifetime.
     */
    private final boolean leptonServiceIsPresent;
    private final String serviceReportedModelId;

    private DiscoveryEventListener discoveryListener;
    private Identity integratedLeptonIdentity;

    public IntegratedScanner(Context context) {
        serviceReportedModelId = nativeGetModelIdIfServiceIsPresent(context);
        leptonServiceIsPresent = serviceReportedModelId != null;
    }

    @Override
    public void scan(DiscoveryEventListener discoveryEventListener) {
        // No search starts here; the work happens in poll, which uses this listener.
        discoveryListener = discoveryEventListener;
    }

    @Override
    public void stop() {
        // Nothing to do.
    }

    @Override
    public void close() {
        stop();
    }

    @Override
    public void poll() {
        // The Identity is stored once it is created, so onCameraFound is called only once
        if (leptonServiceIsPresent) {
            // Once created, the identity is kept and never cleared, so a later scan with a new
            // listener gets no new onCameraFound.
            if (integratedLeptonIdentity == null) {
                integratedLeptonIdentity = new Identity(CommunicationInterface.INTEGRATED, CameraType.GENERIC,
                        serviceReportedModelId, null);
                discoveryListener.onCameraFound(integratedLeptonIdentity);
            }
        } else {
            // The service presence is checked when the scanner is created.
            discoveryListener.onDiscoveryError(CommunicationInterface.INTEGRATED,
                    DiscoveryErrorCode.INTERFACE_NOT_SUPPORTED.toErrorCode());
        }
    }

    /**
     * Returns the model ID, or null when the service is absent, which disables the scanner.
     */
    private static native String nativeGetModelIdIfServiceIsPresent(Context context);
}
