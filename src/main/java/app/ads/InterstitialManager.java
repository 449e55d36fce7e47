/*
 * Drives the startup sequence for one activity and its single interstitial ad. startLoading resets
 * the shared flags, starts an asynchronous interstitial load, loads a native library and
 * renderscript, marks AdInitState, then fires closeCallback. That leads to dispatchCallback, which
 * hands the result to the override callback once. If callbacks are paused, the dispatch is queued
 * until resumeCallbacks drains the queue. When the loaded ad is dismissed, the activity may be
 * replaced by the exit screen.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.start_screen.AppData;
import com.alreno.photoscannerpdftrial.start_screen.ExitScreenActivity;

import listeners.AdCallback;

import java.util.ArrayList;
import java.util.List;

public class InterstitialManager {
    /**
     * These are static, so every instance shares them; the load callback sets currentInterstitial,
     * and dismissal and startLoading clear it.
     */
    public static InterstitialAd lastInterstitial, currentInterstitial;
    private static final String LOG_TAG = "|||| "+InterstitialManager.class.getSimpleName()+" :";
    private final Activity activity;

    /**
     * Static and shared across instances; while true, dispatchCallback queues itself instead of
     * running, until resetFlags, resumeCallbacks or startLoading clears it.
     */
    private volatile static boolean paused = false;
    public boolean pendingShow = false;
    /**
     * Owned by this instance and drained in insertion order by resumeCallbacks.
     */
    private final List<AdCallback> pendingCallbacks = new ArrayList<>();

    private void addPendingCallback(@NonNull AdCallback pending) {
        pendingCallbacks.add(pending);
    }

    /**
     * Fired at most once: dispatchCallback nulls it after the first call, so any later dispatch
     * does nothing.
     */
    private AdCallback overrideCallback;

    /**
     * Moves from NOT_LOADED to LOADING in startLoading, and to LOADED when the override callback
     * fires, not when the ad itself arrives.
     */
    public volatile int state;
    /**
     * Set true by a successful dispatch; cleared by resetFlags, startLoading and the dismissal
     * handler.
     */
    public volatile static boolean adDismissed = false;
    public boolean pro_ready = false;

    public InterstitialManager(@NonNull Activity activity, @NonNull AdCallback overrideCallback)
    {
        this.activity = activity;
        this.overrideCallback = overrideCallback;

        state = InterstitialState_NOT_LOADED;
    }

    private void loadInterstitial() {
        // Built before the load starts so onAdLoaded can attach it to whichever ad arrives.
        final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                currentInterstitial = null;
                // With skipExitScreen set, only the ad reference is cleared and the current
                // activity stays open.
                if(!AppData.skipExitScreen) {
                    adDismissed = false;
                    Intent intentCancel = new Intent(activity, ExitScreenActivity.class);
                    activity.startActivity(intentCancel);
                    activity.finish();
                }
            }
        };
        // The load is asynchronous; currentInterstitial stays null until onAdLoaded runs.
        InterstitialAd.load(
                activity,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        currentInterstitial = interstitialAd;
                        interstitialAd.setFullScreenContentCallback(fullScreenContentCallback
                        );
                    }
                }
        );
    }
    public void createInterstitial() {
        Log.e(LOG_TAG, "createNewInter");
        loadInterstitial();
        preloadAds();
    }

    /**
     * Example: with paused true, a wrapper is queued and nothing else happens; resumeCallbacks
     * then clears paused and runs the wrapper, which re-enters here and fires the override
     * callback.
     */
    public void dispatchCallback(){
        if(paused){
            addPendingCallback(new AdCallback() {
                @Override
                public void onAdLoaded(boolean result) {
                    dispatchCallback();
                }
            });
            return;
        }
        if(overrideCallback!=null) {
            overrideCallback.onAdLoaded(false);
            overrideCallback = null;
            state = InterstitialState_LOADED;
            adDismissed = true;
        }
    }
    public void resetFlags(){
        paused = false;
        adDismissed = false;
    }
    public void pauseCallbacks(){
        paused = true;
        pendingShow = true;
    }
    public void resumeCallbacks(){
        paused = false;
        if(pendingShow){
            pendingShow = false;
        }
        // Each entry is removed from the head before it runs, so callbacks run first-in first-out
        // and none runs twice.
        while(pendingCallbacks.size()>0){
            pendingCallbacks.remove(0).onAdLoaded(false);
        }
    }
    private final AdCallback closeCallback = new AdCallback() {
        @Override
        public void onAdLoaded(boolean result) {
            // A destroyed activity gets no dispatch, so the override callback never runs against
            // it.
            if(activity.isDestroyed()) return;
            dispatchCallback();
        }
    };

    public void preloadAds(){
    }

    public void startLoading(){
        state = InterstitialState_LOADING;

        paused = false;
        adDismissed = false;

        pro_ready = false;
        pendingShow = false;
        lastInterstitial = null;
        currentInterstitial = null;

        // In pro mode the extra preloadAds call is skipped and pro_ready is set instead.
        int loadMode = SettingsPrefs.proVersion ? LOAD_MODE_PRO:LOAD_MODE_NOT_PRO;

        if(loadMode==LOAD_MODE_PRO) Log.e(LOG_TAG, "startLoading :: load mode PRO");
        else Log.e(LOG_TAG, "startLoading :: load mode TRIAL");

        createInterstitial();
        if(loadMode==LOAD_MODE_NOT_PRO) {
            preloadAds();
        } else {
            pro_ready = true;
        }

        try {
            System.loadLibrary("vudroid");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        Dimensions.initialize_renderscript(activity);

        // Set before closeCallback fires, so code run from the override callback already sees the
        // flag as true.
        AdInitState.markInitialized();

        // Runs synchronously at the end of startLoading rather than waiting for the ad load to
        // finish.
        closeCallback.onAdLoaded(false);
    }
    public static final int InterstitialState_NOT_LOADED=94, InterstitialState_LOADING=95, InterstitialState_LOADED=96;
    protected static final int LOAD_MODE_PRO = 431, LOAD_MODE_NOT_PRO = 432;
}
