package com.tormerex.sdk.base;

import android.content.Context;

public class SohaContext {

    private static Context applicationContext;

    /** The host hands its context once, before it opens a popup. */
    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
