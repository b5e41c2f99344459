/*
 * Callback with no arguments that runs when a dialog button is pressed.
 */
package com.tormerex.sdk.base;

public interface SohaOnClickListener {
    void onClick();
}
