/*
 * Turns a subscription query result into a decision. It first lets the flow's purchaseListener
 * update the subscription state. If the flow is then subscribed, it reports the plan to the
 * listener; otherwise it schedules the consent form with the stored runnable.
 */
package billing;

import android.content.Context;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

class PurchaseHandler implements PurchasesResponseListener {
    final PurchaseFlow flow;
    final PurchaseFlow.ProListener listener;
    final Context context;
    final Runnable runnable;

    PurchaseHandler(PurchaseFlow flow, PurchaseFlow.ProListener listener, Context context, Runnable runnable) {
        this.flow = flow;
        this.listener = listener;
        this.context = context;
        this.runnable = runnable;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        flow.getPurchaseListener().onQueryPurchasesResponse(billingResult, list);
        // listener is called without a null check, so a subscribed result needs a non-null
        // ProListener.
        if(flow.isSubscribed()) listener.gotPro(flow.getPlan());
        else flow.showConsentDelayed(context, runnable);
    }
}
