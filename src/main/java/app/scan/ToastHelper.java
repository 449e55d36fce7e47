/*
 * Shows short messages either as toasts or as a temporary overlay view. All toast methods share
 * the static currentToast: each cancels the previous toast before making and showing a new one, so
 * a new message replaces the old one instead of queueing behind it. The *OnUiThread variants post
 * the private helpers through runOnUiThread for callers on other threads. The *Safely variants
 * catch and print any exception from making or showing the toast. showTimedOverlay instead adds an
 * inflated view to the activity's content and removes it through hideOverlayView one second later.
 */
package app.scan;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;

public class ToastHelper extends Toast {

    /**
     * Holds the last toast shown by any method here, and every show method cancels it first; it is
     * read and written without locking.
     */
    private static Toast currentToast;

    private static void hideOverlayView(Activity activity, TextView textView, ViewGroup contentsLayout, View mainLayout) {
        // The delayed callback can fire after the activity is gone; this check skips touching the
        // views of a finishing or destroyed activity.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            textView.setVisibility(View.GONE);
            contentsLayout.removeView(mainLayout);
        }
    }

    private static void showToast(Activity activity, CharSequence message) {
        if (currentToast != null) currentToast.cancel();
        currentToast = makeText(activity, message, Toast.LENGTH_LONG);
        currentToast.show();
    }

    private static void showResourceToast(Activity activity, int resourceId) {
        if (currentToast != null) currentToast.cancel();
        // The string is resolved through the activity here, whereas showResourceToastWithDuration
        // passes the id for makeText to resolve.
        currentToast = makeText(activity, activity.getString(resourceId), Toast.LENGTH_LONG);
        currentToast.show();
    }

    private static void showToastWithDuration(Activity activity, CharSequence message, int duration) {
        if (currentToast != null) currentToast.cancel();
        currentToast = makeText(activity, message, duration);
        currentToast.show();
    }

    private static void showResourceToastWithDuration(Activity activity, int resourceId, int duration) {
        if (currentToast != null) currentToast.cancel();
        currentToast = makeText(activity, resourceId, duration);
        currentToast.show();
    }

    public static void showDefaultToast(Context context) {
        if (currentToast != null) currentToast.cancel();
        currentToast = makeText(context, StringIds.defaultMessage, Toast.LENGTH_LONG);
        currentToast.show();
    }

    public static void showTimedOverlay(Activity activity, String message) {
        ViewGroup contentsLayout = activity.findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating with a null parent means the layout root's own layout params are not applied;
        // addView then gives it the content view's default params.
        View mainLayout = inflater.inflate(LayoutIds.overlayMessage, null);
        TextView textView = mainLayout.findViewById(ViewIds.overlayMessageText);
        textView.setText(message);
        // Add the newly inflated layout to the activity's content view
        contentsLayout.addView(mainLayout);
        // Hide the layout again after 1 second
        Handler handler = new Handler();
        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one, normally the main thread, where the views are also changed.
        handler.postDelayed(() -> hideOverlayView(activity, textView, contentsLayout, mainLayout), 1000L);
    }

    protected ToastHelper() {
        // Passes a null context to Toast; the static helpers never construct instances and build
        // every toast through makeText instead.
        super(null);
    }

    public static void showTextMessage(Context context, String message) {
        if (currentToast != null) currentToast.cancel();
        currentToast = makeText(context, message, Toast.LENGTH_LONG);
        currentToast.show();
    }

    public static void showResourceOnUiThread(Activity activity, int resourceId) {
        // Runs on the main thread, where the toast calls and the shared currentToast are handled.
        activity.runOnUiThread(() -> showResourceToast(activity, resourceId));
    }

    public static void showResourceDurationOnUiThread(Activity activity, int resourceId, int duration) {
        activity.runOnUiThread(() -> showResourceToastWithDuration(activity, resourceId, duration));
    }

    public static void showTextOnUiThread(Activity activity, CharSequence message) {
        activity.runOnUiThread(() -> showToast(activity, message));
    }

    public static void showTextDurationOnUiThread(Activity activity, CharSequence message, int duration) {
        activity.runOnUiThread(() -> showToastWithDuration(activity, message, duration));
    }

    public static void showTextWithGravity(Context context,
                                            CharSequence text, int duration, int gravity) {
        if (currentToast != null) currentToast.cancel();
        currentToast = makeText(context, text, duration);
        // The offsets are fixed at 0 here; showTextAtPosition takes them as arguments.
        currentToast.setGravity(gravity, 0, 0);
        currentToast.show();
    }

    public static void showTextAtPosition(Context context, CharSequence text,
                                           int duration, int gravity, int xOffset, int yOffset) {
        if (currentToast != null) currentToast.cancel();
        currentToast = makeText(context, text, duration);
        currentToast.setGravity(gravity, xOffset, yOffset);
        currentToast.show();
    }

    public static void showResourceSafely(Context context, int resourceId) {
        // Any exception from makeText or show, such as a missing resource id, is printed and
        // dropped, so the caller continues.
        try {
            if (currentToast != null) currentToast.cancel();
            currentToast = makeText(context, resourceId, Toast.LENGTH_LONG);
            currentToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showResourceDurationSafely(Context context, int resourceId, int duration) {
        try {
            if (currentToast != null) currentToast.cancel();
            currentToast = makeText(context, resourceId, duration);
            currentToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showTextSafely(Context context, CharSequence message) {
        try {
            if (currentToast != null) currentToast.cancel();
            currentToast = makeText(context, message, Toast.LENGTH_LONG);
            currentToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showTextDurationSafely(Context context, CharSequence message, int duration) {
        try {
            if (currentToast != null) currentToast.cancel();
            currentToast = makeText(context, message, duration);
            currentToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
