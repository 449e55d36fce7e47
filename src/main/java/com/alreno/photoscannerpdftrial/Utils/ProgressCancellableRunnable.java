/*
 * Base Runnable with a volatile run flag, so a write from one thread is seen by others. It
 * forwards progress reports to an optional OnProgressUpdate callback on the calling thread, and
 * does nothing when no callback is set.
 */
package com.alreno.photoscannerpdftrial.Utils;

import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnProgressUpdate;

public class ProgressCancellableRunnable implements Runnable {
    public volatile boolean run_flag;
    private OnProgressUpdate finishIterationCallback = null;

    public void setOnProgressUpdate(OnProgressUpdate callback){this.finishIterationCallback = callback;}
    public void publishProgress(int progress){
        onProgressUpdate(progress);
    }
    public void onProgressUpdate(int progress){
        if(finishIterationCallback != null)
            finishIterationCallback.onProgressUpdate(progress);
    }

    @Override
    public void run() {

    }
}
