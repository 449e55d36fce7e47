// A stand-in for Google Play Billing (com.android.billingclient.api.QueryPurchasesParams).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private String productType;

    public String getProductType() { return productType; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String type) { params.productType = type; return this; }

        /**
         * No type check; the library throws when it is unset.
         */
        public QueryPurchasesParams build() { return params; }
    }
}
