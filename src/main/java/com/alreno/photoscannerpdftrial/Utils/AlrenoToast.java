/*
 * Shows on-screen toast messages through static helpers that share one currentToast reference.
 * Each show helper cancels the toast still held there before creating and showing a new one, so a
 * fresh message replaces the previous one instead of queuing behind it. Overloads taking an
 * Activity hand that work to the UI thread with runOnUiThread, so they can be called from
 * background threads. Overloads taking a plain Context run on the calling thread, and several of
 * them catch and print any exception. Gravity variants also reposition the toast, and some
 * variants log each display through AppData.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.R;

public class AlrenoToast extends Toast {
    /**
     * Construct an empty Toast object.  You must call {@link #setView} before you
     * can call {@link #show}.
     *
     * @param context The context to use.  Usually your {@link Application}
     *                or {@link Activity} object.
     */
    public AlrenoToast(Context context) {
        super(context);
    }


    /**
     * Holds the most recently shown toast for every helper below. It is replaced but never
     * cleared, so it may still point to a toast that has already been hidden or has timed out.
     */
    private static Toast currentToast;
    /**
     * Cancels the held toast if there is one. The reference stays set, so a later call or a new
     * toast simply cancels it again.
     */
    public static void hideCurrentToast(){
        if(currentToast != null)
            currentToast.cancel();
    }

    /**
     * Shows the app's generic error string. Unlike the overload below, it has no try/catch, so a
     * failure from makeText or show reaches the caller.
     */
    public static void showErrorToast(Context context){
        if (currentToast != null)
            currentToast.cancel();
        currentToast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
        currentToast.show();
    }
    /**
     * Any exception, such as an unknown resource id, is printed and swallowed. In that case
     * currentToast keeps pointing at the previous, now cancelled, toast.
     */
    public static void showErrorToast(Context context, int string_id){
        try {
            if (currentToast != null)
                currentToast.cancel();
            currentToast = Toast.makeText(context, string_id, Toast.LENGTH_SHORT);
            currentToast.show();
        }
        catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * duration_flag goes straight to makeText, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void showNewToast(Context context, int string_id, int duration_flag){
        try {
            if (currentToast != null)
                currentToast.cancel();
            currentToast = Toast.makeText(context, string_id, duration_flag);
            currentToast.show();
        }
        catch (Exception e){ e.printStackTrace(); }
    }
    public static void showNewToast(Context context, int string_id){
        try {
            if (currentToast != null)
                currentToast.cancel();
            currentToast = Toast.makeText(context, string_id, Toast.LENGTH_SHORT);
            currentToast.show();
        }
        catch (Exception e){ e.printStackTrace(); }
    }
    public static void showNewToast(Context context, CharSequence string, int duration_flag){
        try {
            if (currentToast != null)
                currentToast.cancel();
            currentToast = Toast.makeText(context, string, duration_flag);
            currentToast.show();
        }
        catch (Exception e){ e.printStackTrace(); }
    }
    public static void showNewToast(Context context, CharSequence string){
        try {
            if (currentToast != null)
                currentToast.cancel();
            currentToast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
            currentToast.show();
        }
        catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * When the argument's static type is Activity, Java picks this overload over the Context one
     * with the same other parameters, so the toast is built on the UI thread. Called from another
     * thread, this method returns before the toast appears.
     */
    public static void showNewToast(final Activity context, final CharSequence string){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(currentToast != null)
                    currentToast.cancel();
                currentToast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
                currentToast.show();
                // Logs a fixed message under the shared CommonTAG each time this variant shows a
                // toast.
                AppData.AlrenoLog(AppData.CommonTAG,"show new toast");
            }
        });
    }
    public static void showNewToast(final Activity context, final int string_id){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(currentToast != null)
                    currentToast.cancel();
                // Resolves the resource to text with getString before calling makeText. An unknown
                // id throws here, inside the UI-thread runnable, where nothing catches it.
                currentToast = Toast.makeText(context, context.getString(string_id), Toast.LENGTH_SHORT);
                currentToast.show();
            }
        });
    }
    public static void showNewToast(final Activity context, final CharSequence string, final int timelength){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(currentToast != null)
                    currentToast.cancel();
                currentToast = Toast.makeText(context, string, timelength);
                currentToast.show();
            }
        });
    }
    public static void showNewToast(final Activity context, final int message_id, final int timelength){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(currentToast != null)
                    currentToast.cancel();
                currentToast = Toast.makeText(context, message_id, timelength);
                currentToast.show();
            }
        });
    }
    /**
     * Behaves the same as the showNewToast overload that takes an Activity, a resource id and a
     * duration. Only the name differs.
     */
    public static void showNewToastUI(final Activity context, final int string_id, final int duration_flag){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(currentToast != null)
                    currentToast.cancel();
                currentToast = Toast.makeText(context, string_id, duration_flag);
                currentToast.show();
            }
        });
    }

    public static void showNewToastUI(final Activity context, final CharSequence string, final int duration_flag){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(currentToast != null)
                    currentToast.cancel();
                currentToast = Toast.makeText(context, string, duration_flag);
                currentToast.show();
            }
        });
    }


    /**
     * Works like showNewToast(Activity, CharSequence) but places the toast at the given Gravity
     * value with zero x and y offsets.
     */
    public static void showNewToastWithGravity(final Activity context, final CharSequence string, final int gravity){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(currentToast != null)
                    currentToast.cancel();
                currentToast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
                currentToast.setGravity(gravity,0,0);
                currentToast.show();
                AppData.AlrenoLog(AppData.CommonTAG,"show new toast");
            }
        });
    }
    /**
     * Argument order is length, then gravity. Both are ints, so swapping them still compiles but
     * changes the result.
     */
    public static void showNewToastWithGravity(final Activity context, final CharSequence string, final int length, final int gravity){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(currentToast != null)
                    currentToast.cancel();
                currentToast = Toast.makeText(context, string, length);
                currentToast.setGravity(gravity,0,0);
                currentToast.show();
                AppData.AlrenoLog(AppData.CommonTAG,"show new toast");
            }
        });
    }
    public static void showNewToastWithGravity(final Activity context, final int string_id, final int length, final int gravity){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(currentToast != null)
                    currentToast.cancel();
                currentToast = Toast.makeText(context, string_id, length);
                currentToast.setGravity(gravity,0,0);
                currentToast.show();
                AppData.AlrenoLog(AppData.CommonTAG,"show new toast");
            }
        });
    }

    /**
     * This Context overload has no runOnUiThread and no try/catch, so it must be called from a
     * thread that can show toasts, normally the main thread.
     */
    public static void showNewToastWithGravity(final Context context, final int string_id, final int duration_flag, final int gravity){
        if(currentToast != null)
            currentToast.cancel();
        currentToast = Toast.makeText(context, string_id, duration_flag);
        currentToast.setGravity(gravity,0,0);
        currentToast.show();
        AppData.AlrenoLog(AppData.CommonTAG,"show new toast");
    }

    /**
     * xOffset and yOffset are passed through to setGravity, whereas the other gravity variants use
     * zero offsets.
     */
    public static void showNewToastWithGravity(final Activity context, final CharSequence string, final int gravity, final int xOffset, final int yOffset){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(currentToast != null)
                    currentToast.cancel();
                currentToast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
                currentToast.setGravity(gravity,xOffset,yOffset);
                currentToast.show();
                AppData.AlrenoLog(AppData.CommonTAG,"show new toast");
            }
        });
    }
}
