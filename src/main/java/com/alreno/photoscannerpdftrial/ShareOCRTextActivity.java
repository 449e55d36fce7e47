/*
 * Builds the screen for sharing recognised text. Like the document export screen, it picks a
 * portrait or landscape layout from MainScreen.orientation, hides the ad view and pre-fills the
 * name from GalleryView.documentName. It also wires a language row to OcrLanguageClickListener and
 * lists every ACTION_SEND app under an "SD card" entry. Views and the OCR task are kept in public
 * static fields that other classes can read. onCreate assigns them, so it must run before anything
 * reads them. There is no size estimate and no save dialog here.
 */
package com.alreno.photoscannerpdftrial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareOCRTextActivity extends Activity {

    public static ListView shareListView;
    public static ShareDocumentAdapter pageAdapter;
    public static EditText documentNameEdit;
    public static TextView topOfDocsTextView;
    public static Activity activity;
    public static DisplayMetrics displayMetrics;
    public LinearLayout topCoverLayout;
    public LinearLayout ocrLanguageLayout;
    public LinearLayout documentLayout;
    public static int adState;
    public static AdView adView;
    public static boolean showPreview=true;
    public static boolean isSaving=false;
    public static String defaultFolderName="Recent";
    private static String emptyText="";
    public static int defaultTextSize=16;
    public static int maxQuality=50;
    public static ProgressBar progressBar;
    /**
     * Looked up from progressBar1 and hidden at start.
     */
    public static ProgressBar progressBarHidden;
    public static OcrTask ocrTask;

    String logTag="Android : ";


    /**
     * True only when an active network exists and reports itself both available and connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Detaches adView from the content FrameLayout if set, then makes documentLayout fill its
     * parent; needs documentLayout assigned first.
     */
    public void hideAdView() {
        isNetworkAvailable();
        adState=0;

        if (adView!=null)
            ((FrameLayout)getWindow().getDecorView().findViewById(android.R.id.content)).removeView(adView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        documentLayout.setLayoutParams(params);
    }

    /**
     * requestWindowFeature has to come before setContentView, and every findViewById after it
     * depends on a layout having been set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;




        this.requestWindowFeature(Window.FEATURE_NO_TITLE);


        if (MainScreen.orientation==Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.shareocrtextactivity);
        }

        // Orientation value 0 selects the landscape layout; only this and ORIENTATION_PORTRAIT
        // choose one.
        if (MainScreen.orientation==0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.shareocrtextactivityland);
        }

        ocrLanguageLayout=(LinearLayout)findViewById(R.id.ocrLanguage);

        progressBarHidden=(ProgressBar)findViewById(R.id.progressBar1);
        progressBarHidden.setVisibility(View.INVISIBLE);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        pageAdapter=new ShareDocumentAdapter(this, GalleryView.adapterItems);


        documentLayout =(LinearLayout) findViewById(R.id.sharedocumentview);
        hideAdView();



        topCoverLayout=(LinearLayout)findViewById(R.id.topCover);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GalleryView.topCoverSize.height);
        topCoverLayout.setLayoutParams(topParams);


        topOfDocsTextView = (TextView)findViewById(R.id.topOfDocsView);
        // Pixel text size: portrait is 0.37 of textSizeBase (100 gives 37 px), landscape scales by
        // GalleryView.textScale.
        if (MainScreen.orientation==Configuration.ORIENTATION_PORTRAIT)
            topOfDocsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(GalleryView.textSizeBase*0.37f));
        else topOfDocsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(GalleryView.textSizeBase*GalleryView.textScale));

        EditText et=(EditText)findViewById(R.id.newDocumentName);
        documentNameEdit=(EditText)findViewById(R.id.newDocumentName);

        ocrLanguageLayout.setOnClickListener(new OcrLanguageClickListener(this));

        // Unlike document export, the name never gets a page-number suffix.
        et.setText(GalleryView.documentName);
        String s = et.getText().toString();

        ArrayList<ShareTarget> targets = new ArrayList<ShareTarget>();
        ArrayList<ShareTarget> preferredTarget = new ArrayList<ShareTarget>();

        // Probe intent only; the wildcard type lets queryIntentActivities return every ACTION_SEND
        // handler.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "test");
        intent.setType("*/*");

        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> li = pm.queryIntentActivities(intent, 0);

        // Exact, case-sensitive label matches. "Gmail" is left out of targets and appears only via
        // preferredTarget; all four fixed labels are copied into preferredTarget.
        for (ResolveInfo ri : li) {
            ShareTarget target = new ShareTarget(ri.loadLabel(pm).toString(), ri.loadIcon(pm), ri);
            if (!target.label.contentEquals("Gmail")||target.label.contentEquals("Dropbox"))
                targets.add(target);
            if (target.label.contentEquals("Gmail"))
                preferredTarget.add(target);
            if (target.label.contentEquals("Dropbox"))
                preferredTarget.add(target);
            if (target.label.contentEquals("Mail"))
                preferredTarget.add(target);
            if (target.label.contentEquals("Drive"))
                preferredTarget.add(target);
        }

        // Preferred targets go first, the SD card entry above them
        Collections.sort(targets, new ShareTargetComparator());
        // Sorting the lists separately keeps the preferred block together when it is prepended.
        Collections.sort(preferredTarget, new ShareTargetComparator());
        targets.addAll(0, preferredTarget);

        // The folder icon marks the SD card entry, which has no ResolveInfo; the themed
        // getDrawable needs Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            targets.add(0, new ShareTarget("SD card",getResources().getDrawable(R.drawable.folder, getBaseContext().getTheme()),null));
        } else {
            targets.add(0, new ShareTarget("SD card",getResources().getDrawable(R.drawable.folder),null));
        }


        shareListView = (ListView) findViewById(R.id.ggListView);

        ShareTargetAdapter targetAdapter = new ShareTargetAdapter(this, targets);
        shareListView.setAdapter(targetAdapter);

    }

    /**
     * Lifecycle callbacks here only call super and log under logTag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag,"The onDestroy() event");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag,"The onPause() event");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag,"The onResume() event");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(logTag,"The onStart() event");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(logTag,"The onStop() event");
    }


}
