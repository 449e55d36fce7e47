/*
 * A base activity that preloads one interstitial ad until the ad has been shown once, which is
 * tracked by a boolean preference. The ad and its listener are static, so every subclass shares a
 * single pending ad. When the ad closes or fails to load, the listener runs any pending action and
 * callback, then drops both statics so the next onCreate starts fresh. Once the ad has opened,
 * later onCreate calls stop requesting ads.
 */
package com.alreno.photoscannerpdftrial;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;
import com.alreno.photoscannerpdftrial.Utils.AdHelper;

public class InterstitialActivity extends ToolbarActivity {

    private static InterstitialAd interstitialAd = null;


    public interface InterFinishedCallback {
        void onInterFinished();
    }

    private static InterstitialAdListener adListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must match the key written in onAdOpened, or the shown state is never seen.
        String interAlreadyWasShowedKey = "interstitial already was showed";
        boolean interstitial_already_was_showed = MainScreen.getBooleanPref(interAlreadyWasShowedKey, false);

        if( ! interstitial_already_was_showed ) {
            if(null == adListener)
                adListener = new InterstitialAdListener();
            if (null == interstitialAd) {
                interstitialAd = AdHelper.createInterstitial(getApplicationContext(), getString(R.string.admob_publisher_second_inter_id), adListener);
            }
            else if (!interstitialAd.isLoaded()) {
                interstitialAd.loadAd(AdHelper.createAdRequest());
                interstitialAd.setAdListener(adListener);
            }
        }
        else{
            interstitialAd = null;
            adListener = null;
        }
    }

    /**
     * after_runnable and after_callback hold work to run once the ad is gone. Each runs at most
     * once because it is nulled right after running, and the runnable always runs before the
     * callback.
     */
    private static class InterstitialAdListener extends AdHelper.AdListenerAdapter {

        Runnable after_runnable;
        InterFinishedCallback after_callback;

        @Override public void onAdClosed(){
            super.onAdClosed();
            boolean runnable_is_null = after_runnable == null;

            Log.e("TEST", "after_runnable is null :" + runnable_is_null);
            if( ! runnable_is_null ) {
                Log.e("TEST", "before after_runnable.run()");
                after_runnable.run();
                after_runnable = null;
            }

            boolean callback_is_null = after_callback == null;
            Log.e("TEST", "after_callback is null :" + callback_is_null);
            if( ! callback_is_null ) {
                Log.e("TEST", "before after_callback.OnInterFinished()");
                after_callback.onInterFinished();
                after_callback = null;
            }

            interstitialAd = null;
            adListener = null;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            // A failed load still runs the pending work, so code waiting on the ad continues.
            if( after_runnable != null ) {
                after_runnable.run();
                after_runnable = null;
            }
            if( after_callback != null ) {
                after_callback.onInterFinished();
                after_callback = null;
            }

            interstitialAd = null;
            adListener = null;

        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Log.e("TEST", "onAdOpened, runnable = null : " + (after_runnable == null));
            Log.e("TEST", "onAdOpened, callback = null : " + (after_callback == null));

            String interAlreadyWasShowedKey = "interstitial already was showed";
            // Recorded when the ad opens rather than when it closes, so an opened ad counts as
            // shown even if it never reports closing.
            MainScreen.putBooleanPref(interAlreadyWasShowedKey, true);
        }
    }
}
