/*
 * Runs caller-supplied Runnables on AsyncTask.THREAD_POOL_EXECUTOR. The work Runnable runs on a
 * worker thread, and the post Runnable runs on the main thread in onPostExecute. Most entry points
 * are thin overloads that fill in defaults and pass on to one of three eight-argument
 * start_new_static_simply_task variants (View, View without redraw, Activity) or to
 * CommonAsyncTask. Around the work, onPreExecute shows the static loading dialogs and raises the
 * static is_in_process flag; the end callbacks dismiss the dialogs and clear the flag, which
 * wait_finish_task polls. An OutOfMemoryError goes to an optional OnOOMerrorListener and the work
 * is retried, up to three runs in all.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForSaversAndImporters.Importer;
import com.alreno.photoscannerpdftrial.GeneralView;
import com.alreno.photoscannerpdftrial.R;

public class TasksUtils {


    /**
     * Spinner dialog built by the static task variants and by wait_finish_non_static_task. There
     * is one static slot, so each new task replaces the reference, and later dismissals reach only
     * the most recent one.
     */
    private static ProgressDialog progressDialogLoading;

    /**
     * Logo loading dialog from createBeautifulLoadingBar. Because it is public and static, every
     * task variant dismisses whichever instance was created last, and wait_finish_non_static_task
     * dismisses it too.
     */
    public static AlertDialog beautifulProgressDialogLoading;

    /**
     * Inflates the logo layout into an AlertDialog, stores it in beautifulProgressDialogLoading
     * and shows it, so it must run on the main thread. When cancelable is true, cancelled_runnable
     * must be non-null, because the cancel listener runs it without a check.
     */
    public static void createBeautifulLoadingBar(final Context context, boolean cancelable, final Runnable cancelled_runnable) {
        View loadingView = LayoutInflater.from(context).inflate(R.layout.loadinglogolayout, null);

        beautifulProgressDialogLoading = new AlertDialog.Builder(new ContextThemeWrapper(context, (Resources.Theme) null))
                .setView(loadingView)
                .create();

        beautifulProgressDialogLoading.setCancelable(cancelable);
        if(cancelable)
            beautifulProgressDialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled_runnable.run();
                }
            });

        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        beautifulProgressDialogLoading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        beautifulProgressDialogLoading.show();
        // Size is set after show(): the attributes are copied from the live window, then
        // overwritten with a centred box of 110 by 110 dp converted to pixels.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(beautifulProgressDialogLoading.getWindow().getAttributes());
        lp.gravity = Gravity.CENTER;
        lp.width = dpToPx(110);
        lp.height = dpToPx(110);
        beautifulProgressDialogLoading.getWindow().setAttributes(lp);
    }

    public static void showBeautifulBar(final Context context, boolean cancelable, final Runnable cancelled_runnable){
        // Skips showing when the context is null or its activity is finishing, so no dialog window
        // is added to an activity that is going away. The cast throws ClassCastException for a
        // context that is not an Activity; the task variants wrap this call in a try/catch.
        if(context != null && !((Activity)context).isFinishing())
            createBeautifulLoadingBar(context, cancelable, cancelled_runnable);
    }
    // convert from dp to px
    public static int dpToPx(int dp) {
        // Uses the system display density, not a context's, and truncates toward zero: at density
        // 2.625, 110 dp gives 288.75, returned as 288.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    /**
     * Decodes the image behind imageUri into the shared Dimensions.bmp on a worker thread, with
     * the loading dialogs shown and not cancelable. On an OutOfMemoryError, the listener runs
     * error_runnable on that worker thread, not the main thread, and the import is then tried
     * again, up to three runs in all. post_runnable runs on the main thread only after a run
     * succeeds.
     */
    public static void start_new_static_simply_importHQBMP_task(final Activity activity_context, final Uri imageUri, final Runnable post_runnable, final Runnable error_runnable){
        start_new_static_simply_task(activity_context,
                new Runnable() {
                    @Override
                    public void run() {
                        Dimensions.bmp = Importer.importHQbmp(FileUtils.getPath(activity_context, imageUri));
                    }
                },
                post_runnable, new OnOOMerrorListener() {
                    @Override
                    public void oom_error() {
                        if (error_runnable != null)
                            error_runnable.run();
                    }
                }, false, null, R.string.loading, true);
    }
    /**
     * Works like the overload above, but after_import_runnable runs on the worker thread right
     * after the decode and before post_runnable. If it throws OutOfMemoryError, the whole Runnable
     * is retried, decode included.
     */
    public static void start_new_static_simply_importHQBMP_task(final Activity activity_context, final Uri imageUri, final Runnable after_import_runnable, final Runnable post_runnable, final Runnable error_runnable){
        start_new_static_simply_task(activity_context,
                new Runnable() {
                    @Override
                    public void run() {
                        Dimensions.bmp = Importer.importHQbmp(FileUtils.getPath(activity_context, imageUri));
                        if(after_import_runnable != null)
                            after_import_runnable.run();
                    }
                },
                post_runnable, new OnOOMerrorListener() {
                    @Override
                    public void oom_error() {
                        if (error_runnable != null)
                            error_runnable.run();
                    }
                }, false, null, R.string.loading, true);
    }
    /**
     * Takes a file path directly and uses the three-argument View overload's defaults. With no OOM
     * listener there, an OutOfMemoryError is not retried and ends in the error toast.
     */
    public static void start_new_static_simply_importHQBMP_task(final View view, final String path_to_image_file, final Runnable post_runnable){
        start_new_static_simply_task(view,
                new Runnable() {
                    @Override
                    public void run() {
                        Dimensions.bmp = Importer.importHQbmp(path_to_image_file);
                    }
                },
                post_runnable);
    }

    // basic AsyncTask task start functions:

    public static void start_new_static_simply_task(final View view, final Runnable general_runnable, final Runnable post_runnable){
        // Defaults: no OOM listener, so an OutOfMemoryError ends the task with the error toast;
        // dialogs are shown, not cancelable, with the generic loading text.
        start_new_static_simply_task(view, general_runnable, post_runnable, null, false, null, R.string.loading, true);
    }

    public static void start_new_static_simply_task_no_update(final View view, final Runnable general_runnable, final Runnable post_runnable){
        // Same defaults, routed to the variant that shows no dialogs when starting and does not
        // invalidate the view.
        start_new_static_simply_task_no_update(view, general_runnable, post_runnable, null, false, null, R.string.loading, true);
    }

    /**
     * This is an instance method because CommonAsyncTask is an inner class and needs an enclosing
     * TasksUtils. The task is returned so the caller can pass it to wait_finish_non_static_task or
     * cancel it.
     */
    public CommonAsyncTask start_new_non_static_simply_task(final View view, final Runnable general_runnable, final Runnable post_runnable, boolean is_show_pd){
        CommonAsyncTask new_commonAsyncTask = new CommonAsyncTask(view, general_runnable, post_runnable, null, false, null, R.string.loading, is_show_pd);
        new_commonAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return new_commonAsyncTask;
    }

    /**
     * With is_show_pd false, both loading dialogs are neither created, shown nor dismissed by the
     * task.
     */
    public static void start_new_static_simply_task(final View view, final Runnable general_runnable, final Runnable post_runnable, boolean is_show_pd){
        start_new_static_simply_task(view, general_runnable, post_runnable, null, false, null, R.string.loading, is_show_pd);
    }

    /**
     * Same defaults, but with a caller-chosen string resource for the spinner dialog's message.
     */
    public static void start_new_static_simply_task(final View view, final Runnable general_runnable, final Runnable post_runnable, int loading_s_ID){
        start_new_static_simply_task(view, general_runnable, post_runnable, null, false, null, loading_s_ID, true);
    }

    /**
     * Makes the dialogs cancelable; cancelled_runnable must then be non-null, since the cancel
     * listeners call it without a check. Cancelling a dialog only runs that Runnable, and the
     * background work keeps going.
     */
    public static void start_new_static_simply_task(final View view, final Runnable general_runnable, final Runnable post_runnable,
                                                    boolean cancelable_progress_bar, final Runnable cancelled_runnable){
        start_new_static_simply_task(view, general_runnable, post_runnable, null, cancelable_progress_bar, cancelled_runnable, R.string.loading, true);
    }

    /**
     * Every static task variant raises this in onPreExecute and clears it in onPostExecute or
     * onCancelled. It is volatile so the polling loop in wait_finish_task sees main-thread writes.
     * It is one boolean, not a count, so with overlapping tasks the first to finish clears it.
     */
    public static volatile boolean is_in_process = false;

    /**
     * When no static task is marked running, post_runnable runs at once on the calling thread.
     * Otherwise a worker polls is_in_process every 100 ms, then post_runnable runs on the main
     * thread. It also runs after the timeout, whether or not the task finished: with max_wait_time
     * 1000, the loop sleeps at most ten times, about one second.
     */
    public static void wait_finish_task(final Runnable post_runnable, final long max_wait_time){
        if(!is_in_process)
            post_runnable.run();
        else {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    long t = 0;
                    while (is_in_process && (t < max_wait_time)) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged; t still advances, so the loop stays
                            // bounded by max_wait_time.
                            e.printStackTrace();
                        }
                        t += 100;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final Void result) {
                    post_runnable.run();
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Polls like wait_finish_task, but on one CommonAsyncTask's own is_in_process flag, and shows
     * the logo dialog (not cancelable) while waiting. The static spinner slot is assigned here
     * before the wait starts, and onPostExecute runs post_runnable only when that static reference
     * is non-null.
     */
    public void wait_finish_non_static_task(final View view, final CommonAsyncTask task, final Runnable post_runnable, final long max_wait_time, int message_id){
        // CommonAsyncTask's constructor sets this flag, so a task that is built but not yet
        // executed also counts as running.
        if(!task.is_in_process)
            post_runnable.run();
        else {

            progressDialogLoading = new ProgressDialog(view.getContext());
            progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogLoading.setCancelable(false);
            progressDialogLoading.setMessage( view.getResources().getString(message_id) );

            AsyncTask<Void, Void, Void> task_local = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    showBeautifulBar(view.getContext(), false, null);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    long t = 0;
                    while (task.is_in_process && (t < max_wait_time)) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        t += 100;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final Void result) {
                    // Dismisses the logo dialog the static field holds at this moment. That is the
                    // one from onPreExecute, unless another task has created a newer one since.
                    if (beautifulProgressDialogLoading != null && beautifulProgressDialogLoading.isShowing()) beautifulProgressDialogLoading.dismiss();
                    if (progressDialogLoading != null)
                        post_runnable.run();
                }
            };
            task_local.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Minimal variant with no view, no dialogs and no retry: post_runnable runs whenever
     * doInBackground returns, and general_runnable has no catch around it here, unlike the other
     * variants.
     */
    public static void start_new_static_simply_task(final Runnable general_runnable, final Runnable post_runnable){

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onCancelled() {
                // Clears the shared flag on cancellation, so wait_finish_task stops polling
                // instead of waiting out its timeout.
                is_in_process = false;
            }

            @Override
            protected void onPreExecute() {
                is_in_process = true;
            }

            @Override
            protected Void doInBackground(Void... params) {
                general_runnable.run();
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                is_in_process = false;
                if(post_runnable != null)
                    post_runnable.run();
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Core View variant. On success, all on the main thread, it resets GeneralView.initiated,
     * makes an INVISIBLE view VISIBLE, runs post_runnable and then invalidates the view. On error
     * it shows the error toast and skips all of that. view must be non-null, because onPostExecute
     * always reads it.
     */
    public static void start_new_static_simply_task (final View view ,
                                                     final Runnable general_runnable,
                                                     final Runnable post_runnable,
                                                     final OnOOMerrorListener oom_listener,
                                                     boolean cancelable_progress_bar, final Runnable cancelled_runnable,
                                                     int loading_s_ID,
                                                     boolean is_show_pd){

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // Per-task error flag, set on the worker thread and read in onPostExecute to choose
            // between the error toast and the success path.
            private boolean is_have_error = false;

            @Override
            protected void onCancelled() {
                is_in_process = false;
                // Dismisses both static dialogs, which may belong to a later task if one has
                // started since.
                if (is_show_pd) {
                    if (progressDialogLoading != null && progressDialogLoading.isShowing()) progressDialogLoading.dismiss();
                    if (beautifulProgressDialogLoading != null && beautifulProgressDialogLoading.isShowing()) beautifulProgressDialogLoading.dismiss();
                }
            }

            @Override
            protected void onPreExecute() {
                if (is_show_pd) {
                    // Builds the spinner dialog into the static field with its message and cancel
                    // behaviour; showBeautifulBar below shows the logo dialog.
                    progressDialogLoading = new ProgressDialog(view.getContext());
                    progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialogLoading.setCancelable(cancelable_progress_bar);
                    progressDialogLoading.setMessage( view.getResources().getString(loading_s_ID) );

                    if(cancelable_progress_bar)
                        progressDialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancelled_runnable.run();
                            }
                        });
                }
                is_in_process = true;
                is_have_error = false;
                // The show call is wrapped so that a failure, such as a ClassCastException from a
                // non-Activity context in showBeautifulBar, is logged and the work still starts.
                if (is_show_pd)
                    try {
                        showBeautifulBar(view.getContext(), cancelable_progress_bar, cancelled_runnable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            @Override
            protected Void doInBackground(Void... params) {
                boolean cycle = true;
                // Retry loop. An Exception ends the run as an error at once. An OutOfMemoryError
                // with a listener calls the listener and runs the work again, at most three runs
                // in all; without a listener, the first OutOfMemoryError is an error. Example:
                // three OutOfMemoryErrors in a row with a listener give three listener calls,
                // cycle stays true, and the error toast follows.
                for (int if_fails = 3; cycle && (if_fails > 0); if_fails--)
                    try {
                        general_runnable.run();
                        cycle = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        is_have_error = true;
                        return null;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        if(oom_listener != null)
                            oom_listener.oom_error();
                        else {
                            is_have_error = true;
                            return null;
                        }
                    }
                // cycle is still true only when all three runs hit an OutOfMemoryError that the
                // listener handled.
                if (cycle) {
                    is_have_error = true;
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                if (is_show_pd) {
                    // Dismissal comes before post_runnable. A task started from post_runnable runs
                    // its onPreExecute synchronously inside executeOnExecutor, so the dialogs it
                    // shows are not dismissed here.
                    if (progressDialogLoading != null && progressDialogLoading.isShowing()) progressDialogLoading.dismiss();
                    if (beautifulProgressDialogLoading != null && beautifulProgressDialogLoading.isShowing()) beautifulProgressDialogLoading.dismiss();
                }
                is_in_process = false;
                if (is_have_error)  AlrenoToast.showNewToast(view.getContext(), R.string.error, Toast.LENGTH_LONG);
                else {
                    if(view instanceof GeneralView)
                        ((GeneralView)view).initiated = false;
                    // A view hidden with INVISIBLE is shown again; a GONE view is left as it is.
                    if(view.getVisibility()==View.INVISIBLE)
                        view.setVisibility(View.VISIBLE);
                    if(post_runnable != null)
                        post_runnable.run();
                    // invalidate comes last, so the redraw sees whatever post_runnable changed.
                    view.invalidate();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On success this variant resets initiated, restores an INVISIBLE view and runs post_runnable,
     * but it does not invalidate the view; errors show the same toast as the core variant.
     */
    public static void start_new_static_simply_task_no_update (final View view ,
                                                     final Runnable general_runnable,
                                                     final Runnable post_runnable,
                                                     final OnOOMerrorListener oom_listener,
                                                     boolean cancelable_progress_bar, final Runnable cancelled_runnable,
                                                     int loading_s_ID,
                                                     boolean is_show_pd){

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private boolean is_have_error = false;

            @Override
            protected void onCancelled() {
                is_in_process = false;
                if (is_show_pd) {
                    if (progressDialogLoading != null && progressDialogLoading.isShowing()) progressDialogLoading.dismiss();
                    if (beautifulProgressDialogLoading != null && beautifulProgressDialogLoading.isShowing()) beautifulProgressDialogLoading.dismiss();
                }
            }

            @Override
            protected void onPreExecute() {
                // Raises the shared flag without any UI, so wait_finish_task also waits for this
                // variant.
                is_in_process = true;
                is_have_error = false;
            }

            @Override
            protected Void doInBackground(Void... params) {
                boolean cycle = true;
                // Same retry rules as the View variant: an Exception stops at once, and
                // OutOfMemoryErrors handled by the listener allow up to three runs.
                for (int if_fails = 3; cycle && (if_fails > 0); if_fails--)
                    try {
                        general_runnable.run();
                        cycle = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        is_have_error = true;
                        return null;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        if(oom_listener != null)
                            oom_listener.oom_error();
                        else {
                            is_have_error = true;
                            return null;
                        }
                    }
                if (cycle) {
                    is_have_error = true;
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {

                is_in_process = false;
                if (is_have_error)  AlrenoToast.showNewToast(view.getContext(), R.string.error, Toast.LENGTH_LONG);
                else {
                    if(view instanceof GeneralView)
                        ((GeneralView)view).initiated = false;
                    if(view.getVisibility()==View.INVISIBLE)
                        view.setVisibility(View.VISIBLE);
                    if(post_runnable != null)
                        post_runnable.run();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Activity variant for work not tied to a view. The activity supplies the dialog context, the
     * resource lookup and the toast context. On success only post_runnable runs, with no
     * visibility change and no invalidate.
     */
    public static void start_new_static_simply_task (final Activity activity_context,
                                                     final Runnable general_runnable,
                                                     final Runnable post_runnable,
                                                     final OnOOMerrorListener oom_listener,
                                                     boolean cancelable_progress_bar, final Runnable cancelled_runnable,
                                                     int loading_s_ID,
                                                     boolean is_show_pd){

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private boolean is_have_error = false;

            @Override
            protected void onCancelled() {
                is_in_process = false;
                if (is_show_pd) {
                    if (progressDialogLoading != null && progressDialogLoading.isShowing()) progressDialogLoading.dismiss();
                    if (beautifulProgressDialogLoading != null && beautifulProgressDialogLoading.isShowing()) beautifulProgressDialogLoading.dismiss();
                }
            }

            @Override
            protected void onPreExecute() {
                if (is_show_pd) {
                    progressDialogLoading = new ProgressDialog(activity_context);
                    progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialogLoading.setCancelable(cancelable_progress_bar);
                    progressDialogLoading.setMessage( activity_context.getResources().getString(loading_s_ID) );

                    if(cancelable_progress_bar)
                        progressDialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancelled_runnable.run();
                            }
                        });
                }
                is_in_process = true;
                is_have_error = false;
                if (is_show_pd)
                    try {
                        // showBeautifulBar already skips a finishing activity; any other exception
                        // while showing is logged and the work still starts.
                        showBeautifulBar(activity_context, cancelable_progress_bar, cancelled_runnable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            @Override
            protected Void doInBackground(Void... params) {
                boolean cycle = true;
                for (int if_fails = 3; cycle && (if_fails > 0); if_fails--)
                    try {
                        general_runnable.run();
                        cycle = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        is_have_error = true;
                        return null;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        if(oom_listener != null)
                            oom_listener.oom_error();
                        else {
                            is_have_error = true;
                            return null;
                        }
                    }
                if (cycle) {
                    is_have_error = true;
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                if (is_show_pd) {
                    if (progressDialogLoading != null && progressDialogLoading.isShowing()) progressDialogLoading.dismiss();
                    if (beautifulProgressDialogLoading != null && beautifulProgressDialogLoading.isShowing()) beautifulProgressDialogLoading.dismiss();
                }
                is_in_process = false;
                // The error toast and post_runnable exclude each other: post_runnable runs only
                // when no error was recorded.
                if (is_have_error)  AlrenoToast.showNewToast(activity_context, R.string.error, Toast.LENGTH_LONG);
                else if(post_runnable != null)   post_runnable.run();
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called from doInBackground, so implementations run on the worker thread. Returning normally
     * lets the task run the work again, within the three-run limit.
     */
    public interface OnOOMerrorListener{
        public void oom_error();
    }

    /**
     * Task with its own spinner dialog and is_in_process flag, so wait_finish_non_static_task can
     * wait on this one task instead of on the shared static flag. The logo dialog is still the
     * shared static one. As an inner class, it holds a reference to the TasksUtils instance that
     * created it.
     */
    public class CommonAsyncTask extends AsyncTask<Void, Void, Void> {
        private View view;
        private Runnable general_runnable, post_runnable;
        private boolean is_have_error, cancelable_progress_bar, is_show_pd;
        private int dialog_message_id;
        private Runnable cancelled_runnable;
        private OnOOMerrorListener oom_listener;
        /**
         * Shadows the static progressDialogLoading of TasksUtils, so this task shows and dismisses
         * only its own spinner.
         */
        private volatile ProgressDialog progressDialogLoading;
        /**
         * Shadows the static flag. It is true from construction until onPostExecute or
         * onCancelled, and wait_finish_non_static_task reads it from a worker thread.
         */
        public volatile boolean is_in_process;

        public CommonAsyncTask(final View view,
                               final Runnable general_runnable,
                               final Runnable post_runnable,
                               final OnOOMerrorListener oom_listener,
                               boolean cancelable_progress_bar, final Runnable cancelled_runnable,
                               int dialog_message_id,
                               boolean is_show_pd){
            super();
            this.view = view;
            this.general_runnable = general_runnable;
            this.post_runnable = post_runnable;
            this.oom_listener = oom_listener;
            this.cancelable_progress_bar = cancelable_progress_bar;
            this.cancelled_runnable = cancelled_runnable;
            this.dialog_message_id = dialog_message_id;
            this.is_show_pd = is_show_pd;

            // Set at construction, so a waiter that checks before execution starts treats the task
            // as pending.
            is_in_process = true;

            if (is_show_pd) {
                // The spinner is built on the thread that calls the constructor; onPreExecute only
                // shows it.
                progressDialogLoading = new ProgressDialog(view.getContext());
                progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialogLoading.setCancelable(cancelable_progress_bar);
                progressDialogLoading.setMessage( view.getResources().getString(dialog_message_id) );

                if(cancelable_progress_bar)
                    progressDialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelled_runnable.run();
                        }
                    });
            }
        }

        @Override
        protected void onCancelled() {
            is_in_process = false;
            if (is_show_pd) {
                if (progressDialogLoading != null && progressDialogLoading.isShowing()) progressDialogLoading.dismiss();
                if (beautifulProgressDialogLoading != null && beautifulProgressDialogLoading.isShowing()) beautifulProgressDialogLoading.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            is_in_process = true;
            is_have_error = false;
            if (is_show_pd) {
                // Both this task's own spinner and the static logo dialog are shown.
                progressDialogLoading.show();
                showBeautifulBar(view.getContext(), cancelable_progress_bar, cancelled_runnable);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            boolean cycle = true;
            // Same retry rules as the static variants: an Exception stops at once, and
            // OutOfMemoryErrors handled by the listener allow up to three runs.
            for (int if_fails = 3; cycle && (if_fails > 0); if_fails--)
                try {
                    general_runnable.run();
                    cycle = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    is_have_error = true;
                    return null;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    if(oom_listener != null)
                        oom_listener.oom_error();
                    else {
                        is_have_error = true;
                        return null;
                    }
                }
            if (cycle) {
                is_have_error = true;
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            if (is_show_pd) {
                // Dismisses this task's spinner and whichever logo dialog the static field holds
                // now.
                if (progressDialogLoading != null && progressDialogLoading.isShowing()) progressDialogLoading.dismiss();
                if (beautifulProgressDialogLoading != null && beautifulProgressDialogLoading.isShowing()) beautifulProgressDialogLoading.dismiss();
            }
            is_in_process = false;
            if (is_have_error)  AlrenoToast.showNewToast(view.getContext(), R.string.error, Toast.LENGTH_LONG);
            else {
                // post_runnable runs before initiated is reset and the view invalidated. An
                // exception from any of these steps is logged instead of reaching the main loop,
                // and the steps after it are skipped.
                try {
                    if(post_runnable != null)
                        post_runnable.run();

                    if(view instanceof GeneralView)
                        ((GeneralView)view).initiated = false;
                    view.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
