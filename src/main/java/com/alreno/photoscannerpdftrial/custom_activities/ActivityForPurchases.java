/*
 * Base activity of the screens: reads the caller tag from its launch intent into came_from and
 * holds the ad places shared by the screens (the native ad of the lists and the bottom banner).
 * Purchases go through billing.PurchaseFlow.
 */
package com.alreno.photoscannerpdftrial.custom_activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alreno.photoscannerpdftrial.start_screen.AppData;

import app.ads.AdSlot;

public class ActivityForPurchases extends AppCompatActivity{
    public String came_from;
    public static final String CAME_FROM ="came_from";
    protected final String TAG = "||||" + getClass().getSimpleName();
    /** Top inset of a display cutout, filled in by screens that lay out around it. */
    public int safeInsetTop = 0;

    public static final AdSlot alrenoNativeAd = new AdSlot();
    public static final AdSlot alrenoBannerAd = new AdSlot();

    //================================================================================= screen data setter
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent it = getIntent();
        if (it != null) {
            // String.valueOf turns a missing extra into the four-letter string "null", so
            // came_from is non-null whenever an intent exists; it stays null only when getIntent()
            // returned null.
            came_from = String.valueOf(it.getStringExtra(CAME_FROM));
        } else AppData.logError(AppData.logTag, "Intent is null " + this.getClass().getSimpleName());
    }

    public void showBottomAdBanner() {
        alrenoBannerAd.resume(this);
        alrenoBannerAd.show();
    }

    public void hideBottomAdBanner() {
        alrenoBannerAd.hide();
    }
}
