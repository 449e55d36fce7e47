// A stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): load callbacks of an AdView.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
