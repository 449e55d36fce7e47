/*
 * Callback telling whether a finished operation succeeded.
 */
package com.alreno.photoscannerpdftrial.ui;

public interface OnFinishAction {
    void onFinish(boolean success);
}
