/*
 * Captures the views, drawables, offer and activity of the plan dialog, and on every click passes
 * them, plus the clicked view, to PlanDialogs.bindPlanViewsAlt. showSubscriptionDialog attaches it
 * to the three-month container with offerInfo3m. It gives the inactive icon as firstIconDrawable
 * and the active icon as secondIconDrawable.
 */
package app.scan;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.OfferInfo;

public final class SecondPlanClickListener implements View.OnClickListener {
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
         * Unlike FirstPlanClickListener it also carries a third container drawable, so each of the
         * three containers gets its own background.
         */
        public final Drawable thirdContainerDrawable;
        public final OfferInfo planInfo;
        public final Activity hostActivity;
        public final TextView titleText;
        public final TextView priceText;

        /**
         * thirdIcon comes before secondIconDrawable here, unlike FirstPlanClickListener; the
         * compiler catches a swap between an ImageView and a Drawable but not between two Drawable
         * arguments, so callers must follow this order exactly.
         */
        public SecondPlanClickListener(ImageView firstIcon, Drawable firstIconDrawable, ImageView secondIcon,
                                ImageView thirdIcon, Drawable secondIconDrawable, View firstContainer,
                                Drawable firstContainerDrawable, View secondContainer, Drawable secondContainerDrawable,
                                View thirdContainer, Drawable thirdContainerDrawable, OfferInfo planInfo,
                                Activity hostActivity, TextView titleText, TextView priceText) {
            this.firstIcon = firstIcon;
            this.firstIconDrawable = firstIconDrawable;
            this.secondIcon = secondIcon;
            this.thirdIcon = thirdIcon;
            this.secondIconDrawable = secondIconDrawable;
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
            // bindPlanViewsAlt draws firstIconDrawable on the first and second icons and
            // secondIconDrawable on the third, so with the arguments from showSubscriptionDialog
            // only the three-month icon looks active.
            PlanDialogs.bindPlanViewsAlt(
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
                    planInfo,
                    hostActivity,
                    titleText,
                    priceText,
                    clickedView
            );
        }
    }
