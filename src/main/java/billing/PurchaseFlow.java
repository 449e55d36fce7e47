/*
 * Wraps a Play Billing client to connect, find out which subscription or one-time pro purchase the
 * user owns, acknowledge new purchases and open the purchase screen. initWithListeners must run
 * first, because it builds the client that every other method uses. Requests go through
 * executeBillingRequest, which runs them at once when the client is connected, or holds them in
 * pendingRequests until setup succeeds. Query results set the shared fields subscribed,
 * proPurchased and currentPlan. PurchaseHandler reads those fields to either report the plan to a
 * ProListener or show the consent form.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.start_screen.AppData;
import com.alreno.photoscannerpdftrial.start_screen.ConsentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseFlow{
    private final static String TAG = "||||"+ PurchaseFlow.class.getSimpleName();

    /**
     * Shared static product id and display prices. proListener overwrites monthPriceText with the
     * formatted one-time price it receives for proProductId.
     */
    static public String
            proProductId = "scanner_pro",
            proPriceText = "39.99 $",
            monthPriceText = "9.99 $";

    private BillingClient billingClient;
    /**
     * subscribed and proPurchased start false, and only the query listeners set them to true. Once
     * showConsentAndRun has set stopped, the delayed callback armed in initWithListeners is
     * skipped.
     */
    private boolean subscribed = false, proPurchased = false, stopped;
    /**
     * Stays null until a query listener finds a matching purchase.
     */
    private Plan currentPlan = null;

    public enum Plan {
        SUBS_MONTH, SUBS_YEAR, PRO_FOREVER
    }

    /**
     * A deferred billing action that receives a response code once the client is usable.
     */
    private interface PendingRequest {
        void onReady(int responseCode);
    }

    /**
     * Both methods synchronize on this instance, so an add cannot interleave with a flush.
     */
    private final List<PendingRequest> pendingRequests = new ArrayList<>();
    private synchronized void addPending(PendingRequest r) {
        pendingRequests.add(r);
    }
    private synchronized void flushPendingRequests() {
        // Every queued request gets OK, and the list is cleared afterwards, so each request runs
        // once per successful setup.
        for (PendingRequest r : pendingRequests) r.onReady(BillingClient.BillingResponseCode.OK);
        pendingRequests.clear();
    }

    /**
     * Lets PurchaseHandler run this class's subscription parsing before it reads the resulting
     * state.
     */
    PurchasesResponseListener getPurchaseListener() {
        return purchaseListener;
    }

    boolean isSubscribed() {
        return subscribed;
    }

    Plan getPlan() {
        return currentPlan;
    }

    /**
     * Any state value outside the four cases falls out of the switch, and the request is neither
     * run nor queued.
     */
    private void executeBillingRequest(PendingRequest request) {
        final int state = billingClient.getConnectionState();
        Log.e(TAG, "executeBillingRequest :: connectionState = " + state);

        switch (state) {
            case 2: // connected
                // Runs synchronously on the caller's thread.
                request.onReady(BillingClient.BillingResponseCode.OK);
                return;
            case 1: // connecting
                // A setup is already under way, and its success callback will flush this request.
                addPending(request);
                return;
            case 3: // closed
            case 0: // disconnected
                // The request is queued before the connection starts so that setup completion
                // finds it. AppData.r() decides whether startConnection runs now or is handed to
                // AppData.h.
                addPending(request);
                if (AppData.r()) startConnection();
                else AppData.h(this::startConnection);
                return;
        }
    }

    /**
     * Receives the plan that PurchaseHandler found or that purchasesUpdatedListener reported.
     */
    public interface ProListener {
        void gotPro(Plan plan);
    }

    /**
     * Only a setup response code of 0 (OK) flushes the queue. After any other result, queued
     * requests stay in the list until a later successful setup.
     */
    private void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                final int responseCode = billingResult.getResponseCode();
                Log.e(TAG, "startServiceConnection :: onBillingSetupFinished :: responseCode = " + responseCode);
                if (responseCode == 0)
                    flushPendingRequests();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted here. A new connection starts only when
                // executeBillingRequest later sees a closed or disconnected state.
                Log.e(TAG, "startServiceConnection :: onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Handles the subscription query. Any PURCHASED entry clears isNotSubscribed. Entries whose
     * products include one of the listed ids also set currentPlan to SUBS_MONTH and subscribed to
     * true. A PURCHASED entry with none of these ids still prevents the reset below, but leaves
     * subscribed unchanged.
     */
    private final PurchasesResponseListener purchaseListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
            boolean isNotSubscribed = true;
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    isNotSubscribed = false;
                    List<String> skus = purchase.getProducts();
                    if (containsSku(skus, "adfreeversion") || containsSku(skus, "primescanner1month")
                            || containsSku(skus, "primescanner1year")){
                        currentPlan = Plan.SUBS_MONTH;
                        subscribed = true;
                    }else if (containsSku(skus, "scanner1year")) {
                        // The details result is ignored; only the plan and flag assignments below
                        // change state.
                        QueryProductDetailsParams br = buildQueryParams("scanner1year", BillingClient.ProductType.SUBS);
                        billingClient.queryProductDetailsAsync(br, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {}
                        });
                        currentPlan = Plan.SUBS_MONTH;
                        subscribed = true;
                    } else if(containsSku(skus, "com.alreno.photoscannerpdftrial.default")){
                        QueryProductDetailsParams br = buildQueryParams("com.alreno.photoscannerpdftrial.default", BillingClient.ProductType.SUBS);
                        billingClient.queryProductDetailsAsync(br, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {}
                        });
                        currentPlan = Plan.SUBS_MONTH;
                        subscribed = true;
                    }
                }
            }
            // Runs when no entry is PURCHASED, including for an empty list. It clears the stored
            // pro flag and switches ads to non-personalized. The subscribed field itself is not
            // reset.
            if (isNotSubscribed) {
                SettingsPrefs.saveBoolean("Pro version", false);
                SettingsPrefs.adState = SettingsPrefs.AdsMode.NONPERSONALADS;
                SettingsPrefs.proVersion = false;
            }
        }
    };

    /**
     * Exact, case-sensitive comparison, unlike containsSku, which ignores case.
     */
    private static boolean isSameSku(final String id, final ProductDetails d) {
        return id.equals(d.getProductId());
    }

    /**
     * Handles the in-app query. It first starts a details query, then marks PRO_FOREVER and
     * proPurchased for each PURCHASED purchase containing proProductId. The price update arrives
     * asynchronously and may land after this loop. Both this listener and purchaseListener write
     * currentPlan, so whichever callback finishes last decides its value.
     */
    private final PurchasesResponseListener proListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
            final QueryProductDetailsParams br = buildQueryParams(proProductId, BillingClient.ProductType.INAPP);
            billingClient.queryProductDetailsAsync(br, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                    for (ProductDetails d : list){
                        // Entries without one-time offer details are skipped. The replace turns a
                        // formatted price such as "39,99 $" into "39.99 $".
                        if (d.getProductId().equalsIgnoreCase(proProductId) && d.getOneTimePurchaseOfferDetails() != null)
                            monthPriceText = d.getOneTimePurchaseOfferDetails().getFormattedPrice().replace(',', '.');
                    }
                }
            });
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    List<String> skus = purchase.getProducts();
                    if (containsSku(skus, proProductId)) {
                        currentPlan = Plan.PRO_FOREVER;
                        proPurchased = true;
                    }
                }
            }
        }
    };

    /**
     * Case-insensitive membership test that returns true at the first match and false for an empty
     * list.
     */
    private boolean containsSku(List<String> skus, String sku){
        for (String sku_i : skus)
            if (sku_i.equalsIgnoreCase(sku)) return sku_i.equalsIgnoreCase(sku);
        return false;
    }

    /**
     * Does nothing once stopped is set or when the runnable is null.
     */
    private void runIfNotStopped(Runnable runnable){
        if(stopped) return;
        if(runnable!=null)
            runnable.run();
    }

    /**
     * When showConsent is false, this only builds the client: no consent timer is armed and no
     * purchase query is made. Otherwise it arms the consent callback and queues onConnected.
     */
    public void initWithListeners(Context context, boolean showConsent, Runnable consentCallback, ProListener listener, Runnable defaultCallback){
        // For each PURCHASED purchase, reports one plan chosen by the first matching product-id
        // branch, then acknowledges the purchase if it is not yet acknowledged. Non-OK results and
        // a null list are logged and ignored. This listener reports only through listener and does
        // not change subscribed, proPurchased or currentPlan.
        final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "initWithListeners :: onPurchasesUpdated :: billingResult.getResponseCode() = " + billingResult.getResponseCode());
                return;
            }
            if (purchases == null) {
                Log.e(TAG, "initWithListeners :: onPurchasesUpdated :: purchases is NULL !!!");
                return;
            }
            for (Purchase p : purchases) {
                if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                List<String> skus = p.getProducts();
                if(containsSku(skus,"primescanner1month")){  // month subs
                    if(listener!=null)
                        listener.gotPro(Plan.SUBS_MONTH);
                    // Builds inline the same params that acknowledgePurchase builds.
                    if (!p.isAcknowledged()) {
                        final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(p.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {}
                        });
                    }
                }else if(containsSku(skus,"adfreeversion") || containsSku(skus,"primescanner1year")){ // year subs
                    if(listener!=null)
                        listener.gotPro(Plan.SUBS_YEAR);
                    if (!p.isAcknowledged())
                        acknowledgePurchase(p.getPurchaseToken(), new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {}
                        });
                }else if(containsSku(skus,"scanner1year") || containsSku(skus,"com.alreno.photoscannerpdftrial.default")){
                    if(listener!=null)
                        listener.gotPro(Plan.SUBS_YEAR);
                    if (!p.isAcknowledged())
                        acknowledgePurchase(p.getPurchaseToken(), new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {}
                        });
                }else if(containsSku(skus, proProductId) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED){ // pro forever
                    if(listener!=null)
                        listener.gotPro(Plan.PRO_FOREVER);
                    if (!p.isAcknowledged())
                        acknowledgePurchase(p.getPurchaseToken(), new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {}
                        });
                }
            }
        };

        // Purchase results from launchBillingFlow arrive in purchasesUpdatedListener above.
        billingClient = BillingClient
                .newBuilder(context).enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();

        if(!showConsent) return;

        stopped = false;
        // Posted to the calling thread's Looper, so this method needs a thread that has one. The
        // callback fires after 10000 ms when AppData.r() is true and after 1000 ms otherwise,
        // unless stopped is set by then.
        new Handler(Looper.myLooper()).postDelayed(()-> runIfNotStopped(consentCallback), AppData.r() ? 10000L : 1000);

        // defaultCallback becomes the consent form callback inside onConnected and
        // PurchaseHandler.
        executeBillingRequest(responseCode -> this.onConnected(context, defaultCallback, listener, responseCode));
    }

    /**
     * A non-OK code or a missing client goes straight to the consent form. Otherwise both queries
     * are started without waiting on each other. PurchaseHandler handles subscriptions and
     * proListener handles in-app products, and their callbacks can arrive in either order.
     */
    private void onConnected(Context context, Runnable consentCallback, ProListener listener, int code) {
        if(code != BillingClient.BillingResponseCode.OK || billingClient == null) {
            showConsentDelayed(context, consentCallback);
            return;
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchaseHandler(this, listener, context, consentCallback));
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), proListener);
    }


    /**
     * Waits 1000 ms on the main Looper before showing the form.
     */
    public void showConsentDelayed(Context context, Runnable consentCallback){
        new Handler(Looper.getMainLooper()).postDelayed(() -> showConsentAndRun(context, consentCallback), 1000);
    }

    /**
     * stopped is set before anything else, so the timer callback from initWithListeners cannot
     * also run. A null context returns right after that. dismissProgressDialog sits outside the
     * try, so a context that is not a ConsentActivity throws ClassCastException there. Exceptions
     * from showConsentForm are printed and swallowed.
     */
    private void showConsentAndRun(Context context, Runnable consentCallback){
        stopped = true;
        if(context == null) return;
        ((ConsentActivity)context).dismissProgressDialog(); // first, hide progress
        try {
            ((ConsentActivity)context).showConsentForm(consentCallback);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Waits for a connected client before opening the purchase screen. offerToken picks the offer
     * within productDetail.
     */
    public void launchPurchase(Activity activity, ProductDetails productDetail, String offerToken){
        executeBillingRequest(responseCode -> launchPurchaseFlow(activity, productDetail, offerToken, responseCode));
    }

    // Directly called when the connection to billing is already established with the Play Store
    private void launchPurchaseFlow(Activity activity, ProductDetails productDetail, String offerToken, int code) {
        // The outcome of the purchase is delivered to purchasesUpdatedListener, not returned here.
        billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetail)
                                        .setOfferToken(offerToken)
                                        .build()))
                        .build()
        );
    }

    /**
     * Calls billingClient directly without queueing, so initWithListeners must already have built
     * the client.
     */
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
        final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * Wraps one product id and type into single-item query params.
     */
    private QueryProductDetailsParams buildQueryParams(String productId, String productType) {
        final List<QueryProductDetailsParams.Product> product = Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());
        return QueryProductDetailsParams.newBuilder().setProductList(product).build();
    }

    public interface DetailsCallback {
        void onDetails(ProductDetails details);
    }

    /**
     * Passes the first entry whose id equals id exactly. It passes null when the list is empty or
     * nothing matches. The billing result is not consulted.
     */
    private static void notifyProductDetails(DetailsCallback cb, String id, BillingResult billingResult, List<ProductDetails> productDetails) {
        cb.onDetails(productDetails.stream().filter(d -> isSameSku(id, d)).findFirst().orElse(null));
    }

    private void queryDetails(DetailsCallback cb, String productId, String productType) {
        final QueryProductDetailsParams br = buildQueryParams(productId, productType);
        billingClient.queryProductDetailsAsync(br, (billingResult, list) -> notifyProductDetails(cb, productId, billingResult, list));
    }

    /**
     * Queued until the client connects; cb may receive null if the default subscription is not
     * returned.
     */
    public void queryDefaultSubsAsync(DetailsCallback cb){
        executeBillingRequest(responseCode -> queryDefaultSubs(cb, responseCode));
    }

    private void queryDefaultSubs(DetailsCallback cb, int code) {
        queryDetails(cb, "com.alreno.photoscannerpdftrial.default", BillingClient.ProductType.SUBS);
    }

    public interface PurchaseCallback {
        void onPrice(String price);
    }
}
