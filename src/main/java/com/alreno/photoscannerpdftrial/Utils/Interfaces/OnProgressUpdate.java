/*
 * Callback receiving an integer progress value as work advances.
 */
package com.alreno.photoscannerpdftrial.Utils.Interfaces;

public interface OnProgressUpdate {
    public void onProgressUpdate(int prog);
}
