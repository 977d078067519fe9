package com.zentetor.thermalsdk.androidsdk.meterlink;

import android.content.Context;

import com.zentetor.thermalsdk.meterlink.StoreManager;

/**
 * StoreManagerAndroid responsible with storing of custom device names using
 * {@link SharedPreferencesManager}
 *
 * New StoreManagerAndroid should be initialized before using {@link #init(Context)}
 * in onCreate Android lifecycle:
 * StoreManagerAndroid.init(context);
 *
 * Then StoreManagerAndroid is ready to be used with {@link #getInstance()}:
 * StoreManagerAndroid.getInstance().storeCustomDeviceName(id, customName);
 */
final class StoreManagerAndroid implements StoreManager {
    /**
     * Process-wide singleton that keeps the Context passed to the first init call.
     */
    private static StoreManagerAndroid mInstance;
    private Context context;

    private StoreManagerAndroid(Context context) {
        this.context = context;
    }

    /**
     * Initialize the StoreManagerAndroid.
     * Needs to be initialized somewhere inside
     * Activity so Context is available.
     * @param context {@link Context}
     */
    public static void init(Context context) {
        // Later calls are ignored, so the first context is held for the life of the process.
        if(mInstance == null) {
            mInstance = new StoreManagerAndroid(context);
        }
    }

    /**
     * Use #init(Context) before getInstance to get right
     * context
     * @return StoreManagerAndroid instance
     */
    public static StoreManagerAndroid getInstance() {
        // Use before init fails with a NullPointerException, not an IllegalStateException.
        if(mInstance == null) {
            throw new NullPointerException("StoreManagerAndroid needs to be initialized first! " +
                    "Use StoreManagerAndroid#init(Context) method.");
        }

        return mInstance;
    }

    /**
     * s is used as the preference key; returns null when no name is stored for it.
     */
    @Override
    public String getCustomDeviceName(String s) {
        return SharedPreferencesManager.getCustomDeviceName(context, s);
    }

    @Override
    public void storeCustomDeviceName(String s, String s1) {
        // s is the preference key and s1 the name stored under it.
        SharedPreferencesManager.storeCustomDeviceName(context, s, s1);
    }
}
