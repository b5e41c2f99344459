/*
 * Builds and shows a two-button alert dialog whose buttons run the given callbacks.
 */
package com.tormerex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.tormerex.sdk.base.SohaOnClickListener;

public class SohaDialog {

    /**
     * Both listeners must be non-null, because each button calls its listener without a check.
     */
    public static AlertDialog showDialog(Activity activity, String message, String negativeText, String positiveText,
                                         final SohaOnClickListener negativeListener,
                                         final SohaOnClickListener positiveListener) {
        // show() displays the dialog and returns it, so a caller can dismiss it later.
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(negativeText, (dialog, which) -> negativeListener.onClick())
                .setPositiveButton(positiveText, (dialog, which) -> positiveListener.onClick())
                .show();
    }
}
