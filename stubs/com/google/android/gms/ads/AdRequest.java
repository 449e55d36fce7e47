// A stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest), which is not served by a
// Maven registry. Part of a stand-in SDK in which no ad request ever fills.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
