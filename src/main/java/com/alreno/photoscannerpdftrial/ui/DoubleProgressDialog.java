/*
 * Wraps a non-cancelable AlertDialog showing two progress rows: overall progress as finished tasks
 * over all tasks, and the current task's percent. The constructor inflates the layout once and
 * keeps each view; callers then wire the cancel and stop clicks, call setProgress as work
 * advances, and toggle the stop button and the add-loading row. Dismissal is reported through
 * setOnDismissListener.
 */
package com.alreno.photoscannerpdftrial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.alreno.photoscannerpdftrial.DimenIds;
import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;

public class DoubleProgressDialog {

    private final AlertDialog alertDialog;
    private final ProgressBar general_pb, local_pb, add_loading_task_pb;
    private final TextView general_progress_tv, local_progress_tv, general_percent_tv, general_ratio_tv, local_percent_tv, local_ratio_tv, cancel_tv, stop_tv;
    private final RelativeLayout add_loading_task_rl;


    public DoubleProgressDialog(Activity activity){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, DimenIds.dialog_theme));
        // Inflated with no parent because the dialog takes the view as its content once setView is
        // applied.
        View dialogView = activity.getLayoutInflater().inflate(LayoutIds.double_progress_dialog, null);

        ( (TextView)dialogView.findViewById(ViewIds.title_tv)).setText(activity.getString(StringIds.dialog_title_first)+" "+activity.getString(StringIds.dialog_title_second));

        add_loading_task_pb = dialogView.findViewById(ViewIds.add_loading_task_pb);
        add_loading_task_rl = dialogView.findViewById(ViewIds.add_loading_task_rl);
        cancel_tv = dialogView.findViewById(ViewIds.cancel_tv);

        general_pb = dialogView.findViewById(ViewIds.general_pb);
        general_progress_tv = dialogView.findViewById(ViewIds.general_progress_tv);
        general_percent_tv = dialogView.findViewById(ViewIds.general_percent_tv);
        general_ratio_tv = dialogView.findViewById(ViewIds.general_ratio_tv);
        local_pb = dialogView.findViewById(ViewIds.local_pb);
        local_progress_tv = dialogView.findViewById(ViewIds.local_progress_tv);
        local_percent_tv = dialogView.findViewById(ViewIds.local_percent_tv);
        local_ratio_tv = dialogView.findViewById(ViewIds.local_ratio_tv);
        stop_tv = dialogView.findViewById(ViewIds.stop_tv);

        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        // The transparent window background lets the layout's own shape show, and with cancelable
        // off, back and outside taps do not close it, so only dismiss() ends it.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
    }

    public void dismiss(){
        if(alertDialog!=null) alertDialog.dismiss();
    }

    public AlertDialog getDialog() {
        return alertDialog;
    }

    public void setCancelListener(View.OnClickListener cancel_click_listener){
        cancel_tv.setOnClickListener(cancel_click_listener);
    }

    public void setMessage(String title_1, String title_2) {
        general_progress_tv.setText(title_1);
        local_progress_tv.setText(title_2);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        alertDialog.setOnDismissListener(onDismissListener);
    }

    /**
     * progress_ready and progress_all count whole tasks, while progress_current_task is treated as
     * a percent out of 100. For example setProgress(3, 8, 40) gives 3/8 = 0.375, so the general
     * row reads 37 % (the int cast truncates 37.5) and 3/8, and the local row reads 40 % and
     * 40/100.
     */
    public void setProgress(int progress_ready, int progress_all, int progress_current_task) {
        int general_progress, local_progress;

        // The float cast avoids integer division, which would give 0 for any ready count below the
        // total; with progress_all 0 the result is infinite or NaN, which the int cast turns into
        // Integer.MAX_VALUE or 0.
        general_progress = (int)(((float)progress_ready/progress_all)*100);
        local_progress = progress_current_task;

        String percent_g = general_progress+" %", percent_g_2 = progress_ready+"/"+progress_all;
        String percent_l = local_progress+" %", percent_l_2 = progress_current_task+"/"+100;

        general_percent_tv.setText(percent_g);
        general_ratio_tv.setText(percent_g_2);
        local_percent_tv.setText(percent_l);
        local_ratio_tv.setText(percent_l_2);

        general_pb.setProgress(general_progress);
        local_pb.setProgress(local_progress);
    }

    public void setStopListener(View.OnClickListener stop_click_listener){
        stop_tv.setOnClickListener(stop_click_listener);
    }

    public void show() {
        alertDialog.show();
    }

    public void show_stop_btn() {
        stop_tv.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the extra loading row; stop_add_loading_mode hides it with GONE so it takes no space.
     */
    public void start_add_loading_mode() {
        add_loading_task_rl.setVisibility(View.VISIBLE);
    }

    public void stop_add_loading_mode() {
        add_loading_task_rl.setVisibility(View.GONE);
    }
}
