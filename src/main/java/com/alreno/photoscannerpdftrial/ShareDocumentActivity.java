/*
 * Builds the export screen for scanned pages. It picks a portrait or landscape layout from
 * MainScreen.orientation, estimates output sizes for three quality levels, pre-fills a document
 * name, and lists every app that accepts ACTION_SEND under a leading "SD card" entry. State lives
 * mostly in public static fields (activity, dialogs, spinners, saveTask, progress bars), which
 * other classes can read. The dialog helpers and startSaveTask are invoked through listener
 * objects built with this activity. onCreate must run before them, because they rely on activity
 * and formatSpinner, which only onCreate assigns.
 */
package com.alreno.photoscannerpdftrial;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Most views and dialogs are held in static fields, so each new instance's onCreate overwrites the
 * previous instance's references.
 */
public class ShareDocumentActivity extends Activity {

    public static ListView shareListView;
    public static ShareDocumentAdapter pageAdapter;
    public static EditText documentNameEdit;
    public static TextView topOfDocsTextView;
    public static Activity activity;
    public static DisplayMetrics displayMetrics;
    public LinearLayout topCoverLayout;
    public LinearLayout documentLayout;
    /**
     * Only written here, by hideAdView, which always sets it to 0.
     */
    public static int adState;
    public static AdView adView;
    public static Spinner formatSpinner;
    /**
     * Replaced each time showProgressDialog runs, so it holds only the most recent loading dialog.
     */
    public static AlertDialog loadingDialog;
    public static ProgressBar progressBarHorizontal;
    /**
     * Shared by the save-cancel and load-cancel dialogs; whichever was shown last is the one
     * referenced.
     */
    public static AlertDialog cancelDialog;
    public static PdfSaveTask saveTask;
    public static boolean showPreview=true;
    public static boolean isSaving=false;
    public static String lastSavedPath;
    public static String defaultFolderName="Recent";
    private static String emptyText="";
    public static int defaultTextSize=16;
    public static int maxQuality=50;
    public static ProgressBar progressBar;

    String logTag="Android : ";


    /**
     * Copies src into dst with a 1 KB buffer, overwriting dst. Both streams are closed in finally
     * blocks, so they are released even if read or write throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // FileInputStream.read returns -1 at end of file, which ends the loop; each pass
                // writes only the len bytes actually read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }


    /**
     * Returns true only when there is an active network that reports itself both available and
     * connected; getActiveNetworkInfo is queried afresh for each check.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Removes adView from the window's content FrameLayout when one exists, then stretches
     * documentLayout to fill its parent; documentLayout must already be assigned, as onCreate does
     * just before calling this.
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
     * The dialog is built with setCancelable(false), so it can be left only through the cancel
     * button listener or the key listener. Title and view are set before show.
     */
    public void showProgressDialog(int titleId) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.pdfgenerationdialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);

        layout.findViewById(R.id.buttonCancelLoading).setOnClickListener(new CancelLoadingClickListener(this));

        builder.setOnKeyListener(new CancelLoadingKeyListener(this));

        loadingDialog =builder.create();
        loadingDialog.setTitle(titleId);

        loadingDialog.setView(layout);
        // The bar is stored statically and reset to 0, so a reopened dialog does not show the
        // progress of an earlier run.
        progressBarHorizontal =(ProgressBar) layout.findViewById(R.id.progressBarHorizontal);
        progressBarHorizontal.setProgress(0);
        progressBarHorizontal.setProgressDrawable(getResources().getDrawable(R.drawable.olderbarstyle));

        loadingDialog.show();
    }

    public void showCancelSaveDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setPositiveButton(R.string.Yes, new ConfirmCancelSaveListener(this));
        alert.setNegativeButton(R.string.No, new DismissCancelSaveListener(this));
        alert.setTitle(R.string.messageCancelSavePDFDocumentTitle);
        alert.setMessage(R.string.messageCancelSavePDFDocumentMessage);
        cancelDialog = alert.create();
        cancelDialog.show();
    }

    public void showCancelLoadDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setPositiveButton(R.string.Yes, new ConfirmCancelLoadListener(this));
        alert.setNegativeButton(R.string.No, new DismissCancelLoadListener(this));
        alert.setTitle(R.string.messageCancelSavePDFDocumentTitle);
        alert.setMessage(R.string.messageCancelLoadDocumentMessage);
        cancelDialog = alert.create();
        cancelDialog.show();
    }

    /**
     * The help message follows the format spinner: position 0 uses the internal-storage text,
     * position 1 the SD-card text, and any other position leaves the dialog without a message.
     */
    public void showSavePathDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.helpTitleForAlertMessageBrowsePathForPDFSaveToSD);

        if (formatSpinner.getSelectedItemPosition()==0)
            alert.setMessage(GalleryView.savePathHelpInternal);
        if (formatSpinner.getSelectedItemPosition()==1)
            alert.setMessage(GalleryView.savePathHelpSdCard);


        alert
                .setNegativeButton(activity.getString(R.string.browseBtn), new BrowsePathClickListener(this))
                .setPositiveButton(activity.getString(R.string.saveInPathBtn), new SaveInPathClickListener(this)).show();
    }

    /**
     * A fresh task is built on every call, since an AsyncTask instance can be executed only once.
     */
    public void startSaveTask() {
        SaveDocumentTask task=new SaveDocumentTask(this);
        task.execute();
    }

    /**
     * Order matters: requestWindowFeature must precede setContentView, views are looked up only
     * after a layout is set, and documentLayout is assigned before hideAdView uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;




        this.requestWindowFeature(Window.FEATURE_NO_TITLE);


        // Only ORIENTATION_PORTRAIT and 0 select a layout; 0 picks the landscape variant.
        if (MainScreen.orientation==Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.sharedocumentactivity);
        }

        if (MainScreen.orientation==0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.sharedocumentactivityland);
        }

        progressBar=(ProgressBar)findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.INVISIBLE);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        pageAdapter=new ShareDocumentAdapter(this, GalleryView.adapterItems);


        documentLayout =(LinearLayout) findViewById(R.id.sharedocumentview);
        hideAdView();



        topCoverLayout=(LinearLayout)findViewById(R.id.topCover);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GalleryView.topCoverSize.height);
        topCoverLayout.setLayoutParams(topParams);


        topOfDocsTextView = (TextView)findViewById(R.id.topOfDocsView);
        // Text size is in raw pixels: portrait uses 0.37 of textSizeBase (base 100 gives 37 px),
        // landscape uses GalleryView.textScale instead.
        if (MainScreen.orientation==Configuration.ORIENTATION_PORTRAIT)
            topOfDocsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(GalleryView.textSizeBase*0.37f));
        else topOfDocsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(GalleryView.textSizeBase*GalleryView.textScale));

        EditText et=(EditText)findViewById(R.id.newDocumentName);
        documentNameEdit=(EditText)findViewById(R.id.newDocumentName);

        formatSpinner=(Spinner) findViewById(R.id.file_format_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getBaseContext(), R.array.formats_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(adapter);
        formatSpinner.setOnItemSelectedListener(new FormatSelectedListener(this));

        // Size estimate in kilobytes, feeding the three labels of the size spinner.
        float currentSize=0;

        // With the preview hidden, every page counts: files of 512000 and 1536000 bytes sum to 500
        // + 1500 = 2000 KB.
        if (MainScreen.previewView.getVisibility()==View.INVISIBLE) {
            for (int i = 0; i < GalleryView.pageCount; i++) {
                String path = GalleryView.pages.get(i).getPath();
                currentSize += new File(path).length()/1024f;
            }
        }

        // With the preview visible, only one file is measured. The path starts as prefix "000.jpg"
        // and switches to "001.jpg" when that is missing. If pages is non-empty, the current
        // page's path overrides both.
        if (MainScreen.previewView.getVisibility()==View.VISIBLE) {
            String path=String.format(GalleryView.imagePathPrefix + "%03d.jpg", 0);
            if (new File(path).exists())
                path=String.format(GalleryView.imagePathPrefix + "%03d.jpg", 0);
            else {
                path=String.format(GalleryView.imagePathPrefix + "%03d.jpg", 1);
                if (new File(path).exists())
                    path=String.format(GalleryView.imagePathPrefix + "%03d.jpg", 1);
            }
            if (GalleryView.pages.size()>0) {
                path=GalleryView.pages.get(GalleryView.currentPageIndex).getPath();
                if (new File(path).exists())
                    path=GalleryView.pages.get(GalleryView.currentPageIndex).getPath();
            }

            float size=new File(path).length()/1024f;
            // A missing or empty file yields 0 KB, which is replaced by 5000 KB.
            if (size==0)
                size=5000;
            currentSize=size;
        }

        // KB to MB. For 2000 KB: full 1.95 MB, optimal 2000*0.11/1024 = 0.21 MB, minimum
        // 2000*0.04/1024 = 0.08 MB. String.format follows the default locale, so the decimal
        // separator may be a comma.
        float result=currentSize/1024f;


        String full=String.format("%.2f", result)+" MB";
        String optimal=String.format("%.2f", currentSize*0.11f/1024f)+" MB";
        String minimum=String.format("%.2f", currentSize*0.04f/1024f)+" MB";

        ArrayList<String> spinnerArray = new ArrayList<>();
        spinnerArray.add("The Best ("+full+")");
        spinnerArray.add("Optimal ("+optimal+")");
        spinnerArray.add("Minimal size ("+minimum+")");

        Spinner spinner = (Spinner) findViewById(R.id.file_size_spinner);
        ArrayAdapter<String> sizeAdapter= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, spinnerArray);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(sizeAdapter);

        String fullDisplay=String.format("%.2f", currentSize/1024f)+" MB";

        spinner.setOnItemSelectedListener(new SizeSelectedListener(this, currentSize));

        // qualityMode maps to spinner rows in reverse: 2 selects row 0 with no limit, 1 selects
        // row 1 with limit 90, 0 selects row 2 with limit 50. Passing false to setSelection skips
        // the selection animation.
        if (GalleryView.qualityMode==2) {
            spinner.setSelection(0, false);
            GalleryView.qualityLimited=false;
            fullDisplay=String.format("%.2f", currentSize/1024f)+" MB";
        }

        if (GalleryView.qualityMode==1) {
            spinner.setSelection(1, false);
            GalleryView.qualityLimited=true;
            GalleryView.qualityLimit=90;
            fullDisplay=String.format("%.2f", currentSize*0.11f/1024f)+" MB";
        }

        if (GalleryView.qualityMode==0) {
            spinner.setSelection(2, false);
            GalleryView.qualityLimited=true;
            GalleryView.qualityLimit=50;
            fullDisplay=String.format("%.2f", currentSize*0.04f/1024f)+" MB";
        }



        // A whole-document export uses the plain name; a single previewed page gets its 1-based
        // number appended, so "Scan" at index 2 becomes "Scan_3".
        if (MainScreen.previewView.getVisibility()==View.INVISIBLE)
            et.setText(GalleryView.documentName);
        else et.setText(GalleryView.documentName+ "_"+Integer.toString(GalleryView.currentPageIndex+1));
        String s = et.getText().toString();

        ArrayList<ShareTarget> targets = new ArrayList<ShareTarget>();
        ArrayList<ShareTarget> preferredTarget = new ArrayList<ShareTarget>();

        // Probe intent, never started. The dummy text and wildcard type make queryIntentActivities
        // return every activity that handles ACTION_SEND.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "test");
        intent.setType("*/*");

        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> li = pm.queryIntentActivities(intent, 0);

        // Labels are compared exactly and case-sensitively. An entry labelled "Gmail" is kept out
        // of targets and reaches the list only through preferredTarget. Each of the four fixed
        // labels is copied into preferredTarget.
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
        // The two lists are sorted separately, so the preferred block keeps its own order when
        // inserted at the front.
        Collections.sort(preferredTarget, new ShareTargetComparator());
        targets.addAll(0, preferredTarget);

        // The themed getDrawable overload exists only from Lollipop on; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This entry carries no ResolveInfo, unlike every resolved app entry.
            targets.add(0, new ShareTarget("SD card",getResources().getDrawable(R.drawable.sdcardshare, getBaseContext().getTheme()),null));
        } else {
            targets.add(0, new ShareTarget("SD card",getResources().getDrawable(R.drawable.sdcardshare),null));
        }


        shareListView = (ListView) findViewById(R.id.ggListView);

        ShareTargetAdapter targetAdapter = new ShareTargetAdapter(this, targets);
        shareListView.setAdapter(targetAdapter);

    }

    /**
     * These lifecycle callbacks only call super and log the event under logTag.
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
