/*
 * Builds and shows AlertDialogs themed with AlertDialogRenameStyle, each with a transparent window
 * background. The last dialog created is kept in one static field so closeCurrentDialog can
 * dismiss it from anywhere. Every show method overwrites that field and leaves the dialog it held
 * as it was, so only the most recently shown dialog can be closed this way. The overloads differ
 * only in what they set: a fixed connection prompt, a title and message with Cancel, a message
 * with OK, or caller-supplied text, buttons and listeners.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.alreno.photoscannerpdftrial.R;

public class AlrenoAlertDialog {

    /**
     * Shared by all methods and all callers. It still points at a dialog after that dialog is
     * dismissed, which is why closeCurrentDialog checks isShowing before dismissing.
     */
    private static AlertDialog thisDialog;


    /**
     * Does nothing if no dialog has been shown yet or the latest one is already closed. Earlier
     * dialogs that were replaced in thisDialog are not reached.
     */
    public static void closeCurrentDialog(){
        if(thisDialog != null && thisDialog.isShowing())
            thisDialog.dismiss();
    }

    public static void showConnectDialog(final Context context){

        thisDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogRenameStyle))
                .setTitle(R.string.pleaseConnectToInternet)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();
        // create() has already built the window, so its background can be cleared here before
        // show(). The transparent drawable removes the window's own background behind the themed
        // content.
        thisDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        thisDialog.show();
    }


    public static void showNewDialog(final Activity activity, final int titleId, final int messageId){
        thisDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogRenameStyle))
                .setTitle(titleId)
                .setMessage(messageId)
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ничего не делаем
                    }
                })
                .create();
        thisDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        thisDialog.show();
    }

    public static void showNewDialogPositive(final Activity activity, final int messageId){
        thisDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogRenameStyle))
                .setMessage(messageId)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        thisDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        thisDialog.show();
    }

    /**
     * Title and message are passed as strings. A null click listener makes its button simply close
     * the dialog. The dismiss listener fires however the dialog closes, including through
     * closeCurrentDialog.
     */
    public static void showNewDialog(final Activity activity, final String title, final String message,
                                     int positiveButtonMessageId, int negativeButtonMessageId,
                                     DialogInterface.OnClickListener positiveButtonClickListener,
                                     DialogInterface.OnClickListener negativeButtonClickListener,
                                     DialogInterface.OnDismissListener onDismissListener){
        thisDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogRenameStyle))
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButtonMessageId, negativeButtonClickListener)
                .setPositiveButton(positiveButtonMessageId, positiveButtonClickListener)
                .setOnDismissListener(onDismissListener)
                .create();
        thisDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        thisDialog.show();
    }

    /**
     * Same as the string overload, but takes resource ids for title and message.
     */
    public static void showNewDialog(final Activity activity, final int title, final int message,
                                     int positiveButtonMessageId, int negativeButtonMessageId,
                                     DialogInterface.OnClickListener positiveButtonClickListener,
                                     DialogInterface.OnClickListener negativeButtonClickListener,
                                     DialogInterface.OnDismissListener onDismissListener){
        thisDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogRenameStyle))
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButtonMessageId, negativeButtonClickListener)
                .setPositiveButton(positiveButtonMessageId, positiveButtonClickListener)
                .setOnDismissListener(onDismissListener)
                .create();
        thisDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        thisDialog.show();
    }
}
