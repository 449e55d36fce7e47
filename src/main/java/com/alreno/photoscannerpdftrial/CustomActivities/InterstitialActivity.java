/*
 * Activity base that preloads one interstitial ad per app process until the ad has been opened
 * once. The ad and its listener live in static fields, so every subclass instance shares them.
 * onCreate creates or reloads the ad, and the listener drops both references after the ad closes
 * or fails to load, which lets the next onCreate start over. Opening the ad writes a persistent
 * flag that stops all later loading.
 */
package com.alreno.photoscannerpdftrial.CustomActivities;

import android.os.Bundle;

import com.google.android.gms.ads.InterstitialAd;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.Utils.AdsUtils;

public class InterstitialActivity extends ToolbarActivity {
    public interface InterstitialCallback{
        void onFinished();
    }
    //================================================================== interstitial methods

    private static InterstitialAd interstitialAd;
    private static InterstitialAdListener adListener;
    /**
     * On close or load failure, afterRunnable runs before afterCallback, and each is nulled after
     * running so it fires at most once.
     */
    private static class InterstitialAdListener extends AdsUtils.AdEventListener{
        InterstitialCallback afterCallback;
        Runnable afterRunnable;

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            AppData.logError(AppData.logTag,"after_runnable is null :"+(afterRunnable ==null));
            if(afterRunnable !=null) {
                AppData.logError(AppData.logTag,"before after_runnable.run()");
                afterRunnable.run();
                afterRunnable =null;
            }

            AppData.logError(AppData.logTag,"after_callback is null :"+(afterCallback ==null));
            if(afterCallback !=null) {
                AppData.logError(AppData.logTag,"before after_callback.OnInterFinished()");
                afterCallback.onFinished();
                afterCallback =null;
            }

            // Clearing the shared fields makes the next onCreate create a new ad instead of
            // reloading this one.
            interstitialAd = null;
            adListener = null;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if(afterRunnable !=null) {
                afterRunnable.run();
                afterRunnable =null;
            }
            if(afterCallback !=null) {
                afterCallback.onFinished();
                afterCallback =null;
            }

            interstitialAd = null;
            adListener = null;
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            AppData.logError(AppData.logTag, "onAdOpened, runnable = null : " + (afterRunnable == null));
            AppData.logError(AppData.logTag, "onAdOpened, callback = null : " + (afterCallback == null));

            // onCreate checks this persistent flag; once it is true, no interstitial is loaded
            // again.
            AppSettings.putBooleanSetting("interstitial already was showed", true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Once the ad has been opened, the shared references are dropped instead of loaded, so
        // later screens show no interstitial.
        if (!AppSettings.getBooleanSetting("interstitial already was showed", false)) {
            if(adListener==null){
                adListener = new InterstitialAdListener();
            }
            if(interstitialAd==null){
                interstitialAd = AdsUtils.createInterstitialAd(getApplicationContext(), getString(R.string.admob_publisher_second_inter_id), adListener);
            }else{
                // An ad that is already loaded is kept as it is; otherwise a new request is issued
                // and the listener is rebound.
                if (!interstitialAd.isLoaded()) {
                    interstitialAd.loadAd(AdsUtils.buildAdRequest());
                    interstitialAd.setAdListener(adListener);
                }
            }
        }else {
            interstitialAd = null;
            adListener = null;
        }
    }
}
