/*
 * Averages elapsed wall-clock time over batches of tic/tac pairs. Each tac adds the milliseconds
 * since the last tic until timerCounter runs out; the next tac divides the sum by the batch size,
 * logs it with logText, stores it in last_averaged_duration and starts a new batch.
 */
package com.alreno.photoscannerpdftrial.Utils;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;

public class Timer {
    private boolean have_start_data, is_set_start_time;
    String logText;
    int timerCounter;
    int timerDefCount;
    long startTime;
    public double summRelativeTime=0;
    public double last_averaged_duration;

    public Timer(String logText, int timerCounter){
        this.logText = logText;
        this.timerCounter = timerCounter;
        timerDefCount = this.timerCounter;
        have_start_data = false;
    }
    public void tic() {
        startTime = System.currentTimeMillis();
    }

    public void tac() {
        if (timerCounter > 0) {
            summRelativeTime += (System.currentTimeMillis() - startTime);
            timerCounter--;
        } else {
            // The closing tac adds no time of its own: with a count of 4, four tacs add times and
            // the fifth averages them.
            summRelativeTime /= timerDefCount;
            last_averaged_duration = summRelativeTime;
            AppData.AlrenoLog(AppData.CommonTAG, logText + " " + String.valueOf(summRelativeTime));
            summRelativeTime = 0;
            timerCounter = timerDefCount;
            have_start_data = true;
        }
    }
    public boolean has_enough_data(){
        return have_start_data;
    }
}
