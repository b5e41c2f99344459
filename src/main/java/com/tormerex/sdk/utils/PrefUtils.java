/*
 * Reads and writes ints in one private SharedPreferences file. SohaContext.init must run first,
 * because each call gets the preferences through its application context.
 */
package com.tormerex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerex.sdk.base.SohaContext;

public class PrefUtils {

    private static final String PREF_NAME = "soha_sdk_pref";

    private static SharedPreferences getPreferences() {
        return SohaContext.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key) {
        // A key that was never written reads as 0.
        return getPreferences().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }
}
