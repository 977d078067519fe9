package com.zentetor.thermalsdk.androidsdk.live.importing;

import android.content.Context;

import com.zentetor.thermalsdk.live.CommunicationInterface;
import com.zentetor.thermalsdk.live.importing.ImporterFactory;

/**
 * Helper class to conveniently register concrete importer implementation
 * for particular interface.
 */
final class ImporterFactoryAndroidHelper
{
    /**
     * Registers Android importers.
     */
    static void registerAndroidImporters(
        final Context context)
    {
        // Each call of the registered lambda builds a new UsbAndroidImporter around the context
        // captured here.
        ImporterFactory.getInstance().register(CommunicationInterface.USB, () -> {
            return new UsbAndroidImporter(context);
        });
    }
}
