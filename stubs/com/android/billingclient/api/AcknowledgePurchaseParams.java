// A stand-in for Google Play Billing (com.android.billingclient.api.AcknowledgePurchaseParams).
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private String purchaseToken;

    public String getPurchaseToken() { return purchaseToken; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) { params.purchaseToken = token; return this; }

        /**
         * No check for a missing token; the library's build throws then.
         */
        public AcknowledgePurchaseParams build() { return params; }
    }
}
