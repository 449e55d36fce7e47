/*
 * Callback reporting whether a finished operation succeeded or failed.
 */
package com.alreno.photoscannerpdftrial.Utils.Interfaces;

public interface OnFinishAction{
    void onFinish(boolean isSucceed);
}
