/*
 * Holds the views, drawables, offer and activity of the plan dialog, and on each click hands them,
 * together with the clicked view, to PlanDialogs.bindPlanViewsWithPrice. showSubscriptionDialog
 * attaches it to the year container with offerInfo1y, passing the active icon and container
 * drawables first.
 */
package app.scan;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.OfferInfo;

/**
 * Every field is public and final and is set once in the constructor, so each click rebinds the
 * plan views with the same references; the highlight and price logic live wholly in
 * PlanDialogs.bindPlanViewsWithPrice.
 */
public final class ThirdPlanClickListener implements View.OnClickListener {
        public final View firstContainer;
        public final View secondContainer;
        public final View thirdContainer;
        public final ImageView firstIcon;
        public final ImageView secondIcon;
        public final ImageView thirdIcon;
        /**
         * Only the first two icons have a drawable here; the third icon is passed on without one,
         * while all three containers have one.
         */
        public final Drawable firstIconDrawable;
        public final Drawable secondIconDrawable;
        public final Drawable firstContainerDrawable;
        public final Drawable secondContainerDrawable;
        public final Drawable thirdContainerDrawable;
        /**
         * The offer whose details go with this plan and are handed to the binder on each click.
         */
        public final OfferInfo planInfo;
        public final Activity hostActivity;
        public final TextView titleText;
        public final TextView priceText;

        /**
         * Parameter order differs from field order: icons interleaved with their drawables, then
         * each container followed by its drawable, then offer, activity, title and price. Many
         * arguments share the types View and Drawable, so a swapped pair still compiles and only
         * shows up as the wrong row highlighted.
         */
        public ThirdPlanClickListener(ImageView firstIcon, Drawable firstIconDrawable, ImageView secondIcon,
                               Drawable secondIconDrawable, ImageView thirdIcon, View firstContainer,
                               Drawable firstContainerDrawable, View secondContainer, Drawable secondContainerDrawable,
                               View thirdContainer, Drawable thirdContainerDrawable, OfferInfo planInfo,
                               Activity hostActivity, TextView titleText, TextView priceText) {
            this.firstIcon = firstIcon;
            this.firstIconDrawable = firstIconDrawable;
            this.secondIcon = secondIcon;
            this.secondIconDrawable = secondIconDrawable;
            this.thirdIcon = thirdIcon;
            this.firstContainer = firstContainer;
            this.firstContainerDrawable = firstContainerDrawable;
            this.secondContainer = secondContainer;
            this.secondContainerDrawable = secondContainerDrawable;
            this.thirdContainer = thirdContainer;
            this.thirdContainerDrawable = thirdContainerDrawable;
            this.planInfo = planInfo;
            this.hostActivity = hostActivity;
            this.titleText = titleText;
            this.priceText = priceText;
        }

        @Override
        public final void onClick(View clickedView) {
            // The fifteen stored values go out in constructor order with the clicked view appended
            // last, so the binder receives the view that was tapped along with all three rows.
            PlanDialogs.bindPlanViewsWithPrice(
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
                    planInfo,
                    hostActivity,
                    titleText,
                    priceText,
                    clickedView
            );
        }
}
