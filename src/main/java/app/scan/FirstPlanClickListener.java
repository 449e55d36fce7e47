/*
 * Holds the views, drawables, offer and activity of the plan dialog, and on each click hands them,
 * together with the clicked view, to PlanDialogs.bindPlanViews. showSubscriptionDialog attaches it
 * to the monthly container with offerInfo1m. It passes the inactive icon and container drawables
 * as the first ones and the active ones as the second.
 */
package app.scan;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.OfferInfo;

public final class FirstPlanClickListener implements View.OnClickListener {
        public final View firstContainer;
        public final View secondContainer;
        public final View thirdContainer;
        public final ImageView firstIcon;
        public final ImageView secondIcon;
        public final ImageView thirdIcon;
        public final Drawable firstIconDrawable;
        public final Drawable secondIconDrawable;
        public final Drawable firstContainerDrawable;
        public final Drawable secondContainerDrawable;
        /**
         * planInfo may be null when the matching offer was not resolved; bindPlanViews then stores
         * null as the current selection.
         */
        public final OfferInfo planInfo;
        public final Activity hostActivity;
        public final TextView titleText;
        public final TextView priceText;

        /**
         * Only two icon drawables and two container drawables are taken, so the third tile is
         * later drawn with the first pair; argument order must match bindPlanViews, because
         * swapping two Drawable arguments still compiles.
         */
        public FirstPlanClickListener(ImageView firstIcon, Drawable firstIconDrawable, ImageView secondIcon,
                               Drawable secondIconDrawable, ImageView thirdIcon, View firstContainer,
                               Drawable firstContainerDrawable, View secondContainer, Drawable secondContainerDrawable,
                               View thirdContainer, OfferInfo planInfo, Activity hostActivity, TextView titleText,
                               TextView priceText) {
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
            this.planInfo = planInfo;
            this.hostActivity = hostActivity;
            this.titleText = titleText;
            this.priceText = priceText;
        }

        @Override
        public final void onClick(View clickedView) {
            // All fields are forwarded unchanged every time, so repeated clicks reapply the same
            // selection.
            PlanDialogs.bindPlanViews(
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
                    planInfo,
                    hostActivity,
                    titleText,
                    priceText,
                    clickedView
            );
        }
    }
