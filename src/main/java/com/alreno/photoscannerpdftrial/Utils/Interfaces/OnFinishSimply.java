/*
 * Callback signalling that an operation finished, with no result attached.
 */
package com.alreno.photoscannerpdftrial.Utils.Interfaces;

public interface OnFinishSimply {
    void onFinish();
}
