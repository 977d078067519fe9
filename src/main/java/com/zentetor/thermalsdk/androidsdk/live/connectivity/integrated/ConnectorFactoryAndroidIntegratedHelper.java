/*
 * Registers the integrated connectors that need an Android Context: a factory for the visual
 * camera connector under the integrated interface, and then the native service factory. Both use
 * the same context.
 */
package com.zentetor.thermalsdk.androidsdk.live.connectivity.integrated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zentetor.thermalsdk.live.CommunicationInterface;
import com.zentetor.thermalsdk.live.connectivity.ConnectorFactory;

/**
 * Handles the registration of all integrated connectors that require Android context
 */
final class ConnectorFactoryAndroidIntegratedHelper {
    ConnectorFactoryAndroidIntegratedHelper() { }

    static void registerAndroidConnectors(Context context) {
        // The lambda captures context, so every connector this factory creates shares that one
        // Context.
        ConnectorFactory.getInstance().register(CommunicationInterface.INTEGRATED, () -> new IntegratedVisualCameraConnector(context));
        nativeRegisterServiceFactory(context);
    }

    private static native void nativeRegisterServiceFactory(@NonNull Context context);
}
