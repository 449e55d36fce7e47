/*
 * Callback with no arguments, used for timeouts and consent choices.
 */
package com.alreno.photoscannerpdftrial.Utils.Interfaces;

public interface OnEventListener {
    void event();
}
