// A stand-in for Google Mobile Ads (com.google.android.gms.ads.FullScreenContentCallback): callbacks
// of a shown full-screen ad (never called here, since no ad fills).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdShowedFullScreenContent() {}

    public void onAdImpression() {}
}
