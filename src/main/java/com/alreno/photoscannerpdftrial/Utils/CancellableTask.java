/*
 * Runs a ProgressCancellableRunnable on AsyncTask's thread pool while a modal horizontal progress
 * dialog is shown, then reports through OnFinishAction whether the user cancelled. onPreExecute
 * runs on the UI thread: it sets run_flag and shows the dialog. doInBackground runs on a worker
 * thread: it runs the runnable and forwards its progress through publishProgress to the dialog.
 * onPostExecute runs back on the UI thread: it closes the dialogs and calls onFinish. Cancelling
 * never interrupts the worker. The confirmation only clears run_flag, the state both threads
 * share, and the task ends when run() returns.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnFinishAction;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnProgressUpdate;

public class CancellableTask {
    /**
     * Must be called on the UI thread, as AsyncTask requires. onFinishCallback may be null.
     */
    public void start_new_task(final Activity activity_context, final OnFinishAction onFinishCallback, final ProgressCancellableRunnable general_runnable) {
        /*
                Callback that will be called when the task was finished or cancelled.
        */

        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Integer, Void> syntheticParallel = new AsyncTask<Void, Integer, Void>() {
            // Both dialogs are held by this task instance, so cancel_dialogs can close whichever
            // one is still open when the work ends.
            ProgressDialog loading_scripts_dialog;// диалог загрузки скриптов
            AlertDialog alertCancelDocumentLoad;

            @Override
            protected void onPreExecute() {
                AppData.AlrenoLog(AppData.CommonTAG, "start new CancellableTask");
                // Set before the worker starts, so the cancel controls and the finish result begin
                // in the not-cancelled state.
                general_runnable.run_flag = true;
                //запуск диалога загрузки
                showAlertHorizontalProgressBar(activity_context, R.string.loading);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (general_runnable != null) {
                    // Progress calls from the worker go through publishProgress, so
                    // onProgressUpdate applies them on the UI thread.
                    general_runnable.setOnProgressUpdate(new OnProgressUpdate() {
                        @Override
                        public void onProgressUpdate(int progress) {
                            publishProgress(progress);
                        }
                    });
                    general_runnable.run();
                }
                return null;
            }

            // Runs only if AsyncTask.cancel is called on this task. In that case onPostExecute is
            // skipped and onFinish is never called.
            @Override
            protected void onCancelled() {
                cancel_dialogs();

                general_runnable.run_flag = false;
            }

            @Override
            protected void onProgressUpdate( Integer ... values) {
                AppData.AlrenoLog(AppData.CommonTAG, "onProgressUpdate: " + values[0]);
                super.onProgressUpdate(values);
                // With ProgressDialog's default maximum of 100, the values work as percentages: 40
                // fills 40% of the bar.
                loading_scripts_dialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                cancel_dialogs();
                // Only the confirmation's Yes button clears run_flag. So onFinish gets true after
                // a confirmed cancel and false after a normal finish.
                if(onFinishCallback != null)
                    onFinishCallback.onFinish(!general_runnable.run_flag);
            }

            private void cancel_dialogs() {
                if (alertCancelDocumentLoad != null && alertCancelDocumentLoad.isShowing())
                    alertCancelDocumentLoad.cancel();
                if (loading_scripts_dialog != null && loading_scripts_dialog.isShowing())
                    try {
                        // Any exception from cancel is printed and swallowed, so onPostExecute
                        // still goes on to onFinish.
                        loading_scripts_dialog.cancel();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
            }


            public void showAlertHorizontalProgressBar(Activity activity, int res_title) {
                //показываем диалог с progress bar!
                AppData.AlrenoLog(AppData.CommonTAG, "showAlertHorizontalProgressBar");
                loading_scripts_dialog = new ProgressDialog(activity, R.style.AlertDialogRenameStyle);
                loading_scripts_dialog.setTitle(res_title);
                loading_scripts_dialog.setMessage(activity.getString(R.string.please_wait));
                loading_scripts_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                loading_scripts_dialog.setProgress(0);
                // Neither Back nor an outside touch can close the dialog; Back is handled by the
                // key listener below.
                loading_scripts_dialog.setCancelable(false);
                // The null listener only creates the button; its real click handler is attached in
                // onShow.
                loading_scripts_dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.Cancel), (DialogInterface.OnClickListener) null);

                // The button exists only once the dialog is shown. A listener set on the View
                // replaces the dialog's own click handling, which would otherwise close the
                // progress dialog; this way it stays open while confirmation is asked.
                loading_scripts_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button b = loading_scripts_dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        b.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                //отменяем загрузку файлов!
                                if (general_runnable.run_flag)
                                    showDialogForCancelLoadDocument();
                            }
                        });
                    }
                });

                loading_scripts_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Prevent dialog close on back press button
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            int action = event.getAction();
                            // Acts only on key release, so one Back press opens a single
                            // confirmation. The press is consumed even when run_flag is already
                            // false.
                            if (action == KeyEvent.ACTION_UP && !event.isCanceled()) {
                                //отменяем загрузку файлов!
                                if (general_runnable.run_flag)
                                    showDialogForCancelLoadDocument();
                                return true;
                            } else
                                return false;
                        }
                        return false;
                    }
                });

                loading_scripts_dialog.show();
            }

            public void showDialogForCancelLoadDocument() {
                //запускаем диалог подтверждения отмены содания документа
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity_context);
                dialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Closes the progress dialog at once. The worker keeps going until run()
                        // returns, and onPostExecute then reports the cancel.
                        loading_scripts_dialog.dismiss();
                        //остановка загрузки!
                        general_runnable.run_flag = false;
                    }
                });
                dialog.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                dialog.setTitle(R.string.messageCancelLoadDocumentTitle);
                dialog.setMessage(R.string.messageCancelLoadDocumentMessage);
                alertCancelDocumentLoad = dialog.create();
                alertCancelDocumentLoad.show();
            }// showDialogForCancelLoadDocument()
        };
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        syntheticParallel.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
