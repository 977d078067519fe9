package com.ixbevo.remoteeye;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * Hands out the application's one Volley request queue (BaseApplication holds it).
 */
public class Volley {
    private static Volley instance;
    private final BaseApplication application;

    private Volley(BaseApplication application) {
        this.application = application;
    }

    public static synchronized Volley getInstance(Context context) {
        if (instance == null) instance = new Volley((BaseApplication) context.getApplicationContext());
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return application.getRequestQueue();
    }
}
