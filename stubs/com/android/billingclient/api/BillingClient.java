// A stand-in for Google Play Billing (com.android.billingclient.api.BillingClient), which is not served
// by a Maven registry. It connects at once, owns no purchases (every query answers "unpaid"), sells no
// products (product queries answer an empty list) and cannot complete a purchase: launchBillingFlow
// answers BILLING_UNAVAILABLE and reports the same to the PurchasesUpdatedListener.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {
    public static final class BillingResponseCode {
        /**
         * The library also has negative codes such as SERVICE_DISCONNECTED (-1); this stub has
         * none, so its queries on an unconnected client answer SERVICE_UNAVAILABLE.
         */
        public static final int OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2, BILLING_UNAVAILABLE = 3,
                ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2, CLOSED = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp", SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored. build accepts a null listener and no enablePendingPurchases call,
     * where the library's build throws IllegalArgumentException.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() { return this; }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTING;
        handler.post(() -> {
            if (connectionState != ConnectionState.CONNECTING) return;
            connectionState = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        final BillingResult r = isReady() ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_UNAVAILABLE, "not connected");
        handler.post(() -> responseListener.onQueryPurchasesResponse(r, new ArrayList<>()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        final BillingResult r = isReady() ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_UNAVAILABLE, "not connected");
        handler.post(() -> responseListener.onProductDetailsResponse(r, new ArrayList<>()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult r = result(BillingResponseCode.BILLING_UNAVAILABLE, "purchases cannot be made here");
        if (listener != null) handler.post(() -> listener.onPurchasesUpdated(r, null));
        return r;
    }

    /**
     * Answers ITEM_NOT_OWNED for any token, even when not connected.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        final BillingResult r = result(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase");
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(r));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
