/*
 * Connects to the Play Billing client and checks whether the user already owns the one-time
 * product or a subscription. It also refreshes the displayed prices, and when nothing is owned it
 * replaces the activity content with a consent screen that offers the purchase.
 * init_with_listeners must run first: it builds the shared mBillingClient, whose purchase listener
 * reports new purchases, and when asked it shows a spinner and arms a timeout before connecting.
 * The setup callback either reports the owned PRO_TYPE or calls showConsentForm, which marks the
 * form as loaded and inflates the consent layout. That layout's buttons call back after a short
 * delay or start goPro, whose purchase result returns through the same purchase listener.
 */
package com.quarilin;

import static android.graphics.Color.WHITE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.alreno.photoscannerpdftrial.ForStartScreen.ConsentActivity;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.UI.ImmersiveProgressDialog;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnEventListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {

    /**
     * Kind of paid access passed to gotPro; the startup check can only produce SUBS_MONTH or
     * PRO_FOREVER, while the purchase listener can produce all three.
     */
    public enum PRO_TYPE {
        SUBS_MONTH,
        SUBS_YEAR,
        PRO_FOREVER
    }

    /**
     * Receives the access kind once an owned or newly bought product is found; every call site
     * checks the listener for null first.
     */
    public interface OnProVesrionListener{
        void gotPro(@Nullable PRO_TYPE value);
    }

    /**
     * Product id of the one-time purchase, matched against owned purchases, price details and the
     * billing flow that goPro launches.
     */
    public static String Sku_once = "scanner_pro";
    /**
     * Price shown on the consent and price screens; the literal is only a default until the in-app
     * details query stores the store's localized price, with commas turned into dots.
     */
    public static String singleSkuPrice = "9.99 $";
    /**
     * Built by init_with_listeners and used by every later billing call, so goPro and onDestroy
     * depend on init having run.
     */
    private BillingClient mBillingClient;
    /**
     * Shown by ConsentManager next to the month button; overwritten by the subscription details
     * query for subsSku_month_199.
     */
    public static String monthSkuPrice = "1.99 $";
    /**
     * No query in this class updates it, so the year button shows whatever value this field holds.
     */
    public static String yearSkuPrice = "9.99 $";
    /**
     * Subscription id counted as SUBS_MONTH by the startup check but reported as SUBS_YEAR by the
     * purchase listener.
     */
    private static String subsSku_month = "adfreeversion";
    /**
     * Subscription id whose price is queried at startup; both the startup check and the purchase
     * listener map it to SUBS_MONTH.
     */
    private static String subsSku_month_199 = "primescanner1month";

    /**
     * Blocking spinner for the startup purchase check; created only when a consent form is needed,
     * so it can stay null.
     */
    private ImmersiveProgressDialog progressBar;
    /**
     * Delay in milliseconds, here ten seconds, after which the timeout listener fires if no
     * consent form has been shown.
     */
    private long critical_progress_dialog_time = 10_000;
    /**
     * Cleared before the timer is armed and set by showConsentForm; the timer runnable reads it to
     * decide whether to fire.
     */
    private boolean is_dialog_loaded;

    /**
     * Created anew on each init call; the price dialog it shows reads this class's static price
     * fields.
     */
    public ConsentManager consentManager;

    public BillingManager(){
    }

    /**
     * Ends the billing connection and dismisses the spinner; both steps check for null first, so
     * this also works when init never connected or never built the spinner.
     */
    public void onDestroy(){
        if(mBillingClient != null)
            mBillingClient.endConnection();

        cancelProgressBar();
    }

    /**
     * Builds the billing client and then, only when is_consent_form_needed is true, shows the
     * spinner, arms the timeout and connects to check owned purchases. Without a consent form the
     * client is built but not connected, and goPro connects later. new Handler() binds to the
     * calling thread's Looper, so this must run on a thread that has one, such as the UI thread.
     */
    public void init_with_listeners(Activity context, boolean is_consent_form_needed, OnEventListener timer_expired_lsitener, OnProVesrionListener on_pro_version_listener, OnEventListener personal_eu_ads_choise_listener, OnEventListener nonpersonal_eu_ads_choise_listener, OnEventListener world_ads_choise_listener){
        // instantiate consent manager
        consentManager = new ConsentManager();

        // The listener installed here receives the results of purchase flows started through this
        // client, including the flow launched by goPro.
        mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener(){
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list){
                        // A cancelled or failed flow, or a null list, produces no callback at all.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null){
                            for (Purchase purchase : list) {
                                // Only purchases in PURCHASED state count, so pending ones are
                                // skipped. Each matching purchase notifies the listener
                                // separately, so an update carrying several products leads to
                                // several gotPro calls.
                                if(purchase.getSku().equalsIgnoreCase(subsSku_month_199) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                    close_consent_dialog();
                                    if(on_pro_version_listener != null)
                                        on_pro_version_listener.gotPro(PRO_TYPE.SUBS_MONTH);
                                }
                                else if(purchase.getSku().equalsIgnoreCase(subsSku_month) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                    close_consent_dialog();
                                    if(on_pro_version_listener != null)
                                        on_pro_version_listener.gotPro(PRO_TYPE.SUBS_YEAR);
                                }
                                else if ((purchase.getSku().equalsIgnoreCase(Sku_once)) && (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)) {
                                    close_consent_dialog();
                                    if(on_pro_version_listener != null)
                                        on_pro_version_listener.gotPro(PRO_TYPE.PRO_FOREVER);
                                    // Acknowledgement is sent only for the one-time product, and
                                    // only when the store has not already recorded it; the
                                    // purchase token identifies which purchase to confirm.
                                    if (!purchase.isAcknowledged()) {
                                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener(){
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult){

                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }).build();

        // Without a consent form nothing else happens here: no spinner, no timeout and no
        // connection.
        if(!is_consent_form_needed)
            return;

        // Reset before the timer is armed, so a flag left true by an earlier showConsentForm
        // cannot suppress this run's timeout.
        is_dialog_loaded = false;
        progressBar = new ImmersiveProgressDialog(context, R.style.AlertDialogRenameStyle);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setIndeterminate(true);
        progressBar.setMessage(context.getString(R.string.chekinginapps));
        // Non-cancelable, so the spinner stays until cancelProgressBar dismisses it from
        // showConsentForm or onDestroy.
        progressBar.setCancelable(false);
        progressBar.show();

        // Timeout: ten seconds later, timer_expired_lsitener fires if showConsentForm has not run
        // and the activity is still alive. Only showConsentForm sets the flag, so a run that
        // reports an owned product leaves it false, and the timeout still fires.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run(){
                if(is_dialog_loaded)
                    return;
                // These checks keep the callback from reaching a destroyed or closing activity.
                if(context == null)
                    return;
                if(context.isDestroyed())
                    return;
                if(context.isFinishing())
                    return;

                if(timer_expired_lsitener != null)
                    timer_expired_lsitener.event();
            }
        }, critical_progress_dialog_time);

        // The connection result arrives asynchronously; both a failed setup and the absence of any
        // owned product lead to the consent form.
        mBillingClient.startConnection(new BillingClientStateListener(){
            @Override
            public void onBillingSetupFinished(BillingResult billingResult){
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    // subs and inapp record which kind of ownership was found; pro_type and
                    // inapp_pro_type hold the matching access kind for the final decision.
                    Boolean subs = false;
                    Boolean subs_ansver = false;
                    PRO_TYPE pro_type = null;
                    Boolean inapp = false;
                    PRO_TYPE inapp_pro_type = null;
                    // queryPurchases returns its result directly, so ownership is known before the
                    // decision below, unlike the price queries, which finish later.
                    Purchase.PurchasesResult purchaseSubsResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    List<Purchase> purchasesSubs = purchaseSubsResult.getPurchasesList();
                    if (purchasesSubs != null) {
                        Log.e("list (subs)", "not null");
                        Log.e("listsize (subs)", Integer.toString(purchasesSubs.size()));
                        //update SKU's prices
                        ArrayList<String> skuSubsList = new ArrayList<>();
                        // This price refresh runs in the background and can finish after the
                        // consent form is already showing, in which case the screen keeps the
                        // older price text.
                        skuSubsList.add(subsSku_month_199);
                        SkuDetailsParams.Builder paramsSubs = SkuDetailsParams.newBuilder();
                        paramsSubs.setSkusList(skuSubsList).setType(BillingClient.SkuType.SUBS);
                        mBillingClient.querySkuDetailsAsync(paramsSubs.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                        // Process the result.
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                if(skuDetails.getSku().equalsIgnoreCase(subsSku_month_199)){
                                                    monthSkuPrice = skuDetails.getPrice();
                                                    // Comma decimal separators become dots so that
                                                    // adopt_price_tv_to_ui_concept, which searches for
                                                    // '.', can find the fraction; for example "1,99 €"
                                                    // becomes "1.99 €".
                                                    monthSkuPrice = monthSkuPrice.replace(',','.');
                                                }
                                            }
                                        }
                                    }
                                });

                        // Any PURCHASED purchase with either subscription id sets the flag;
                        // several matches just repeat the same assignment.
                        if(purchasesSubs.size()>0) {
                            for (Purchase purchase : purchasesSubs) {
                                String sku = purchase.getSku();
                                Boolean isAutoRenewing = purchase.isAutoRenewing();
                                Log.e("list (subs)", sku);
                                Log.e("list (subs)", Boolean.toString(isAutoRenewing));
                                if ((sku.equalsIgnoreCase(subsSku_month) || sku.equalsIgnoreCase(subsSku_month_199)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    subs = true;
                                    pro_type = PRO_TYPE.SUBS_MONTH;
                                    Log.e("set (subs)", "subs to true");
                                }
                            }
                        }
                        else{
                            Log.e("set (subs)","subs to false, listsize is < 0");
                        }
                    }
                    else{
                        Log.e("set (subs)","subs to false, null list");
                    }

                    // One-time products follow the same pattern: the ownership check returns
                    // directly, while the price refresh completes later.
                    Purchase.PurchasesResult purchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> purchases = purchaseResult.getPurchasesList();
                    if (purchases != null) {
                        Log.e("list (inapp)", "not null");
                        Log.e("listsize (inapp)", Integer.toString(purchases.size()));
                        //update SKU's prices
                        ArrayList<String> skuList = new ArrayList<>();
                        skuList.add(Sku_once);
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        mBillingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                        // Process the result.
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                if (skuDetails.getSku().equalsIgnoreCase(Sku_once)) {
                                                    singleSkuPrice = skuDetails.getPrice();
                                                    // Same comma-to-dot conversion as the monthly price,
                                                    // feeding the consent screen's price label.
                                                    singleSkuPrice = singleSkuPrice.replace(',','.');
                                                }
                                            }
                                        }
                                    }
                                });
                        if(purchases.size()>0) {
                            for (Purchase purchase : purchases) {
                                String sku = purchase.getSku();
                                Boolean isAutoRenewing = purchase.isAutoRenewing();
                                Log.e("list (inapp)", sku);
                                Log.e("list (inapp)", Boolean.toString(isAutoRenewing));
                                // Only the one-time id in PURCHASED state marks lifetime access.
                                if (sku.equalsIgnoreCase(Sku_once) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    inapp = true;
                                    inapp_pro_type = PRO_TYPE.PRO_FOREVER;
                                    Log.e("set (inapp)", "subs to true");
                                }
                            }
                        }
                        else{
                            Log.e("set (inapp)","subs to false, listsize is < 0");
                        }
                    }
                    else{
                        Log.e("set (inapp)","subs to false, null list");
                    }
                    // Either kind of ownership skips the consent form; on that path the spinner is
                    // not dismissed here, only later by onDestroy.
                    subs_ansver = subs || inapp;
                    if(subs_ansver){
                        // a one-time purchase takes precedence over a subscription
                        if(on_pro_version_listener != null)
                            on_pro_version_listener.gotPro(inapp ? inapp_pro_type : pro_type);
                    }
                    else
                        showConsentForm(context, personal_eu_ads_choise_listener, nonpersonal_eu_ads_choise_listener, world_ads_choise_listener);
                }
                else
                    showConsentForm(context, personal_eu_ads_choise_listener, nonpersonal_eu_ads_choise_listener, world_ads_choise_listener);
            }
            // A lost connection is left as it is; goPro calls startConnection again before each
            // purchase attempt.
            @Override
            public void onBillingServiceDisconnected(){
            }
        });
    }

    private void close_consent_dialog(){
    }

    /**
     * Dismisses the spinner only if it exists and is showing, so repeated calls, or calls when no
     * consent form was requested, do nothing.
     */
    private void cancelProgressBar(){
        if(progressBar != null){
            if(progressBar.isShowing())
                progressBar.dismiss();
        }
    }

    /**
     * Sets the loaded flag before the activity checks, so the timeout is suppressed even when the
     * activity is already closing and the form is skipped. The spinner dismissal is posted to the
     * UI thread, while the form itself is built on the calling thread.
     */
    public void showConsentForm(Activity context, OnEventListener personal_eu_ads_choise_listener, OnEventListener nonpersonal_eu_ads_choise_listener, OnEventListener world_ads_choise_listener){
        is_dialog_loaded = true;
        if(context == null)
            return;
        if(context.isDestroyed())
            return;
        if(context.isFinishing())
            return;

        context.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                cancelProgressBar();
            }
        });
        // If building the form throws, the stack trace is printed and the activity is finished.
        try {
            showWorldConsentForm(context, world_ads_choise_listener);
        }catch (Exception e){
            e.printStackTrace();
            context.finish();
        }
    }

    /**
     * Replaces the activity's whole content view with the world consent layout. Its personal row
     * reports the world choice through world_ads_choise_listener, and its premium row starts a
     * purchase through goPro.
     */
    public void showWorldConsentForm(Activity context, OnEventListener world_ads_choise_listener){
        View view = LayoutInflater.from(context).inflate(R.layout.consentworld, null);
        context.setContentView(view);

        ((LinearLayout)view.findViewById(R.id.consentPersonal)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Each tap runs its action 300 ms later through start_delayed_event, and the
                // activity is checked again at that moment because it may have closed in between.
                start_delayed_event(new Runnable(){
                    @Override
                    public void run(){
                        if(context == null)
                            return;
                        if(context.isDestroyed())
                            return;
                        if(context.isFinishing())
                            return;

                        // close_consent_dialog runs only when the host activity is a
                        // ConsentActivity.
                        if(context instanceof ConsentActivity)
                            close_consent_dialog();

                        if(world_ads_choise_listener != null)
                            world_ads_choise_listener.event();
                    }
                });
            }
        });

        TextView tv = view.findViewById(R.id.consentPremiumText);

        TextView question_tv = view.findViewById(R.id.consentQuestionText);
        Log.e("price",singleSkuPrice);
        // The price is read from the static field at this moment, so it is still the default if
        // the details query has not returned yet.
        tv.setText(context.getString(R.string.removeAds) + " - " + singleSkuPrice);
        question_tv.setText(context.getString(R.string.privacy_policy_eu_message) + "\n" + context.getString(R.string.private_data_ads_eu_question));
        adopt_price_tv_to_ui_concept(tv);

        ((LinearLayout)view.findViewById(R.id.consentPremiumLayout)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                start_delayed_event(new Runnable(){
                    @Override
                    public void run(){
                        if(context == null)
                            return;
                        if(context.isDestroyed())
                            return;
                        if(context.isFinishing())
                            return;

                        // The purchase outcome reaches the listener built in init_with_listeners,
                        // not this screen.
                        goPro(context);
                    }
                });
            }
        });
    }

    /**
     * Posts the action to the calling thread's Looper after 300 ms; nothing cancels it, which is
     * why every action passed here checks the activity again.
     */
    private  void start_delayed_event(Runnable act) {
        new Handler().postDelayed(act, 300 );
    }

    /**
     * Styles price text in place: from the first '-' to the end the text turns white, and from the
     * first '.' to the end it is raised and shrunk to 65%. Example: in "Remove ads - 9.99 $" the
     * '-' is at 11 and the '.' at 14, so "- 9.99 $" turns white and ".99 $" becomes a smaller
     * superscript. Without a '-', the whole text turns white. The dot is searched across the whole
     * text, so a '.' in the label part starts the superscript there.
     */
    private void adopt_price_tv_to_ui_concept(TextView tv) {
        String tv_text = tv.getText().toString();
        SpannableString ss = new SpannableString(tv_text);
        if (tv_text.contains("-")) {
            int start_index = tv_text.indexOf("-");
            ss.setSpan(new ForegroundColorSpan(WHITE), start_index, tv_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int dot_index = tv_text.indexOf(".");
            // A missing dot (-1) or a dot at index 0 leaves the size unchanged.
            if (dot_index > 0 && dot_index < tv_text.length()){
                ss.setSpan(new android.text.style.SuperscriptSpan(), dot_index, tv_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new android.text.style.RelativeSizeSpan(0.65f), dot_index, tv_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            ss.setSpan(new ForegroundColorSpan(WHITE), 0, tv_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int dot_index = tv_text.indexOf(".");
            if (dot_index > 0 && dot_index < tv_text.length()) {
                ss.setSpan(new android.text.style.SuperscriptSpan(), dot_index, tv_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new android.text.style.RelativeSizeSpan(0.65f), dot_index, tv_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tv.setText(ss);
    }

    /**
     * Alternative consent screen with separate personal and non-personal choices plus a premium
     * button. Like the world form, it replaces the whole content view and delays each action by
     * 300 ms.
     */
    public void showEUConsentForm(Activity context, OnEventListener personal_eu_ads_choise_listener, OnEventListener nonpersonal_eu_ads_choise_listener){
        View view = LayoutInflater.from(context).inflate(R.layout.consentlayout, null);
        context.setContentView(view);

        view.findViewById(R.id.consentPersonal).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                start_delayed_event(new Runnable(){
                    @Override
                    public void run(){
                        if(context == null)
                            return;
                        if(context.isDestroyed())
                            return;
                        if(context.isFinishing())
                            return;

                        if(personal_eu_ads_choise_listener != null)
                            personal_eu_ads_choise_listener.event();
                    }
                });
            }
        });

        view.findViewById(R.id.consentNonPersonal).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                start_delayed_event(new Runnable(){
                    @Override
                    public void run(){
                        if(context == null)
                            return;
                        if(context.isDestroyed())
                            return;
                        if(context.isFinishing())
                            return;

                        // Only the non-personal choice calls close_consent_dialog before its
                        // listener.
                        close_consent_dialog();

                        if(nonpersonal_eu_ads_choise_listener != null)
                            nonpersonal_eu_ads_choise_listener.event();
                    }
                });
            }
        });

        TextView tv = view.findViewById(R.id.consentPremiumText);
        Log.e("price",singleSkuPrice);
        // Same price label and styling as the world form, read from singleSkuPrice at call time.
        tv.setText(context.getString(R.string.removeAds)+ " - " + singleSkuPrice);

        adopt_price_tv_to_ui_concept(tv);

        view.findViewById(R.id.consentPremium).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                start_delayed_event(new Runnable(){
                    @Override
                    public void run(){
                        if(context == null)
                            return;
                        if(context.isDestroyed())
                            return;
                        if(context.isFinishing())
                            return;

                        goPro(context);
                    }
                });
            }
        });
    }

    /**
     * Starts a purchase of the one-time product: it connects again, fetches the product's details
     * and launches the store sheet for the matching entry. It requires init_with_listeners to have
     * built mBillingClient. A failed setup or a failed details query ends without any callback.
     */
    public void goPro(Activity context){
        mBillingClient.startConnection(new BillingClientStateListener(){
            @Override
            public void onBillingSetupFinished(BillingResult billingResult){
                // Google Play Billing is ready
                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(Sku_once);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener(){
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList){
                                    // Process the result.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();
                                            // The billing flow is built from the SkuDetails object
                                            // returned here, so a purchase cannot start without
                                            // this round trip.
                                            if (Sku_once.equals(sku)) {
                                                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                                                mBillingClient.launchBillingFlow(context, purchaseParams);
                                            }
                                        }
                                    }
                                }
                            });
                }
            }
            @Override
            public void onBillingServiceDisconnected(){
            }
        });
    }
}
