/*
 * Builds the app's alert dialogs and the subscription plan picker. showSubscriptionDialog inflates
 * the picker, resolves the 1m, 3m and 1y offers, preselects the monthly one and wires each plan
 * container to a click listener. Those listeners call the public bind methods, which forward to
 * private apply methods. The apply methods restyle the three tiles, store the tapped offer in the
 * static selectedPlan and rewrite the notice and button texts. The purchase button then reads
 * selectedPlan in confirmPlanSelection, while the other show methods build themed dialogs and keep
 * the latest one in currentDialog for dismissPlanDialog.
 */
package app.scan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.ResourcesCompat;

import app.ads.OfferInfo;
import app.ads.OfferResolver;

import billing.PurchaseFlow.PurchaseCallback;

import com.android.billingclient.api.ProductDetails;
import com.alreno.photoscannerpdftrial.DimenIds;
import com.alreno.photoscannerpdftrial.DrawableRes;
import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;

public class PlanDialogs {
    private static final String logTag = "||||" + PlanDialogs.class.getSimpleName();
    /**
     * Holds the dialog most recently created by showPlanDialog, showCustomDialog or
     * showMessageDialog; showSubscriptionDialog keeps its dialog in a local instead, so
     * dismissPlanDialog never closes that one.
     */
    private static AlertDialog currentDialog;

    private PlanDialogs() {
    }

    /**
     * Entry used by FirstPlanClickListener; it only forwards to applyPlanViews in the same
     * argument order, so behaviour changes belong in the private method.
     */
    public static void bindPlanViews(ImageView firstIcon, Drawable firstIconDrawable,
                                     ImageView secondIcon, Drawable secondIconDrawable,
                                     ImageView thirdIcon, View firstContainer,
                                     Drawable firstContainerDrawable, View secondContainer,
                                     Drawable secondContainerDrawable, View thirdContainer,
                                     OfferInfo offerInfo, Activity context, TextView secondSubTextView,
                                     TextView donateText, View v) {
        applyPlanViews(
                firstIcon,
                firstIconDrawable,
                secondIcon,
                secondIconDrawable,
                thirdIcon,
                firstContainer,
                firstContainerDrawable,
                secondContainer,
                secondContainerDrawable,
                thirdContainer,
                offerInfo,
                context,
                secondSubTextView,
                donateText,
                v
        );
    }

    /**
     * Forwards to applyPlanViewsWithPrice; this variant also takes a separate drawable for the
     * third container.
     */
    public static void bindPlanViewsWithPrice(ImageView firstIcon, Drawable firstIconDrawable,
                                              ImageView secondIcon, Drawable secondIconDrawable,
                                              ImageView thirdIcon, View firstContainer,
                                              Drawable firstContainerDrawable, View secondContainer,
                                              Drawable secondContainerDrawable, View thirdContainer,
                                              Drawable thirdContainerDrawable, OfferInfo offerInfo,
                                              Activity context, TextView secondSubTextView,
                                              TextView donateText, View v) {
        applyPlanViewsWithPrice(
                firstIcon,
                firstIconDrawable,
                secondIcon,
                secondIconDrawable,
                thirdIcon,
                firstContainer,
                firstContainerDrawable,
                secondContainer,
                secondContainerDrawable,
                thirdContainer,
                thirdContainerDrawable,
                offerInfo,
                context,
                secondSubTextView,
                donateText,
                v
        );
    }

    /**
     * Entry used by SecondPlanClickListener; thirdIcon comes before secondIconDrawable, an order
     * applyPlanViewsAlt repeats.
     */
    public static void bindPlanViewsAlt(ImageView firstIcon, Drawable firstIconDrawable,
                                        ImageView secondIcon, ImageView thirdIcon,
                                        Drawable secondIconDrawable, View firstContainer,
                                        Drawable firstContainerDrawable, View secondContainer,
                                        Drawable secondContainerDrawable, View thirdContainer,
                                        Drawable thirdContainerDrawable, OfferInfo offerInfo,
                                        Activity context, TextView secondSubTextView, TextView donateText,
                                        View v) {
        applyPlanViewsAlt(
                firstIcon,
                firstIconDrawable,
                secondIcon,
                thirdIcon,
                secondIconDrawable,
                firstContainer,
                firstContainerDrawable,
                secondContainer,
                secondContainerDrawable,
                thirdContainer,
                thirdContainerDrawable,
                offerInfo,
                context,
                secondSubTextView,
                donateText,
                v
        );
    }

    public static void dismissPlanDialog() {
        // Does nothing when no dialog has been stored yet or the stored one is already hidden, so
        // callers need not check first.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    /**
     * The offer currently picked in the subscription dialog, shared by every apply method and
     * confirmPlanSelection; being static, only one selection exists at a time, and null means
     * nothing is selected.
     */
    private static OfferInfo selectedPlan = null;


    private static void ignoreDialogClick(DialogInterface dialogInterface, int i) {

    }

    /**
     * Gives the first icon firstIconDrawable and both the second and third icons
     * secondIconDrawable, while each container gets its own drawable. Without a trial the notice
     * quotes the price per year, e.g. price P gives "* P / <perYear>. <planNoticeEnd>".
     */
    private static void applyPlanViewsWithPrice(ImageView firstIcon, Drawable firstIconDrawable,
                                                ImageView secondIcon, Drawable secondIconDrawable,
                                                ImageView thirdIcon, View firstContainer,
                                                Drawable firstContainerDrawable, View secondContainer,
                                                Drawable secondContainerDrawable, View thirdContainer,
                                                Drawable thirdContainerDrawable, OfferInfo offerInfo,
                                                Activity context, TextView alternativeText,
                                                TextView donateText, View v) {
        firstIcon.setImageDrawable(firstIconDrawable);
        secondIcon.setImageDrawable(secondIconDrawable);
        thirdIcon.setImageDrawable(secondIconDrawable);

        firstContainer.setBackground(firstContainerDrawable);
        secondContainer.setBackground(secondContainerDrawable);
        thirdContainer.setBackground(thirdContainerDrawable);

        // The selection is replaced even by null; the notice text then stays as it was, the button
        // switches to subscribeButton and confirmPlanSelection asks the user to pick a plan.
        selectedPlan = offerInfo;

        if (selectedPlan != null) {
            // With a trial the notice always quotes the price per month, e.g. price P gives "*
            // <trialNoticeStart> <trialNoticeMiddle> P / <perMonth>. <planNoticeEnd>", whatever
            // the plan length.
            alternativeText.setText(
                    selectedPlan.isTrialAvailable() ?
                            "* " + context.getString(StringIds.trialNoticeStart) + " " + context.getString(StringIds.trialNoticeMiddle) + " " +
                                    selectedPlan.getFormattedPrice() + " / " + context.getString(StringIds.perMonth) + ". " +
                                    context.getString(StringIds.planNoticeEnd) :
                            "* " + selectedPlan.getFormattedPrice() + " / " + context.getString(StringIds.perYear) + ". " +
                                    context.getString(StringIds.planNoticeEnd)
            );
        }
        // setText receives a string resource id here, so the button label follows the trial flag
        // of the current selection and falls back to subscribeButton when nothing is selected.
        donateText.setText(
                selectedPlan != null && selectedPlan.isTrialAvailable() ?
                        StringIds.trialButton : StringIds.subscribeButton
        );
    }

    /**
     * Receives only two icon and two container drawables: the first and third tiles both get the
     * first pair and the second tile the second pair, matching the month tile being the second
     * view in showSubscriptionDialog.
     */
    private static void applyPlanViews(ImageView firstIcon, Drawable firstIconDrawable, ImageView secondIcon,
                                       Drawable secondIconDrawable, ImageView thirdIcon, View firstContainer,
                                       Drawable firstContainerDrawable, View secondContainer,
                                       Drawable secondContainerDrawable, View thirdContainer,
                                       OfferInfo offerInfo, Activity context, TextView alternativeText,
                                       TextView donateText, View v) {
        firstIcon.setImageDrawable(firstIconDrawable);
        secondIcon.setImageDrawable(secondIconDrawable);
        thirdIcon.setImageDrawable(firstIconDrawable);

        firstContainer.setBackground(firstContainerDrawable);
        secondContainer.setBackground(secondContainerDrawable);
        thirdContainer.setBackground(firstContainerDrawable);

        selectedPlan = offerInfo;

        if (selectedPlan != null) {
            // Without a trial the notice quotes the monthly price, e.g. "* P / <perMonth>.
            // <planNoticeEnd>".
            alternativeText.setText(
                    selectedPlan.isTrialAvailable() ?
                            "* " + context.getString(StringIds.trialNoticeStart) + " " + context.getString(StringIds.trialNoticeMiddle) + " " + selectedPlan.getFormattedPrice() + " / " + context.getString(StringIds.perMonth) + ". " + context.getString(StringIds.planNoticeEnd) :
                            "* " + selectedPlan.getFormattedPrice() + " / " + context.getString(StringIds.perMonth) + ". " + context.getString(StringIds.planNoticeEnd)
            );
        }
        donateText.setText(
                selectedPlan != null && selectedPlan.isTrialAvailable() ?
                        StringIds.trialButton : StringIds.subscribeButton
        );
    }

    /**
     * Gives the first and second icons firstIconDrawable and the third icon secondIconDrawable,
     * with one container drawable per tile, so the third (three-month) tile is the one styled
     * differently.
     */
    private static void applyPlanViewsAlt(ImageView firstIcon, Drawable firstIconDrawable, ImageView secondIcon, ImageView thirdIcon,
                                          Drawable secondIconDrawable, View firstContainer, Drawable firstContainerDrawable,
                                          View secondContainer, Drawable secondContainerDrawable, View thirdContainer, Drawable thirdContainerDrawable,
                                          OfferInfo offerInfo, Activity context, TextView alternativeText, TextView donateText, View v) {
        firstIcon.setImageDrawable(firstIconDrawable);
        secondIcon.setImageDrawable(firstIconDrawable);
        thirdIcon.setImageDrawable(secondIconDrawable);

        firstContainer.setBackground(firstContainerDrawable);
        secondContainer.setBackground(secondContainerDrawable);
        thirdContainer.setBackground(thirdContainerDrawable);

        selectedPlan = offerInfo;

        if (selectedPlan != null) {
            // Without a trial the notice quotes the price per three months, so the period shown
            // depends on which apply method the tapped tile's listener reaches.
            alternativeText.setText(
                    selectedPlan.isTrialAvailable() ?
                            "* " + context.getString(StringIds.trialNoticeStart) + " " + context.getString(StringIds.trialNoticeMiddle) + " " +
                                    selectedPlan.getFormattedPrice() + " / " + context.getString(StringIds.perMonth) + ". " +
                                    context.getString(StringIds.planNoticeEnd) :
                            "* " + selectedPlan.getFormattedPrice() + " / " + context.getString(StringIds.perThreeMonths) + ". " +
                                    context.getString(StringIds.planNoticeEnd)
            );
        }
        donateText.setText(
                selectedPlan != null && selectedPlan.isTrialAvailable() ?
                        StringIds.trialButton : StringIds.subscribeButton
        );

    }

    /**
     * Reached from the purchase button. With a selection, it hands the offer's token to
     * purchaseCallback.onPrice, closes the dialog (running its dismiss listener) and clears
     * selectedPlan so a later picker starts empty. Without a selection, it only shows a toast and
     * leaves the dialog open.
     */
    private static void confirmPlanSelection(PurchaseCallback purchaseCallback, AlertDialog dialog, Activity context, View view) {
        if (selectedPlan != null) {
            purchaseCallback.onPrice(selectedPlan.getToken());
            dialog.dismiss();
            selectedPlan = null;
        } else {
            ToastHelper.showTextMessage(context, "Please select plan");
        }
    }

    /**
     * Close-button handler; it leaves selectedPlan alone, which the next showSubscriptionDialog
     * call resets.
     */
    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    public static void showPlanDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {
        // Assigning currentDialog replaces any earlier reference, so a dialog still showing from a
        // previous call can no longer be closed through dismissPlanDialog.
        currentDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, DimenIds.dialogTheme))
                .setTitle(StringIds.planDialogTitle)
                .setPositiveButton(StringIds.planDialogButton, (dialog, which) -> PlanDialogs.ignoreDialogClick(dialog, which))
                .setOnDismissListener(onDismissListener)
                .create();
        currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        currentDialog.show();
    }

    /**
     * A zero message, negative or positive id means that part is left out; the title id is always
     * applied and the dismiss listener always attached.
     */
    public static void showCustomDialog(
            Activity context,
            int title,
            int message,
            int positiveStringId,
            int negativeStringId,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnDismissListener dismissListener
    ) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, DimenIds.dialogTheme)
        );

        dialogBuilder.setTitle(title);
        if (message != 0)
            dialogBuilder.setMessage(message);

        if (negativeStringId != 0)
            dialogBuilder.setNegativeButton(negativeStringId, negativeListener);

        if (positiveStringId != 0) {
            dialogBuilder.setPositiveButton(positiveStringId, positiveListener);
        }

        dialogBuilder.setOnDismissListener(dismissListener);

        // Stored in currentDialog so dismissPlanDialog can close it later.
        currentDialog = dialogBuilder.create();
        currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        currentDialog.show();
    }

    public static void showMessageDialog(
            Activity context,
            String title,
            String message,
            int positiveStringId,
            int negativeStringId,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnDismissListener dismissListener
    ) {

        // Unlike showCustomDialog, every argument goes to the builder without any check for zero
        // ids or null listeners.
        currentDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(context, DimenIds.dialogTheme)
        )
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeStringId, negativeListener)
                .setPositiveButton(positiveStringId, positiveListener)
                .setOnDismissListener(dismissListener)
                .create();

        currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        currentDialog.show();
    }

    public static void showSubscriptionDialog(Activity context, ProductDetails product, PurchaseCallback purchaseCallback,
                                              DialogInterface.OnDismissListener onDismissListener) {
        // The layout must contain every ViewIds entry looked up below, since the findViewById
        // results are used without null checks.
        View view = LayoutInflater.from(context).inflate(LayoutIds.subscriptionDialog, null);
        AlertDialog dialog = new AlertDialog.Builder(context, DimenIds.subscriptionDialogTheme)
                .setView(view)
                .setCancelable(true)
                .create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(1152);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // This listener runs on every dismissal of the picker, including those from dismissDialog
        // and confirmPlanSelection.
        dialog.setOnDismissListener(onDismissListener);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(5894);

        final TextView alternativeText = view.findViewById(ViewIds.planNoticeText);

        view.findViewById(ViewIds.closeButton).setOnClickListener((v) -> PlanDialogs.dismissDialog(dialog, v));

        // Each period is looked up separately and may come back null; a null offer leaves its
        // price text as defined in the layout and makes tapping that tile clear the selection.
        OfferInfo offerInfo1m = OfferResolver.getOfferInfo(product, "1m");
        OfferInfo offerInfo3m = OfferResolver.getOfferInfo(product, "3m");
        OfferInfo offerInfo1y = OfferResolver.getOfferInfo(product, "1y");

        // Reset first so a selection left over from an earlier picker cannot be purchased from
        // this one.
        selectedPlan = null;

        // The monthly offer is the default choice; if it is missing nothing is preselected, even
        // when other periods exist.
        if (offerInfo1m != null) {
            selectedPlan = offerInfo1m;
            ((TextView) view.findViewById(ViewIds.monthPriceText)).setText(offerInfo1m.getFormattedPrice());
        }
        if (offerInfo3m != null) {
            ((TextView) view.findViewById(ViewIds.threeMonthPriceText)).setText(offerInfo3m.getFormattedPrice());
        }
        if (offerInfo1y != null) {
            ((TextView) view.findViewById(ViewIds.yearPriceText)).setText(offerInfo1y.getFormattedPrice());
        }

        // Tile order throughout is first = year, second = month, third = three months, matching
        // the first/second/third parameters of the listeners below.
        ImageView firstIcon = view.findViewById(ViewIds.yearIcon);
        ImageView secondIcon = view.findViewById(ViewIds.monthIcon);
        ImageView thirdIcon = view.findViewById(ViewIds.threeMonthIcon);

        Resources res = context.getResources();
        Drawable activeDrawable = ResourcesCompat.getDrawable(res, DrawableRes.planIconSelected, null);
        Drawable inactiveDrawable = ResourcesCompat.getDrawable(res, DrawableRes.planIconUnselected, null);
        Drawable activeContainer = ResourcesCompat.getDrawable(res, DrawableRes.planBackgroundSelected, null);
        Drawable inactiveContainer = ResourcesCompat.getDrawable(res, DrawableRes.planBackgroundUnselected, null);
        // A second unselected background, given to the month container when another tile is
        // chosen.
        Drawable inactiveContainer2 = ResourcesCompat.getDrawable(res, DrawableRes.planBackgroundUnselectedAlt, null);

        View firstContainer = view.findViewById(ViewIds.yearContainer);
        View secondContainer = view.findViewById(ViewIds.monthContainer);
        View thirdContainer = view.findViewById(ViewIds.threeMonthContainer);

        TextView donateText = view.findViewById(ViewIds.purchaseButton);

        // Only the month tile is switched to the active look here; the year and three-month tiles
        // keep the drawables from the layout until a tile is tapped.
        secondIcon.setImageDrawable(activeDrawable);
        secondContainer.setBackground(activeContainer);

        // Button label and notice are computed for the preselected monthly offer, using the
        // monthly wording in both the trial and the plain case.
        donateText.setText(
                selectedPlan != null && selectedPlan.isTrialAvailable() ?
                        StringIds.trialButton : StringIds.subscribeButton
        );

        if (selectedPlan != null) {
            alternativeText.setText(
                    selectedPlan.isTrialAvailable() ?
                            "* " + context.getString(StringIds.trialNoticeStart) + " " + context.getString(StringIds.trialNoticeMiddle) + " " +
                                    selectedPlan.getFormattedPrice() + " / " + context.getString(StringIds.perMonth) + ". " +
                                    context.getString(StringIds.planNoticeEnd) :
                            "* " + selectedPlan.getFormattedPrice() + " / " + context.getString(StringIds.perMonth) + ". " +
                                    context.getString(StringIds.planNoticeEnd)
            );
        }

        // Each container selects its plan (1y / 1m / 3m) when tapped
        firstContainer.setOnClickListener(new ThirdPlanClickListener(
                firstIcon, activeDrawable,
                secondIcon, inactiveDrawable,
                thirdIcon, firstContainer, activeContainer,
                secondContainer, inactiveContainer2,
                thirdContainer, inactiveContainer,
                offerInfo1y, context, alternativeText, donateText
        ));

        // Month tile: the inactive pair goes first and the active pair second, so applyPlanViews
        // styles the year and three-month tiles inactive and the month tile active.
        secondContainer.setOnClickListener(new FirstPlanClickListener(
                firstIcon, inactiveDrawable,
                secondIcon, activeDrawable,
                thirdIcon, firstContainer, inactiveContainer,
                secondContainer, activeContainer,
                thirdContainer, offerInfo1m, context, alternativeText, donateText
        ));

        // Three-month tile: its constructor order places thirdIcon before activeDrawable, and
        // inactiveContainer2 goes to the month container.
        thirdContainer.setOnClickListener(new SecondPlanClickListener(
                firstIcon, inactiveDrawable,
                secondIcon, thirdIcon, activeDrawable,
                firstContainer, inactiveContainer,
                secondContainer, inactiveContainer2,
                thirdContainer, activeContainer,
                offerInfo3m, context, alternativeText, donateText
        ));


        // The purchase button reads the static selectedPlan at click time, not the offer shown
        // when the dialog opened.
        donateText.setOnClickListener(view1 -> PlanDialogs.confirmPlanSelection(purchaseCallback, dialog, context, view1));
    }

}
