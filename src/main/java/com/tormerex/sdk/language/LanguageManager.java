package com.tormerex.sdk.language;

import android.content.Context;

import com.tormerex.sdk.base.SohaContext;

public class LanguageManager {

    /** The text of the string resource named key. */
    public static String getString(String key) {
        Context context = SohaContext.getApplicationContext();
        return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }
}
