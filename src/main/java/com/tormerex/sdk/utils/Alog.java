/*
 * Logs an error line through android.util.Log.
 */
package com.tormerex.sdk.utils;

import android.util.Log;

public class Alog {

    public static void LogE(String tag, String message) {
        Log.e(tag, message);
    }
}
