/*
 * Base activity that reads the caller tag from its launch intent and, when asked, runs a Google
 * Play in-app billing subscription purchase through IabHelper. onCreate fills came_from.
 * startSubscription is a separate entry point that subclasses call: it creates a helper, waits for
 * the helper's asynchronous setup and only then launches the purchase flow. The setup outcome is
 * kept in is_gps_setup_succes.
 */
package com.alreno.photoscannerpdftrial.CustomActivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.alreno.photoscannerpdftrial.ForInAppPurchasing.IabBroadcastReceiver;
import com.alreno.photoscannerpdftrial.ForInAppPurchasing.IabHelper;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;

public class ActivityForPurchases extends AppCompatActivity{
    public String came_from;
    public static final String CAME_FROM ="came from";
    //================================================================================= screen data setter
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent it = getIntent();
        if (it != null) {
            // String.valueOf turns a missing extra into the four-letter string "null", so
            // came_from is non-null whenever an intent exists; it stays null only when getIntent()
            // returned null.
            came_from = String.valueOf(it.getStringExtra(CAME_FROM));
        } else AppData.logError(AppData.logTag, "Intent is null " + this.getClass().getSimpleName());
    }

    //=============================================================================== in-App module init

    //For Purchases
    private IabHelper mHelper;
    private static final String base64EncodedPublicKey ="YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private static final int SUBSCRIPTION_REQUEST_CODE = 1;
    private IabBroadcastReceiver mBroadcastReceiver;
    private boolean is_gps_setup_succes;
    private static final String payload = "primescanner";
    private static final String in_app_purchace_name = "scanner_pro";
    private static final String ad_free_subscription = "adfreeversion";
    /**
     * Each call builds a fresh IabHelper and overwrites mHelper; the purchase can start only
     * inside the setup callback, after billing is connected.
     */
    public void startSubscription() {
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        Log.e("test", "start subscr");
        mHelper.startSetup(result -> {
            if(!result.isSuccess()){
                AppData.logError("TAG", "In-app Billing setup failed: " + result);
                is_gps_setup_succes=false;
            }

            else {
                // Returns without launching if mHelper has been cleared by the time setup reports
                // back.
                if (mHelper == null) return;
                is_gps_setup_succes = true;
                AppData.logError("TAG", "In-app Billing is set up OK");

                // launch purchase
                try {
                    // The request code identifies this flow's result, and payload is sent as the
                    // developer payload along with the ad-free subscription SKU.
                    mHelper.launchPurchaseFlow(ActivityForPurchases.this, ad_free_subscription, SUBSCRIPTION_REQUEST_CODE, (result1, inventory) -> {
                        if (!result1.isFailure()) {
                            inventory.handleFailure();
                            throw null;
                        } else
                            // 7 = item already owned
                            if (result1.getResponse() == 7) {

                                // An already-owned result only produces a log entry here, with its
                                // text chosen by AppSettings.volobo3; no setting is changed.
                                if (!AppSettings.volobo3) {
                                    AppData.logError(AppData.logTag, "We restore ad-free subscr!");
                                } else AppData.logError(AppData.logTag, "MainScreen.volobo2 already true");
                            }
                    }, payload);
                } catch (IabHelper.IabException e) { e.printStackTrace(); }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
