// A stand-in for Google Play Billing (com.android.billingclient.api.BillingFlowParams).
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    private List<ProductDetailsParams> productDetailsParamsList;

    public List<ProductDetailsParams> getProductDetailsParamsList() { return productDetailsParamsList; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { params.productDetailsParamsList = list; return this; }

        /**
         * Accepts a null or empty list, where the library's build throws IllegalArgumentException.
         */
        public BillingFlowParams build() { return params; }
    }

    public static final class ProductDetailsParams {
        private ProductDetails productDetails;
        private String offerToken;

        public ProductDetails getProductDetails() { return productDetails; }

        public String getOfferToken() { return offerToken; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails details) { params.productDetails = details; return this; }

            public Builder setOfferToken(String token) { params.offerToken = token; return this; }

            /**
             * A null ProductDetails is accepted here; the library requires one.
             */
            public ProductDetailsParams build() { return params; }
        }
    }
}
