/*
 * Lazily created singleton that reads the language of a context's first configured locale.
 */
package com.tormerex.sdk.utils;

import android.content.Context;

public class LocaleManager {

    private static LocaleManager localeManager;

    public static LocaleManager getInstance() {
        if (localeManager == null) localeManager = new LocaleManager();
        return localeManager;
    }

    public String getLanguage(Context context) {
        // Returns the language only, so an en-US locale gives "en".
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
