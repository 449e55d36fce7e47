/*
 * Shows a subscription screen with three plan cards, loads store prices through PurchaseFlow, and
 * moves on to LaunchActivity3 once billing reports an outcome. onCreate builds the window,
 * registers the three billing callbacks and shows a blocking spinner; onResume registers them
 * again on a new PurchaseFlow. Price loading, card clicks and the close button are wired only when
 * showConsentForm is called. Selecting a plan resolves an OfferInfo from the loaded ProductDetails
 * and rewrites the summary line and button label, and Continue buys that offer. Every billing
 * callback writes ad mode and pro state into SettingsPrefs, then calls launchMainActivity, which
 * the finishing flag limits to once per resume.
 */
package com.alreno.photoscannerpdftrial.start_screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.ProductDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.ui.ImmersiveProgressDialog;

import app.ads.OfferInfo;
import app.ads.OfferResolver;

import app.scan.NetworkMonitor;
import app.scan.PlanDialogs;

import billing.PurchaseFlow;

public class ConsentActivity extends Activity {

    private static final String TAG = "||||" + ConsentActivity.class.getSimpleName();

    private FirebaseAnalytics analytics;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Public static marker that an instance has run onCreate; as a static field it keeps its
        // value across instances.
        created = 1;

        analytics = FirebaseAnalytics.getInstance(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Android requires window features to be requested before any content is added, so this
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        billing = new PurchaseFlow();
        // All three callbacks end in launchMainActivity, so the callback that fires first decides
        // the ad mode and pro state stored in SettingsPrefs.
        billing.initWithListeners(this, true, onNotPurchasedAction, proListener, worldAdsListener);

        setContentView(R.layout.consent_layout);

        handler = new Handler();

        // The spinner cannot be cancelled by the user; it stays up until dismissProgressDialog
        // runs, at the latest from onDestroy.
        progressDialog = new ImmersiveProgressDialog(ConsentActivity.this, R.style.myprogressdialog_theme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.loading_abbreviated));
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(ConsentActivity.this, (R.drawable.rounded_rect_popup)));


        cardView1    = findViewById(R.id.card_1);
        cardView2    = findViewById(R.id.card_2);
        cardView3    = findViewById(R.id.card_3);
        oneMonthPriceText = findViewById(R.id.price1);
        threeMonthPriceText = findViewById(R.id.price2);
        oneYearPriceText = findViewById(R.id.price3);
        imageView1   = findViewById(R.id.radio_1);
        imageView2   = findViewById(R.id.radio_2);
        imageView3   = findViewById(R.id.radio_3);
        continueButton      = findViewById(R.id.btnContinue);
        priceSummary   = findViewById(R.id.price_text);
        // Placeholder text built from the static fallback month price, always with the trial
        // wording; selectOneMonth replaces it once prices load.
        priceSummary.setText("* " + getString(R.string.free_trial) + " " + getString(R.string.then) + " " + oneMonthPrice + " / " + getString(R.string.month) + ". " + getString(R.string.cancel_anytime));

    } //end of onCreate()


    /**
     * Volatile because billing callbacks may arrive off the UI thread; it turns launchMainActivity
     * into a one-shot until onResume clears it.
     */
    private volatile boolean finishing;
    /**
     * Used when billing reports no purchase: personalised ads, no pro. It returns early if a
     * transition has already started.
     */
    private final Runnable onNotPurchasedAction = new Runnable() {
        @Override
        public void run() {
            if(finishing) return;

            SettingsPrefs.adState = SettingsPrefs.AdsMode.PERSONALADS;
            SettingsPrefs.proVersion = false;

            launchMainActivity();
        }
    };
    /**
     * Grants pro by choosing ad-free mode and saving "Pro version" as true; the plan argument is
     * not read.
     */
    private final PurchaseFlow.ProListener proListener = new PurchaseFlow.ProListener() {
        @Override
        public void gotPro(PurchaseFlow.Plan plan) {
            Log.e(TAG, "pro_listener :: billing pro version");

            SettingsPrefs.adState = SettingsPrefs.AdsMode.ADFREE;
            SettingsPrefs.proVersion = true;

            SettingsPrefs.saveBoolean("Pro version", true);

            launchMainActivity();
        }
    };
    /**
     * Logs consent_ads, then stores the same non-pro, personalised-ads state as
     * onNotPurchasedAction.
     */
    private final Runnable worldAdsListener = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "world_ads_listener :: event");

            analytics.logEvent("consent_ads", null);

            SettingsPrefs.adState = SettingsPrefs.AdsMode.PERSONALADS;
            SettingsPrefs.proVersion = false;

            launchMainActivity();
        }
    };

    private PurchaseFlow billing;
    /**
     * Null until the price query succeeds, and reset to null if a later query fails;
     * onPurchaseClick does nothing while it is null.
     */
    private ProductDetails productDetails = null;
    /**
     * The offer for the last selected plan. It changes only while productDetails is loaded, so it
     * can lag behind the highlighted card.
     */
    private OfferInfo selectedOffer;

    private View cardView1;
    private View cardView2;
    private View cardView3;
    private TextView oneMonthPriceText;
    private TextView threeMonthPriceText;
    private TextView oneYearPriceText;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    /**
     * Static fallback prices shown before loading. onProductDetailsLoaded overwrites them with
     * store-formatted prices, and all instances share them.
     */
    public static String oneMonthPrice = "4.99 $";
    public static String threeMonthPrice = "12.99 $";
    public static String oneYearPrice = "39.99 $";


    private TextView continueButton;
    private TextView priceSummary;
    /**
     * Wires the close button to onClose, shows the current static prices, starts the async price
     * query and attaches the card handlers. Card 1 selects one year, card 2 one month and card 3
     * three months.
     */
    public void showConsentForm(Runnable onClose) {

        Log.e(TAG, "showWorldConsentFormNew");
        analytics.logEvent("show_consent_new", null);

        View closeBtn = findViewById(R.id.close_button);
        closeBtn.setOnClickListener(v -> {
            analytics.logEvent("close_button_consent", null);
            if (onClose != null) onClose.run();
        });

        oneMonthPriceText.setText(oneMonthPrice);
        threeMonthPriceText.setText(threeMonthPrice);
        oneYearPriceText.setText(oneYearPrice);

        bindPrices(oneMonthPriceText, threeMonthPriceText, oneYearPriceText);

        cardView1.setOnClickListener(v -> onOneYearClick(v));
        cardView2.setOnClickListener(v -> onCardOneClick(v));
        cardView3.setOnClickListener(v -> onCardTwoClick(v));

        continueButton.setOnClickListener(v -> onPurchaseClick(v));
    }

    private void onCardOneClick(View v) {
        selectOneMonth();
    }

    private void onCardTwoClick(View v) {
        selectThreeMonths();
    }

    /**
     * When offline it shows the plan dialog and stops. Otherwise a purchase starts only if both
     * the details and an offer are present; if not, the tap is ignored.
     */
    private void onPurchaseClick(View v) {
        if (!NetworkMonitor.isNetworkConnected(this)) {
            PlanDialogs.showPlanDialog(this, null);
            return;
        }

        if (productDetails != null && selectedOffer != null) {
            billing.launchPurchase(this, productDetails, selectedOffer.getToken());
        }
    }

    /**
     * Resets the radio images now and swaps card backgrounds 100 ms later on the handler. It then
     * resolves the "1m" offer and rewrites the summary, for example "* <free_trial> <then> 4.99 $
     * / <month>. <cancel_anytime>" when that offer has a trial.
     */
    private void selectOneMonth() {
        Resources res = this.getResources();
        Drawable card_bg_btn_unselected_top = ResourcesCompat.getDrawable(res, R.drawable.consent_widget_card_bg_unselected,
                null);
        Drawable card_bg_btn_unselected = ResourcesCompat.getDrawable(res, R.drawable.consent_widget_card_bg_unselected_outline,
                null);
        Drawable card_bg_btn_selected_top = ResourcesCompat.getDrawable(res, R.drawable.consent_widget_card_bg_selected,
                null);
        Drawable card_bg_btn_selected = ResourcesCompat.getDrawable(res, R.drawable.consent_widget_card_bg_selected_outline,
                null);
        
        imageView1.setImageDrawable(card_bg_btn_unselected);
        imageView2.setImageDrawable(card_bg_btn_unselected_top);
        imageView3.setImageDrawable(card_bg_btn_unselected);

        // card backgrounds are swapped shortly after the radio images
        handler.postDelayed(() -> applyCardBackgroundsOneMonth(card_bg_btn_selected, card_bg_btn_selected_top), 100);

        if (productDetails != null) {
            selectedOffer = OfferResolver.getOfferInfo(productDetails, "1m");
        }
        // Without an offer, the summary falls back to the static string, which may still hold the
        // placeholder price.
        String priceText = selectedOffer != null ? selectedOffer.getFormattedPrice() : oneMonthPrice;
        // The trial wording appears only when the resolved offer reports a trial; otherwise the
        // summary starts with just "* ".
        String prefix = (selectedOffer != null && selectedOffer.isTrialAvailable())
                ? "* " + getString(R.string.free_trial) + " " + getString(R.string.then) + " "
                : "* ";
        String summary = prefix + priceText + " / " + getString(R.string.month) + ". " + getString(R.string.cancel_anytime);
        priceSummary.setText(summary);
        // Keeps the button label in line with the trial state of the offer just selected.
        updateContinueButton();
    }

    /**
     * Same flow as selectOneMonth with the "3m" offer. Card 2 gets the separate middle drawable.
     */
    private void selectThreeMonths() {
        Resources res = this.getResources();
        Drawable card_bg_btn_unselected_top = ResourcesCompat.getDrawable(res, R.drawable.consent_widget_card_bg_unselected,
                null);
        Drawable card_bg_btn_unselected = ResourcesCompat.getDrawable(res, R.drawable.consent_widget_card_bg_unselected_outline,
                null);
        Drawable card_bg_btn_selected_top = ResourcesCompat.getDrawable(res, R.drawable.consent_widget_card_bg_selected,
                null);
        Drawable card_bg_btn_selected = ResourcesCompat.getDrawable(res, R.drawable.consent_widget_card_bg_selected_outline,
                null);
        
        Drawable card_bg_btn_top = ResourcesCompat.getDrawable(res, R.drawable.consent_widget_card_bg_middle, null);

        imageView1.setImageDrawable(card_bg_btn_unselected);
        imageView2.setImageDrawable(card_bg_btn_unselected);
        imageView3.setImageDrawable(card_bg_btn_unselected_top);

        handler.postDelayed(() -> applyCardBackgroundsThreeMonths(card_bg_btn_selected, card_bg_btn_top, card_bg_btn_selected_top), 100);

        if (productDetails != null) {
            selectedOffer = OfferResolver.getOfferInfo(productDetails, "3m");
        }

        String priceText = selectedOffer != null ? selectedOffer.getFormattedPrice() : threeMonthPrice;
        String prefix = (selectedOffer != null && selectedOffer.isTrialAvailable())
                ? "* " + getString(R.string.free_trial) + " " + getString(R.string.then) + " "
                : "* ";
        String summary = prefix + priceText + " / " + getString(R.string.three_months) + ". " + getString(R.string.cancel_anytime);
        priceSummary.setText(summary);
        updateContinueButton();
    }

    /**
     * Same flow with the "1y" offer. The radio image for card 1 gets the top variant, matching
     * card 1's link to this plan.
     */
    private void selectOneYear() {
        Resources res = this.getResources();
        Drawable card_bg_btn_unselected_top = ResourcesCompat.getDrawable(res, R.drawable.consent_widget_card_bg_unselected,
                null);
        Drawable card_bg_btn_unselected = ResourcesCompat.getDrawable(res, R.drawable.consent_widget_card_bg_unselected_outline,
                null);
        Drawable card_bg_btn_selected_top = ResourcesCompat.getDrawable(res, R.drawable.consent_widget_card_bg_selected,
                null);
        Drawable card_bg_btn_selected = ResourcesCompat.getDrawable(res, R.drawable.consent_widget_card_bg_selected_outline,
                null);
        Drawable card_bg_btn_top = ResourcesCompat.getDrawable(res, R.drawable.consent_widget_card_bg_middle, null);
        imageView1.setImageDrawable(card_bg_btn_unselected_top);
        imageView2.setImageDrawable(card_bg_btn_unselected);
        imageView3.setImageDrawable(card_bg_btn_unselected);

        handler.postDelayed(() -> applyCardBackgroundsOneYear(card_bg_btn_selected_top, card_bg_btn_top, card_bg_btn_selected), 100);

        if (productDetails != null) {
            selectedOffer = OfferResolver.getOfferInfo(productDetails, "1y");
        }

        String priceText = selectedOffer != null ? selectedOffer.getFormattedPrice() : oneYearPrice;
        String prefix = (selectedOffer != null && selectedOffer.isTrialAvailable())
                ? "* " + getString(R.string.free_trial) + " " + getString(R.string.then) + " "
                : "* ";
        String summary = prefix + priceText + " / " + getString(R.string.yearly) + ". " + getString(R.string.cancel_anytime);
        priceSummary.setText(summary);
        updateContinueButton();
    }

    /**
     * The label depends only on whether the current offer has a trial. With no offer it shows the
     * plain join label.
     */
    private void updateContinueButton() {
        if (selectedOffer != null && selectedOffer.isTrialAvailable()) {
            continueButton.setText(R.string.slider_start_a_trial_and_join_button_label);
        } else {
            continueButton.setText(R.string.slider_join_button_label);
        }
    }

    /**
     * The callback's thread is not assumed: onProductDetailsLoaded posts every view change through
     * runOnUiThread.
     */
    private void bindPrices(TextView priceView1, TextView priceView2, TextView priceView3) {
        billing.queryDefaultSubsAsync(productDetails -> onProductDetailsLoaded(priceView1, priceView2, priceView3, productDetails));
    }

    private void onProductDetailsLoaded(TextView priceView1, TextView priceView2, TextView priceView3,
                                        ProductDetails productDetails) {
        // Stored before the null check, so a failed query clears earlier details and turns
        // purchases off.
        this.productDetails = productDetails;
        if (productDetails == null) {
            return;
        }

        OfferInfo oneMonth = OfferResolver.getOfferInfo(productDetails, "1m");
        OfferInfo threeMonths = OfferResolver.getOfferInfo(productDetails, "3m");
        OfferInfo oneYear = OfferResolver.getOfferInfo(productDetails, "1y");

        // Each plan keeps its fallback price when the store has no matching offer.
        if (oneMonth != null) {
            oneMonthPrice = oneMonth.getFormattedPrice();
        }
        if (threeMonths != null) {
            threeMonthPrice = threeMonths.getFormattedPrice();
        }
        if (oneYear != null) {
            oneYearPrice = oneYear.getFormattedPrice();
        }

        // Posted after the static fields are updated, so each runnable reads the new price.
        runOnUiThread(() -> bindOneMonthPrice(priceView1));
        runOnUiThread(() -> bindThreeMonthPrice(priceView2));
        runOnUiThread(() -> bindOneYearPrice(priceView3));

        // Preselects a plan only on the first successful load, so a user's choice is not
        // overridden. Like the price views, it is updated on the UI thread.
        if (selectedOffer == null) {
            runOnUiThread(() -> selectOneMonth());
        }
    }

    /**
     * Static binders read the shared price fields when they run, not when they are posted.
     */
    private static void bindOneMonthPrice(TextView textView) {
        textView.setText(oneMonthPrice);
    }

    private static void bindThreeMonthPrice(TextView textView) {
        textView.setText(threeMonthPrice);
    }

    private static void bindOneYearPrice(TextView textView) {
        textView.setText(oneYearPrice);
    }

    /**
     * Called from selectOneMonth, where cards 1 and 3 receive the same selected-outline drawable
     * and card 2 the plain selected one.
     */
    private void applyCardBackgroundsOneMonth(Drawable selectedTop, Drawable selectedBottom) {
        cardView1.setBackground(selectedTop);
        cardView2.setBackground(selectedBottom);
        cardView3.setBackground(selectedTop);
    }

    /**
     * Called from selectThreeMonths with the outline, middle and plain selected drawables for
     * cards 1 to 3.
     */
    private void applyCardBackgroundsThreeMonths(Drawable selectedTop,
                                                Drawable selectedMiddle,
                                                Drawable selectedBottom) {
        cardView1.setBackground(selectedTop);
        cardView2.setBackground(selectedMiddle);
        cardView3.setBackground(selectedBottom);
    }

    /**
     * Called from selectOneYear with the plain selected, middle and outline drawables for cards 1
     * to 3.
     */
    private void applyCardBackgroundsOneYear(Drawable selectedTop,
                                            Drawable selectedMiddle,
                                            Drawable selectedBottom) {
        cardView1.setBackground(selectedTop);
        cardView2.setBackground(selectedMiddle);
        cardView3.setBackground(selectedBottom);
    }

    private void onOneYearClick(View v) {
        selectOneYear();
    }


    /**
     * Created in onCreate on the main thread, so the delayed background swaps run on the UI
     * thread.
     */
    private Handler handler;

    public void launchMainActivity() {
        // The first caller wins; later billing callbacks are ignored until onResume resets the
        // flag.
        if(finishing) return; else finishing = true;

        overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_in);
        Intent intent = new Intent(ConsentActivity.this, LaunchActivity3.class);
        // Tells LaunchActivity3 which screen started it.
        intent.putExtra("came_from", ConsentActivity.class.getSimpleName());
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private ImmersiveProgressDialog progressDialog;
    /**
     * Safe to call repeatedly; it does nothing if the dialog was never created or is already
     * hidden.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving its activity's window.
        dismissProgressDialog();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed after logging, so this screen can only be left through the
        // close button or a billing outcome.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            FirebaseAnalytics.getInstance(this).logEvent("back_button_consent", null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clears the guard and registers the callbacks on a fresh PurchaseFlow,
        // including the first resume right after onCreate's own registration.
        finishing = false;
        billing = new PurchaseFlow();
        billing.initWithListeners(this, true, onNotPurchasedAction, proListener, worldAdsListener);
    }

    public static int created = 0;
}
