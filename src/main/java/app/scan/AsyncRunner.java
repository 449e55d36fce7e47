/*
 * Runs work on AsyncTask's shared thread pool and handles the loading dialog, error toast and view
 * refresh on the main thread afterwards. Each static run method sets loading before starting and
 * turns any Exception or OutOfMemoryError from the work into a failed flag. In onPostExecute it
 * clears loading, usually dismisses whichever static dialog is showing, and shows the error text
 * on failure. The View variants run their completion callback only on success. ImageLoadTask does
 * the same per view without the shared state.
 */
package app.scan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import app.pdfexport.BitmapLoader;

import com.alreno.photoscannerpdftrial.GeneralView;
import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;

import java.lang.ref.WeakReference;

/**
 * The static fields hold one dialog of each kind. A new loading dialog closes the one before it
 * and replaces the reference, so onPostExecute dismisses the latest one.
 */
public class AsyncRunner {
    /**
     * Holds the latest spinner built by runWithProgressDialog or runWithProgressAndOptions; each
     * call overwrites it.
     */
    private static ProgressDialog progressDialog;
    private static AlertDialog alertDialog;
    /**
     * Set true before each task starts and false in its onPostExecute; volatile so any thread
     * reads the latest write, which may come from a different task.
     */
    public static volatile boolean loading;

    static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    static AlertDialog getAlertDialog() {
        return alertDialog;
    }

    /**
     * Shows a transparent-backed dialog from the loadingDialog layout as a 110 by 110 dp square at
     * the centre; cancelable decides whether the user can cancel it.
     */
    public static void showLoadingDialog(Context context, boolean cancelable) {
        // A dialog still shown by an earlier call is closed before its reference is replaced.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        final View view = LayoutInflater.from(context).inflate(LayoutIds.loadingDialog, null);
        alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, null)).setView(view).create();
        alertDialog.setCancelable(cancelable);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        // Size and gravity are set after show(), copying the current attributes first so only
        // these values change; at density 2.0 each side is 220 px.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        // Gravity.CENTER means CENTER_HORIZONTAL | CENTER_VERTICAL.
        lp.gravity = Gravity.CENTER;
        lp.width = dpToPx(110);
        lp.height = dpToPx(110);
        alertDialog.getWindow().setAttributes(lp);
    }

    /**
     * Uses the system density, not a context's; the cast truncates, so 3 dp at density 1.5 is 4
     * px, not 4.5.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (((float) dp) * density);
    }

    /**
     * Decodes the file behind uri into the static Dimensions.bmp, then runs runnable on the same
     * thread. If no path resolves, both are skipped and no failure is raised.
     */
    private static void loadBitmapAndRun(Activity activity, Uri uri, Runnable runnable) {
        String path = FilePathResolver.getPath(activity, uri);
        if (path != null) {
            Dimensions.bmp = BitmapLoader.decodeOriented(path);
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * The cast requires an Activity, else ClassCastException; both callers here catch exceptions
     * from this call. A null or finishing activity gets no dialog.
     */
    public static void showLoadingIfAlive(Context context, boolean cancelable) {
        if (context != null && !((Activity) context).isFinishing()) {
            showLoadingDialog(context, cancelable);
        }
    }

    /**
     * The decode and runnable run on a pool thread, so runnable must not touch views.
     */
    public static void loadImageInBackground(Activity activity, Uri uri, Runnable runnable) {
        runWithProgressDialog(activity, () -> loadBitmapAndRun(activity, uri, runnable), StringIds.loadingText);
    }

    /**
     * messageResId only sets the message of the spinner stored in progressDialog; onPreExecute
     * shows the cancelable loading dialog.
     */
    public static void runWithProgressDialog(Activity activity, Runnable runnable, int messageResId) {
        AsyncTask asyncTask = new AsyncTask<Void, Void, Void>() {
            private boolean failed = false;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    runnable.run();
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    failed = true;
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                try {
                    showLoadingIfAlive(activity, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                AsyncRunner.loading = false;
                if (AsyncRunner.getProgressDialog() != null && AsyncRunner.getProgressDialog().isShowing()) {
                    AsyncRunner.getProgressDialog().dismiss();
                }
                if (AsyncRunner.getAlertDialog() != null && AsyncRunner.getAlertDialog().isShowing()) {
                    AsyncRunner.getAlertDialog().dismiss();
                }
                if (failed) {
                    ToastHelper.showResourceDurationOnUiThread(activity, StringIds.errorText, Toast.LENGTH_LONG);
                }
            }
        };
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(activity.getResources().getString(messageResId));
        // executeOnExecutor calls onPreExecute synchronously before queuing the work, so loading
        // is true before this task's onPostExecute can clear it.
        loading = true;
        // THREAD_POOL_EXECUTOR runs tasks in parallel rather than on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public static void runWithProgress(View view, Runnable task, Runnable onDone, int messageResId) {
        runWithProgressAndOptions(view, task, onDone, messageResId, true);
    }

    /**
     * On success, on the main thread, it resets GeneralView.initiated, makes an invisible view
     * visible, runs onDone and invalidates the view; on failure only the error toast appears. With
     * showProgress false, no dialog is built or dismissed.
     */
    public static void runWithProgressAndOptions(View view, Runnable task, Runnable onDone, int messageResId, boolean showProgress) {
        AsyncTask asyncTask = new AsyncTask<Void, Void, Void>() {
            private boolean failed = false;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    task.run();
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    failed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                if (showProgress) {
                    if (AsyncRunner.getProgressDialog() != null && AsyncRunner.getProgressDialog().isShowing()) {
                        AsyncRunner.getProgressDialog().dismiss();
                    }
                    if (AsyncRunner.getAlertDialog() != null && AsyncRunner.getAlertDialog().isShowing()) {
                        AsyncRunner.getAlertDialog().dismiss();
                    }
                }
                AsyncRunner.loading = false;
                if (failed) {
                    ToastHelper.showResourceDurationSafely(view.getContext(), StringIds.errorText, Toast.LENGTH_LONG);
                } else {
                    if (view instanceof GeneralView) {
                        ((GeneralView) view).initiated = false;
                    }
                    // Only INVISIBLE changes; a GONE view stays hidden.
                    if (view.getVisibility() == View.INVISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }
                    // onDone runs before invalidate, so changes it makes are drawn in the next
                    // pass.
                    if (onDone != null) {
                        onDone.run();
                    }
                    view.invalidate();
                }
            }
        };
        loading = true;
        if (showProgress) {
            progressDialog = new ProgressDialog(view.getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(view.getResources().getString(messageResId));
            try {
                // Shown right away with cancelable false, so the user cannot close it while task
                // runs; an exception here is printed and task still runs.
                showLoadingIfAlive(view.getContext(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public static void runWithOptionalProgress(View view, Runnable task, Runnable onDone, boolean showProgress) {
        runWithProgressAndOptions(view, task, onDone, StringIds.loadingText, showProgress);
    }

    /**
     * Like runWithOptionalProgress with showProgress false, but onPostExecute still dismisses any
     * static dialog left showing by another call and does not invalidate the view.
     */
    public static void runWithoutProgress(View view, Runnable task, Runnable onDone) {
        AsyncTask asyncTask = new AsyncTask<Void, Void, Void>() {
            private boolean failed = false;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    task.run();
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    this.failed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                AsyncRunner.loading = false;
                if (AsyncRunner.getProgressDialog() != null && AsyncRunner.getProgressDialog().isShowing()) {
                    AsyncRunner.getProgressDialog().dismiss();
                }
                if (AsyncRunner.getAlertDialog() != null && AsyncRunner.getAlertDialog().isShowing()) {
                    AsyncRunner.getAlertDialog().dismiss();
                }
                if (this.failed) {
                    ToastHelper.showResourceDurationSafely(view.getContext(), StringIds.errorText, Toast.LENGTH_LONG);
                    return;
                }
                if (view instanceof GeneralView) {
                    ((GeneralView) view).initiated = false;
                }
                if (view.getVisibility() == View.INVISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                if (onDone != null) {
                    onDone.run();
                }
            }
        };
        loading = true;
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Kept by the caller of runInBackground: runs task off the main thread and, on success, runs
     * onSuccess, resets GeneralView.initiated and invalidates the view.
     */
    public static class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * True from construction until onPostExecute or onCancelled; volatile so other threads can
         * poll it.
         */
        public volatile boolean running;
        private final Runnable onSuccess;
        private final Runnable task;
        /**
         * Weakly held so the task does not keep the view alive; if it is gone, the error toast is
         * skipped.
         */
        private final WeakReference<View> viewRef;
        private boolean failed;

        public ImageLoadTask(WeakReference<View> viewRef, Runnable task, Runnable onSuccess) {
            this.viewRef = viewRef;
            this.task = task;
            this.onSuccess = onSuccess;
            this.running = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                task.run();
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            running = true;
            failed = false;
        }

        @Override
        protected void onPostExecute(Void result) {
            running = false;
            if (failed) {
                View view = viewRef.get();
                if (view != null) {
                    ToastHelper.showResourceDurationSafely(view.getContext(), StringIds.errorText, Toast.LENGTH_LONG);
                }
                return;
            }
            // Exceptions from onSuccess or the view calls are printed, not propagated.
            try {
                if (onSuccess != null) {
                    onSuccess.run();
                }
                if (viewRef.get() instanceof GeneralView) {
                    ((GeneralView) viewRef.get()).initiated = false;
                }
                viewRef.get().invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * After cancel(), AsyncTask calls this instead of onPostExecute, so running is cleared
         * here and onSuccess never runs.
         */
        @Override
        protected void onCancelled() {
            running = false;
        }
    }

    /**
     * Instance method; unlike the static methods it leaves loading and the dialogs alone, and
     * returns the task so the caller can read running or cancel it.
     */
    public AsyncRunner.ImageLoadTask runInBackground(View view, Runnable task, Runnable onDone) {
        final AsyncRunner.ImageLoadTask imageLoadTask = new AsyncRunner.ImageLoadTask(new WeakReference<>(view), task, onDone);
        imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return imageLoadTask;
    }
}
