/*
 * Decides whether interstitial ads may be requested, then builds and starts loading them through
 * the Google Mobile Ads SDK. Requests register a fixed set of test devices when
 * AppSettings.testDevice is set. LoadNewInterstitial builds its request with
 * InterstitialNewRequest, attaches the caller's listener and returns the loading ad. When ads are
 * switched off it instead calls that listener's onAdClosed at once and returns null, so callers
 * continue the same way in both cases. LogAdListener only logs each ad event under
 * AppData.CommonTAG.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;

public class AdManager {

    /**
     * True when there is a data connection and volobo2 is false, or whenever testDevice is set.
     * testDevice overrides both other conditions, so a device that is offline with testDevice true
     * still gets true.
     */
    public static boolean check_ads(Activity activity) {
        boolean shouldLoadAd= (InternetConnectionChecker.checkDataConnection(activity) && !AppSettings.volobo2) || AppSettings.testDevice;
        return shouldLoadAd;
    }

    public static AdRequest InterstitialNewRequest() {
        AdRequest.Builder builder = null;
        // use test device(s) here
        if(AppSettings.testDevice){
            builder = new AdRequest.Builder()
                    .addTestDevice("E4928430B7C150E9578AA8FD89A8D744")
                    .addTestDevice("923310DAF602F4AEF80EA061DFE51953")
                    .addTestDevice("CA6A4EE5DA414163B7EBEB2EBE98D3D2")
                    .addTestDevice("2A0ED5C5B238C429F816A8AA5946B30B")
            ;
            return builder.build();
        }
        // for real devices
        return new AdRequest.Builder().build();
    }

    public static InterstitialAd LoadNewInterstitial(Activity activity, String ad_unit_id, AdListener ad_listener){
        // With volobo2 set on a non-test device, no ad is created. onAdClosed fires synchronously
        // so the caller proceeds as if an ad had been shown and dismissed. The null result must be
        // handled before any show call.
        if(AppSettings.volobo2 && !AppSettings.testDevice) {
            ad_listener.onAdClosed();
            return null;
        }
        InterstitialAd mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(ad_unit_id);
        AdRequest interstitial_new_request = AdManager.InterstitialNewRequest();
        if(interstitial_new_request == null){
            ad_listener.onAdClosed();
            return null;
        }
        mInterstitialAd.loadAd(interstitial_new_request);
        mInterstitialAd.setAdListener(ad_listener);
        return mInterstitialAd;
    }

    public static class LogAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            AppData.AlrenoLog(AppData.CommonTAG, "Inter onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            AppData.AlrenoLog(AppData.CommonTAG, "Inter onAdFailedToLoad, error code = "+errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            AppData.AlrenoLog(AppData.CommonTAG, "Inter onAdLeftApplication");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            AppData.AlrenoLog(AppData.CommonTAG, "Inter onAdOpened");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            AppData.AlrenoLog(AppData.CommonTAG, "Inter onAdLoaded");
        }
    }
}
