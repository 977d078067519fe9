package com.ixbevo.remoteeye;

import com.zentetor.thermalsdk.live.CameraType;
import com.zentetor.thermalsdk.live.CommunicationInterface;
import com.zentetor.thermalsdk.live.Identity;
import com.zentetor.thermalsdk.live.discovery.DiscoveryEventListener;
import com.zentetor.thermalsdk.live.discovery.DiscoveryFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * The thermal camera's native discovery, on the host's side: a scan runs on the interfaces asked
 * for, until stopped; on the INTEGRATED interface it finds the glasses' thermal camera
 * (HostThermalCamera) and reports it to the listener.
 */
@Implements(value = DiscoveryFactory.class, isInAndroidSdk = false)
public class HostThermalDiscovery {
    private static final Set<CommunicationInterface> scanning = EnumSet.noneOf(CommunicationInterface.class);

    @Resetter
    public static synchronized void reset() {
        scanning.clear();
    }

    @Implementation
    protected static long nativeCreate() {
        return 1;
    }

    @Implementation
    protected static void nativeScan(long object, DiscoveryEventListener listener, CommunicationInterface[] interfaces) {
        synchronized (HostThermalDiscovery.class) {
            scanning.addAll(Arrays.asList(interfaces));
        }
        if (Arrays.asList(interfaces).contains(CommunicationInterface.INTEGRATED)) {
            listener.onCameraFound(new Identity(CommunicationInterface.INTEGRATED, CameraType.GENERIC, "integrated-thermal", null));
        }
    }

    @Implementation
    protected static synchronized void nativeStop(long nativeInstance, CommunicationInterface[] interfaces) {
        if (interfaces != null) scanning.removeAll(Arrays.asList(interfaces));
    }

    @Implementation
    protected static synchronized void nativeStopAll(long nativeInstance) {
        scanning.clear();
    }

    @Implementation
    protected static synchronized boolean nativeIsScanning(long nativeInstance, CommunicationInterface networkInterface) {
        return scanning.contains(networkInterface);
    }

    @Implementation
    protected static synchronized boolean nativeIsScanningAnyInterface(long nativeInstance) {
        return !scanning.isEmpty();
    }

    @Implementation
    protected static void nativeDelete(long nativeInstance) {
    }
}
