/*
 * Static helpers for the current date, package checks and starting intents: they open installed
 * apps, the app store, Facebook links and any URL, and show toasts.
 */
package com.tormerex.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** Today as yyyyMMdd, which Integer.parseInt takes. */
    public static String getDateSystem() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            // Throws NameNotFoundException when no package of that name is installed, and that
            // case returns false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openAppsLaunch(Activity activity, String packageName) {
        // The intent is null when the package is absent or has no launcher activity, and then
        // nothing opens.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) activity.startActivity(intent);
    }

    public static void openAppStore(Activity activity, String packageName) {
        try {
            // When no app handles market:, startActivity throws ActivityNotFoundException and the
            // web store page opens instead.
            openWeb(activity, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            openWeb(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /** Opens url in the Facebook app where it is installed, else in a browser. */
    public static void getOpenFacebook(Activity activity, String url) {
        if (isAppInstalled("com.facebook.katana", activity))
            openWeb(activity, "fb://facewebmodal/f?href=" + url);
        else openWeb(activity, url);
    }

    public static void openWeb(Activity activity, String url) {
        // There is no catch here, so ActivityNotFoundException reaches the caller when nothing can
        // handle url.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void showToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
