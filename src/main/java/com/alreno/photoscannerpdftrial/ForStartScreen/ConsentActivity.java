/*
 * Shows a full-screen, portrait consent screen and moves on to LaunchActivity3 once the user's
 * choice arrives through BillingHelper callbacks. Each listener handed to setup sets
 * AppSettings.personalizedAds (true on accept or pro, false otherwise) and calls proceedToApp.
 * proceedToApp stores consentGiven and starts the next screen. The volatile finishing flag lets
 * only the first choice through. onResume clears that flag and builds a new helper, so the screen
 * can answer again when it returns to the front.
 */
package com.alreno.photoscannerpdftrial.ForStartScreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import billing.consent.BillingHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.Utils.listeners.EventListener;

public class ConsentActivity extends Activity{

    /**
     * Each onCreate sets this to 1 rather than incrementing it.
     */
    public static int createCount = 0;
    public static Activity instance;

    //Dialog
    public androidx.appcompat.app.c_2 consentDialog = null;

    /**
     * True from the first accepted choice until the next onResume.
     */
    private volatile boolean finishing;

    BillingHelper billingHelper;
    private FirebaseAnalytics analytics;

    private final EventListener acceptAdsListener = new EventListener() {
        @Override
        public void event() {
            if (!finishing) {
                AppSettings.personalizedAds = true;
                proceedToApp(true);
            }
        }
    };
    private final EventListener declineAdsListener = new EventListener() {
        @Override
        public void event() {
            AppSettings.personalizedAds = false;
            proceedToApp(true);
        }
    };
    private final EventListener declineAllListener = new EventListener() {
        @Override
        public void event() {
            AppSettings.personalizedAds = false;
            proceedToApp(false);
        }
    };
    private final EventListener analyticsConsentListener = new EventListener() {
        @Override
        public void event() {
            analytics.a("consent_ads", null);
            AppSettings.personalizedAds = false;
            proceedToApp(true);
        }
    };
    private final BillingHelper.ProListener proListener = new BillingHelper.ProListener() {
        @Override
        public void gotPro(BillingHelper.Purchase s) {
            Log.e("billing", "pro version");
            AppSettings.personalizedAds = true;

            // Closes the helper's consent dialog if it is still showing before moving on.
            dismissConsentDialog();
            proceedToApp(true);
        }
    };

    private void dismissConsentDialog() {
        // Every link is null-checked and dismiss runs only while the dialog shows, so with no
        // helper or no dialog this does nothing.
        if(billingHelper != null && billingHelper.consentDialog!=null && billingHelper.consentDialog.dialog!=null && billingHelper.consentDialog.dialog.isShowing()) billingHelper.consentDialog.dialog.dismiss();
    }

    public void proceedToApp(boolean agreed){
        if(!finishing) {
            finishing = true;
            // Only declineAllListener passes false; the other four paths pass true.
            AppSettings.consentGiven = agreed;
            overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_in);
            startActivity(new Intent(ConsentActivity.this, LaunchActivity3.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createCount = 1;

        instance = this;
        analytics = FirebaseAnalytics.getInstance(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must come before setContentView, which is why the layout is set
        // last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        billingHelper = new BillingHelper();
        // onResume runs right after onCreate and builds another helper, so the first open sets up
        // two helpers in turn.
        billingHelper.setup(this, true, acceptAdsListener, proListener, declineAdsListener, declineAllListener, analyticsConsentListener);

        setContentView(R.layout.newstartscreen);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing a showing dialog here keeps its window from outliving the destroyed activity.
        if(consentDialog!=null) {
            if(consentDialog.isShowing()) consentDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so it never closes this screen; any other
                // key gets the default handling.
                FirebaseAnalytics.getInstance(this).a("back_button_consent", null);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this reset, a choice made after returning here would be ignored by proceedToApp.
        finishing = false;

        billingHelper = new BillingHelper();
        billingHelper.setup(this, true, acceptAdsListener, proListener, declineAdsListener, declineAllListener, analyticsConsentListener);
    }

}
