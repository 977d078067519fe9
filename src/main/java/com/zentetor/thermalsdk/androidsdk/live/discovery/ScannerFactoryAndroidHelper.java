package com.zentetor.thermalsdk.androidsdk.live.discovery;

import android.content.Context;

import com.zentetor.thermalsdk.live.CommunicationInterface;
import com.zentetor.thermalsdk.live.discovery.ScannerFactory;

final class ScannerFactoryAndroidHelper {

    /**
     * Registers the USB, Network, Bluetooth and Integrated scanners with the given Android context.
     * Each scanner is provided by a factory method, so it is created only when needed.
     * @param context Android context passed to the scanners
     */
    static void registerAndroidScanners(Context context) {
        // Each lambda captures the context and holds it for as long as the factory keeps the
        // registration.
        ScannerFactory.getInstance().register(CommunicationInterface.USB, () -> new UsbScanner(context));
        // Unlike the other three, the network entry goes through WifiScanner.getInstance rather
        // than creating a new scanner per call.
        ScannerFactory.getInstance().register(CommunicationInterface.NETWORK,() -> WifiScanner.getInstance(context));
        ScannerFactory.getInstance().register(CommunicationInterface.BLUETOOTH, () -> new BluetoothScanner(context));
        ScannerFactory.getInstance().register(CommunicationInterface.INTEGRATED, () -> new IntegratedScanner(context));
    }
}
