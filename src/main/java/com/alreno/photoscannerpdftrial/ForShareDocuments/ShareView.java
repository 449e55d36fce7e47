/*
 * Renders a share panel as a custom RelativeLayout. It inflates its own layout, lets the user flip
 * between PDF and JPG and cycle a quality level, and shows an estimated output size.
 * buildShareGrid lays share targets out in fixed-width rows and wires each one to shareToTarget,
 * which hands the whole document or a single page to PdfShare or JpgShare. The choice of what to
 * share comes from the fields all_docs and format_pdf and the statics share_scope and
 * selected_page, plus the pager in PagerActivity, so these must be set before a target is tapped.
 * The progress dialog and its bar are kept in static fields.
 */
package com.alreno.photoscannerpdftrial.ForShareDocuments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentActivity;
import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentStore;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.Settings.PageSettings;
import com.alreno.photoscannerpdftrial.ShareTarget;
import com.alreno.photoscannerpdftrial.UI.ShareGridItemIV;
import com.alreno.photoscannerpdftrial.imaging.JpgShare;
import com.alreno.photoscannerpdftrial.imaging.PdfShare;

import java.io.File;
import java.util.ArrayList;

public class ShareView extends RelativeLayout {
    public LinearLayout gridLayer;
    private LinearLayout [] gridRows;
    public Activity activity;
    LayoutInflater inflater;
    public String share_name;
    public TextView DocumentSizeLabel;
    /**
     * Static, so every ShareView shares the last estimate; it holds the raw size first and is then
     * scaled by quality.
     */
    public static double doc_size_mb = 0.0;
    // 1 = PDF, 0 = JPG
    public int format_pdf = 1;
    /**
     * True shares every page of DocumentStore; false shares one page chosen by share_scope.
     */
    public boolean all_docs = true;
    public static AlertDialog alertDialog;
    public static ProgressBar loadingCircle;

    /**
     * share_scope is compared with this value, 1, and with selected_pages, a static int with no
     * initializer here, so it starts at 0.
     */
    public static int one_currentPage = 1;
    public static int selected_page = 0;
    public static int selected_pages;
    public static int share_scope;

    public void InitViews(Context context){
        // Attaches the layout directly to this view. It needs the inflater field, which is why
        // each constructor assigns it before calling this method.
        View rootView = inflater.inflate(R.layout.shareviewlayout, this, true);
        Button button = (Button) rootView.findViewById(R.id.formatButton);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(format_pdf == 1){
                    format_pdf = 0;
                    Button button = (Button)v;
                    button.setText("JPG");
                } else {
                    format_pdf = 1;
                    Button button = (Button)v;
                    button.setText("PDF");
                }
            }
        });

        Button fileSizeButton = (Button) rootView.findViewById(R.id.fileSizeButton);
        fileSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles quality 0 to 1, 1 to 2 and 2 back to 0, saves it, and recomputes the
                // estimate with the new factor.
                PageSettings.quality = (PageSettings.quality+1>2)?0:(PageSettings.quality+1);
                AppSettings.save("Quality", PageSettings.quality);
                updateSizeEstimate(context);
            }
        });
        DocumentSizeLabel = (TextView) rootView.findViewById(R.id.docSizeValue);
    }

    public void showProgressDialog(int titleResId, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pdfgenerationdialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        // Together with the key listener, this keeps the dialog open until code dismisses it:
        // consuming the back key's release leaves it nothing to close.
        builder.setCancelable(false);

        final View buttonLoadingCancel = view.findViewById(R.id.buttonCancelLoading);
        buttonLoadingCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });



        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    return true;
                }
                return false;
            }
        });

        alertDialog = builder.create();

        // устанавливаем заголовок
        alertDialog.setTitle(titleResId);
        // устанавливаем макет
        alertDialog.setView(view);
        // Stored statically with the dialog, with progress starting at 0.
        loadingCircle = view.findViewById(R.id.progressBarHorizontal);
        loadingCircle.setProgress(0);
        alertDialog.show();
    }

    public ShareView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        InitViews(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        InitViews(context);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        InitViews(context);
    }

    public static boolean direct_share = false;

    public ResolveInfo selectedTarget;
    public void buildShareGrid(final Activity activity, LinearLayout parent, ArrayList<ShareTarget> targets)
    {
        // Clears earlier rows so a rebuild does not stack a second grid under the first.
        parent.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gridRows = new LinearLayout[targets.size()];

        gridLayer = (LinearLayout) inflater.inflate(R.layout.share_grid_layer, null);
        gridLayer.getHeight();
        // Slot count per row comes from a template row that is never added; row count is the
        // ceiling of targets over slots, as in ShareDocumentActivityNew.buildScrollLayers.
        int layersCount = gridLayer.getChildCount();
        int layersX = ((targets.size() % layersCount == 0) ? targets.size() / layersCount : (targets.size() / layersCount) + 1);

        for (int i = 0; i < layersX; i++) {
            // gridLayer is replaced on each row, so afterwards it refers to the last row added.
            gridLayer = (LinearLayout) inflater.inflate(R.layout.share_grid_layer, null);
            parent.addView(gridLayer, i);
            for (int j = 0; j < layersCount; j++) {
                RelativeLayout frameLayout = (RelativeLayout) gridLayer.getChildAt(j);
                LinearLayout hsl_ll = (LinearLayout)frameLayout.getChildAt(0);

                if ((i * layersCount + j) >= targets.size()) {
                    hsl_ll.setVisibility(View.INVISIBLE);
                } else {
                    gridRows[i * layersCount + j] = hsl_ll;
                    ShareGridItemIV imageToInsert = hsl_ll.findViewById(R.id.iv);
                    TextView textView = hsl_ll.findViewById(R.id.tv);
                    textView.setText(targets.get(i * layersCount + j).label);
                    imageToInsert.setImageDrawable(targets.get(i * layersCount + j).icon);
                    final ResolveInfo resolveInfo = targets.get(i * layersCount + j).resolveInfo;
                    final ShareTarget target = targets.get(i * layersCount + j);
                    // A target with no ResolveInfo, such as the SD card entry, only shows a
                    // not-installed toast.
                    if(resolveInfo == null) {
                        hsl_ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(ShareView.this.getContext(), target.label + " " + ShareView.this.getResources().getString(R.string.appIsNotInstalled), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else hsl_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedTarget = resolveInfo;

                            {
                                // Shares from the given activity for the current-page scope, and
                                // from DocumentActivity.currentActivity for the selected-pages
                                // scope.
                                if(ShareView.share_scope == one_currentPage)
                                    shareToTarget(activity, selectedTarget, share_name);
                                if(ShareView.share_scope == ShareView.selected_pages)
                                    shareToTarget(DocumentActivity.currentActivity, selectedTarget, share_name);
                            }
                        }
                    });
                }
            }
        }
    }

    private void shareToTarget(Activity activity, ResolveInfo selectedTarget, String share_name)
    {
        // Cleared only for a JPG share of the whole document to the app's own OpenInActivity;
        // every other share sets it true.
        direct_share = !(format_pdf == 0 && selectedTarget.activityInfo.name.contentEquals("com.alreno.photoscannerpdftrial.OpenInActivity") && all_docs);
        // Value 1 means PDF; any other value falls to JPG. For a single page the name gets a
        // one-based suffix, so "Scan" with pager item 2 becomes "Scan_3".
        if (format_pdf == 1) {
            if (all_docs) PdfShare.share(activity, selectedTarget, share_name);
            else {
                if (share_scope == one_currentPage)
                    PdfShare.share(activity, selectedTarget, share_name + "_" + (PagerActivity.pager.getCurrentItem() + 1), DocumentStore.pages.get(PagerActivity.pager.getCurrentItem()).getPath());
                if (share_scope == selected_pages)
                    PdfShare.share(activity, selectedTarget, share_name + "_" + (selected_page+1), DocumentStore.pages.get(selected_page).getPath());
            }
        }else{
            if (all_docs) JpgShare.share(activity, selectedTarget, share_name);
            else {
                if (share_scope == one_currentPage)
                    JpgShare.share(activity, selectedTarget, share_name + "_" + (PagerActivity.pager.getCurrentItem() + 1), DocumentStore.pages.get(PagerActivity.pager.getCurrentItem()).getPath());
                if (share_scope == selected_pages)
                    JpgShare.share(activity, selectedTarget, share_name + "_" + (selected_page+1), DocumentStore.pages.get(selected_page).getPath());
            }

        }
    }

    public void updateSizeEstimate(Context context){
        // Sums page file sizes in MB. File.length gives 0 for a missing file, so missing pages add
        // nothing.
        doc_size_mb = 0.0d;
        if(all_docs)
            for(int j=0; j < DocumentStore.pages.size(); j++) {
                File file = new File(DocumentStore.pages.get(j).getPath());
                double bytes = file.length();
                double kilobytes = (bytes / 1024);
                double megabytes = kilobytes / 1024;

                doc_size_mb += megabytes;
            }
        else {
            int index = 0;
            double bytes = 0.0;
            try {
                // With a pager present, its current item is the page; otherwise selected_page is
                // used. Any failure leaves bytes at 0, so the label reads 0.00 MB.
                if(PagerActivity.pager!=null){
                    index = PagerActivity.pager.getCurrentItem();
                    File file = new File(DocumentStore.pages.get(index).getPath());
                    bytes = file.length();
                }else {
                    index = selected_page;
                    File file = new File(DocumentStore.pages.get(index).getPath());
                    bytes = file.length();
                }
            } catch (Exception e) {}

            double kilobytes = (bytes / 1024);
            double megabytes = kilobytes / 1024;

            doc_size_mb += megabytes;
        }
        // String.format uses the default locale, so the decimal separator may be a comma. Quality
        // 2 keeps this raw size and the large label.
        DocumentSizeLabel.setText(" " + String.format("%.2f",doc_size_mb) + " MB");
        ((Button)findViewById(R.id.fileSizeButton)).setText(context.getString(R.string.shareMenuSizeLarge));
        if(PageSettings.quality==0) {
            // Quality 0 scales by 0.05/3 and quality 1 by 0.15/3; for example, 6 MB at quality 1
            // becomes 6 * 0.15 = 0.9, then 0.9 / 3 = 0.3, shown as " ~0.30 MB".
            doc_size_mb *= 0.05f;
            doc_size_mb /= 3;
            DocumentSizeLabel.setText(" ~" + String.format("%.2f",doc_size_mb) + " MB");
            ((Button)findViewById(R.id.fileSizeButton)).setText(context.getString(R.string.shareMenuSizeSmall));
        }
        if(PageSettings.quality==1) {
            doc_size_mb *= 0.15f;
            doc_size_mb /= 3;
            DocumentSizeLabel.setText(" ~" + String.format("%.2f",doc_size_mb) + " MB");
            ((Button)findViewById(R.id.fileSizeButton)).setText(context.getString(R.string.shareMenuSizeMedium));
        }

        DocumentSizeLabel.invalidate();
    }
}
