/*
 * Lets the user export the current document, or one page of it, as PDF or JPEG, and pick a quality
 * level, a file name and a share target. The quality level is kept in app preferences. onCreate
 * reads the static shareMode, which decides which pages are counted, how the default name is built
 * and where each save takes its page from. showSaveDialog saves either straight into the default
 * folder or through MainBrowserActivity. In the first case it goes to the shared exporters in
 * TxtExporter or to SaveJpgTask. The result comes back through the listener that onCreate
 * registers, which slides in a panel for opening the file. Many fields are static, so other
 * screens and the inner tasks read the widgets and paths that onCreate and the dialog set.
 */
package com.alreno.photoscannerpdftrial.ForSharing;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.AdBannerAndToolbarActivity;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.DocumentListAdapter;
import com.alreno.photoscannerpdftrial.ShareTarget;
import com.alreno.photoscannerpdftrial.Utils.AppToaster;
import com.alreno.photoscannerpdftrial.Utils.IntentFactory;
import com.alreno.photoscannerpdftrial.export.BitmapLoader;
import com.alreno.photoscannerpdftrial.export.ImageExporter;
import com.alreno.photoscannerpdftrial.export.ImageSender;
import com.alreno.photoscannerpdftrial.export.SaveResult;
import com.alreno.photoscannerpdftrial.export.TxtExporter;
import com.alreno.photoscannerpdftrial.saving.SaveLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

public class ShareDocumentActivity extends AdBannerAndToolbarActivity {
    public LinearLayout shareDocumentLayout;
    /**
     * Set in onCreate and used by showSaveDialog to build the dialog and read strings, so it
     * refers to the most recently created instance.
     */
    public static ShareDocumentActivity instance;
    public static DocumentListAdapter shareAdapter;
    /**
     * Static so that the dialog's background tasks and SaveJpgTask can show and hide the spinner
     * while they decode or copy pages.
     */
    public static ProgressBar progressBar;
    /**
     * Folder prefix used by SaveJpgTask. File names are appended to it with no separator, and
     * onPreExecute creates it with mkdirs when it is missing.
     */
    public static String savePath;
    public static ListView shareListView;
    public static EditText documentNameEdit;
    public static Spinner formatSpinner;
    public static DisplayMetrics displayMetrics;

    /**
     * Panel that slides in after a successful save. Its open_file_tv child is rewired on each
     * success to open the newly saved file.
     */
    private RelativeLayout openLayout;

    /**
     * MAIN_MENU exports every page. MAIN_MENU_ONE_IMAGE takes the page at
     * GalleryView.sharedPageIndex. PAGER_ONE_IMAGE and SHARE_VIEW take the page at
     * GalleryView.selectedPage. SHARE_VIEW also finishes the screen on the back key.
     */
    public enum ShareMode{
        MAIN_MENU,
        MAIN_MENU_ONE_IMAGE,
        PAGER_ONE_IMAGE,
        SHARE_VIEW,
    }
    public static ShareMode shareMode;

    /**
     * Copies src to dst byte for byte in 1 KB chunks, creating or truncating dst. The streams are
     * closed whether or not the copy succeeds.
     * dst's parent folder must already exist.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            // The output is opened inside the outer try, so if creating dst throws, the input
            // stream is still closed.
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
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
    @TargetApi(21)
    private void addSdCardOption(ArrayList<ShareTarget> items){
        // Uses the two-argument getDrawable that takes a theme, which needs API 21; onCreate calls
        // this only when SDK_INT is at least 21. The null resolve info marks this entry as the SD
        // card option rather than an app, and index 0 puts it at the top of the list.
        ShareTarget target = new ShareTarget("SD card",this.getResources().getDrawable(R.drawable.sdcardshare,getBaseContext().getTheme()),null);
        items.add(0,target);
    }
    /**
     * Builds a dialog whose message is the default folder for the chosen format: spinner position
     * 0 uses the PDF folder and position 1 the image folder; any other position leaves the message
     * unset. "Browse" hands the save to MainBrowserActivity after storing the save kind in
     * BaseBrowserActivity.a_3. "Save in path" writes straight into the default folder.
     */
    public void showSaveDialog(){

        // Depends on the static instance, so onCreate must have run before this is called.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(instance);
        // Title
        alertDialogBuilder.setTitle(R.string.helpTitleForAlertMessageBrowsePathForPDFSaveToSD);
        // Message
        if(formatSpinner.getSelectedItemPosition()==0)
            alertDialogBuilder.setMessage(GalleryView.pdfSavePath);
        if(formatSpinner.getSelectedItemPosition()==1)
            alertDialogBuilder.setMessage(GalleryView.imageSavePath);
        alertDialogBuilder.setNegativeButton(instance.getString(R.string.browseBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                // Locks MainScreen to its stored orientation, with 1 meaning portrait and 0
                // meaning landscape; any other value leaves the orientation as it is.
                if (MainScreen.screenOrientation==1)
                    MainScreen.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (MainScreen.screenOrientation==0)
                    MainScreen.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                // The four blocks below cover each combination of whole document or single page
                // with PDF or JPEG. In each one the browser mode is set before MainBrowserActivity
                // is started.
                if(shareMode == ShareMode.MAIN_MENU && formatSpinner.getSelectedItemPosition()==0){ // Save documents from main menu as PDF

                    BaseBrowserActivity.a_3 = BaseBrowserActivity.b.SAVE_PDF_DOCUMENT;
                    MainBrowserActivity.f();
                    Intent i = new Intent(GalleryView.hostActivity, MainBrowserActivity.class);
                    GalleryView.hostActivity.startActivity(i);
                }
                // The intent is started from whichever activity matches the mode: the pager, the
                // share image view or the gallery host.
                if(shareMode != ShareMode.MAIN_MENU && formatSpinner.getSelectedItemPosition()==0){ // Save page as PDF from slider view

                    BaseBrowserActivity.a_3 = BaseBrowserActivity.b.SAVE_PDF_PAGE_FROM_EDIT;
                    MainBrowserActivity.f();
                    if(shareMode == ShareMode.PAGER_ONE_IMAGE){
                        Intent i = new Intent(PagerActivity.instance, MainBrowserActivity.class);
                        PagerActivity.instance.startActivity(i);
                    }
                    if(shareMode == ShareMode.SHARE_VIEW){
                        Intent i = new Intent(ShareImageActivity.instance, MainBrowserActivity.class);
                        ShareImageActivity.instance.startActivity(i);
                    }
                    if(shareMode == ShareMode.MAIN_MENU_ONE_IMAGE){
                        Intent i = new Intent(GalleryView.hostActivity, MainBrowserActivity.class);
                        GalleryView.hostActivity.startActivity(i);
                    }
                }

                if(shareMode != ShareMode.MAIN_MENU && formatSpinner.getSelectedItemPosition()==1){ // Save page as JPEG from slider view
                    BaseBrowserActivity.a_3 = BaseBrowserActivity.b.SAVE_JPG_PAGE_FROM_EDIT;
                    MainBrowserActivity.g();
                    if(shareMode == ShareMode.PAGER_ONE_IMAGE){
                        Intent i = new Intent(PagerActivity.instance, MainBrowserActivity.class);
                        PagerActivity.instance.startActivity(i);
                    }
                    if(shareMode == ShareMode.SHARE_VIEW){
                        Intent i = new Intent(ShareImageActivity.instance, MainBrowserActivity.class);
                        ShareImageActivity.instance.startActivity(i);
                    }
                    if(shareMode == ShareMode.MAIN_MENU_ONE_IMAGE){
                        Intent i = new Intent(GalleryView.hostActivity, MainBrowserActivity.class);
                        GalleryView.hostActivity.startActivity(i);
                    }
                }

                // Uses the same browser mode as the single-page JPEG save.
                if(shareMode == ShareMode.MAIN_MENU && formatSpinner.getSelectedItemPosition()==1){ // Save documents from main menu as JPEG
                    BaseBrowserActivity.a_3 = BaseBrowserActivity.b.SAVE_JPG_PAGE_FROM_EDIT;
                    MainBrowserActivity.g();
                    Intent i = new Intent(GalleryView.hostActivity, MainBrowserActivity.class);
                    GalleryView.hostActivity.startActivity(i);
                }

            }
        });
        // Saves into the default folders without browsing. For the JPEG branches the path goes
        // through SaveLocation.jpgPath, which the exporter receives.
        alertDialogBuilder.setPositiveButton(instance.getString(R.string.saveInPathBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                if (MainScreen.screenOrientation==1)
                    MainScreen.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (MainScreen.screenOrientation==0)
                    MainScreen.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                BaseBrowserActivity.a_3 = BaseBrowserActivity.b.SAVE_PDF_DOCUMENT;
                MainScreen.gallery.lastPath = GalleryView.pdfSavePath;
                // Whole document as PDF: the ImageSender on the gallery is created on first use
                // and given the document name from the edit field.
                if(shareMode == ShareMode.MAIN_MENU && formatSpinner.getSelectedItemPosition()==0) {
                    if(MainScreen.gallery.ocrConfig == null)
                        MainScreen.gallery.ocrConfig = new ImageSender();
                    MainScreen.gallery.ocrConfig.save(ShareDocumentActivity.this, GalleryView.pdfSavePath, documentNameEdit.getText().toString(), null);
                }
                // Single page as PDF. Pager and share view already hold the page in
                // Dimensions.bitmap and pass it with the page path. MAIN_MENU_ONE_IMAGE has no
                // decoded bitmap, so it decodes the page first.
                if(shareMode != ShareMode.MAIN_MENU && formatSpinner.getSelectedItemPosition()==0) {
                    if (TxtExporter.sender == null) TxtExporter.sender = new ImageSender();
                    if(shareMode == ShareMode.PAGER_ONE_IMAGE || shareMode == ShareMode.SHARE_VIEW){

                        String path = GalleryView.pages.get(GalleryView.selectedPage).getPath();
                        TxtExporter.sender.save(ShareDocumentActivity.this,GalleryView.pdfSavePath,Dimensions.bitmap,path, documentNameEdit.getText().toString(), null);

                    }
                    if(shareMode == ShareMode.MAIN_MENU_ONE_IMAGE){

                        progressBar.setVisibility(View.VISIBLE);
                        // Decode the page in the background, then save it as PDF
                        new AsyncTask<String, Void, Void>() {
                            String path;

                            @Override
                            protected Void doInBackground(String... voids) {
                                    path = voids[0];
                                    BitmapLoader.decodeOptions.inPreferredConfig= Bitmap.Config.ARGB_8888;
                                    BitmapLoader.decodeOptions.inSampleSize=1;
                                    Bitmap bitmap = BitmapFactory.decodeFile(path,BitmapLoader.decodeOptions);
                                    Dimensions.bitmap = bitmap;

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void varOid) {
                                progressBar.setVisibility(View.GONE);
                                TxtExporter.sender.save(ShareDocumentActivity.this,GalleryView.pdfSavePath,Dimensions.bitmap, path, documentNameEdit.getText().toString(), null);
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GalleryView.pages.get(GalleryView.sharedPageIndex).getPath());

                    }
                }
                // Single page as JPEG. The target folder is stored in SaveLocation.jpgPath before
                // the exporter receives it.
                if(shareMode != ShareMode.MAIN_MENU && formatSpinner.getSelectedItemPosition()==1) {
                    SaveLocation.jpgPath = GalleryView.imageSavePath;
                    if(shareMode == ShareMode.PAGER_ONE_IMAGE || shareMode == ShareMode.SHARE_VIEW){
                        if (TxtExporter.jpgExporter == null) TxtExporter.jpgExporter = new ImageExporter();
                        TxtExporter.jpgExporter.save(ShareDocumentActivity.this, SaveLocation.jpgPath, documentNameEdit.getText().toString(), Dimensions.bitmap, null);
                    }
                    if(shareMode == ShareMode.MAIN_MENU_ONE_IMAGE){

                        progressBar.setVisibility(View.VISIBLE);
                        // Decode the page in the background, then save it as JPEG
                        new AsyncTask<String, Void, Void>() {
                            String path;

                            @Override
                            protected Void doInBackground(String... voids) {
                                    path = voids[0];
                                    BitmapLoader.decodeOptions.inPreferredConfig= Bitmap.Config.ARGB_8888;
                                    BitmapLoader.decodeOptions.inSampleSize=1;
                                    Bitmap bitmap = BitmapFactory.decodeFile(path,BitmapLoader.decodeOptions);
                                    Dimensions.bitmap = bitmap;

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void varOid) {
                                progressBar.setVisibility(View.GONE);
                                // The exporter is created here as well, because this path does not
                                // pass through the branch above that also creates it.
                                if (TxtExporter.jpgExporter == null) TxtExporter.jpgExporter = new ImageExporter();
                                TxtExporter.jpgExporter.save(ShareDocumentActivity.this, SaveLocation.jpgPath, documentNameEdit.getText().toString(), Dimensions.bitmap, null);
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GalleryView.pages.get(GalleryView.sharedPageIndex).getPath());

                    }
                }
                // Whole document as JPEG copies the stored page files as they are, without
                // re-encoding, through SaveJpgTask into savePath.
                if(shareMode == ShareMode.MAIN_MENU && formatSpinner.getSelectedItemPosition()==1) {
                    SaveLocation.jpgPath = GalleryView.imageSavePath;
                    savePath = GalleryView.imageSavePath;
                    ShareDocumentActivity.this.saveJpegsToSd();
                }
            }
        });
        alertDialogBuilder.show();
    }
    /**
     * onPreExecute runs on the UI thread: it reads the name, shows progress and creates the
     * folder. doInBackground copies each page. onPostExecute reports the result. A failed copy
     * sets copyFailed but the loop goes on, so later pages are still tried.
     */
    class SaveJpgTask extends AsyncTask<Void, Void, Void>{
        String fileSuffix;
        boolean copyFailed;
        @Override
        protected Void doInBackground(Void... arg0) {
            // Counts GalleryView.pages itself, so every page in the list is copied, whatever
            // GalleryView.pageCount holds.
            int pageCount = GalleryView.pages.size();
            for(int i = 0; i < pageCount; i++){
                File file = new File(GalleryView.pages.get(i).getPath());
                // The file name is savePath, then the document name, then a 1-based page number
                // padded to three digits. For example, document "Doc" gives page 1 as
                // "Doc_001.jpg" and page 12 as "Doc_012.jpg". No separator is added between
                // savePath and the name, so savePath has to end with one. Only the page suffix is
                // used as a format pattern.
                File savePathFile = new File(savePath+fileSuffix+String.format("_%03d.jpg", i + 1));
                try {
                    copyFile(file,savePathFile);
                } catch (IOException e) {
                    copyFailed = true;
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // The name is read here, on the UI thread, because widgets must not be touched from
            // doInBackground.
            fileSuffix =  documentNameEdit.getText().toString();
            ShareDocumentActivity.progressBar.setVisibility(View.VISIBLE);
            // copyFile needs the parent folder to exist, so it is created before any copy starts.
            File file = new File(savePath);
            if(!file.exists()){
                file.mkdirs();
            }
        }
        @Override
        protected void onPostExecute(Void arg0) {
            ShareDocumentActivity.progressBar.setVisibility(View.GONE);
            File file = new File(savePath);
            // The success message is shown only when every copy succeeded.
            if(!copyFailed){
                // On success the message ends with the folder the pages went to.
                Toast toast = Toast.makeText(MainScreen.gallery.getContext(), ShareDocumentActivity.this.getResources().getString(R.string.messageForSuccSaveJPGinSD) + savePath, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else{
                AppToaster.show(MainScreen.gallery.getContext(),R.string.error);
            }


        }
    }
    public void saveJpegsToSd(){
        new SaveJpgTask().execute();
    }
    public void closeScreen(){
        ShareDocumentActivity.this.finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, because the dialog and other screens reach this activity through the
        // static field.
        instance = this;
        setContentView(R.layout.sharedocumentactivity_new);
        setTitle(getResources().getString(R.string.action_back));
        progressBar = (ProgressBar) findViewById(R.id.progressBarFilterItem);
        progressBar.setVisibility(View.INVISIBLE);
        openLayout = (RelativeLayout) findViewById(R.id.open_rl);

        // The screen metrics are stored statically for other code to read.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        shareAdapter = new DocumentListAdapter(this,GalleryView.documentFolders);
        shareDocumentLayout = (LinearLayout)findViewById(R.id.sharedocumentview);
        final EditText editText = (EditText)this.findViewById(R.id.newDocumentName);

        documentNameEdit = (EditText)this.findViewById(R.id.newDocumentName);
        formatSpinner = (Spinner)this.findViewById(R.id.file_format_spinner);
        final ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this.getBaseContext(), R.array.formats_array, R.layout.spinner_item_share_activity);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(spinnerArrayAdapter);
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // On failure this calls AppToaster with no message text. On success it shows the saved
        // path, points the open button at a chooser for that file's format and slides the open
        // panel in from the right.
        TxtExporter.setSaveResultListener(new SaveResult.SaveResultListener() {
            @Override
            public void onSaveResult(final String path, boolean failed, final SaveResult.SaveFormat format) {
                if (failed) {
                    AppToaster.show(ShareDocumentActivity.this);
                } else {
                    AppToaster.show(ShareDocumentActivity.this, "Saved to: " + path);

                    openLayout.findViewById(R.id.open_file_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final Intent f;
                            if (format == SaveResult.SaveFormat.JPG) {
                                f = IntentFactory.createJpgIntent(path);
                            } else if (format == SaveResult.SaveFormat.PDF) {
                                f = IntentFactory.createPdfIntent(path);
                            } else if (format == SaveResult.SaveFormat.TXT) {
                                f = IntentFactory.createTxtIntent(path);
                            } else {
                                f = null;
                            }
                            // The chooser is started from GalleryView.hostActivity rather than
                            // from this activity.
                            GalleryView.hostActivity.startActivity(Intent.createChooser(f, "Open file"));
                        }
                    });

                    // The size is read before the panel is made visible. The animation moves it
                    // from x = panel width to 0 over one second, so it enters from the right edge.
                    int	opHeight = openLayout.getHeight();
                    int opWidth = openLayout.getWidth();
                    openLayout.setVisibility(View.VISIBLE);
                    // Slide the panel in, then slide it back out after a delay
                    TranslateAnimation animate = new TranslateAnimation(opWidth,0,0,0);
                    animate.setDuration(1000);
                    animate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // After the slide-in ends, the code waits 8000 ms and then slides the
                            // panel back out over one second. setFillAfter keeps it off screen
                            // afterwards. The isDestroyed check skips the animation if the
                            // activity has closed in the meantime.
                            final int fWidth = opWidth;
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if(!ShareDocumentActivity.this.isDestroyed()){
                                        TranslateAnimation animate = new TranslateAnimation(0,fWidth,0,0);
                                        animate.setDuration(1000);
                                        animate.setFillAfter(true);
                                        openLayout.startAnimation(animate);
                                    }
                                }
                            }, 8000);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    openLayout.startAnimation(animate);

                }
            }
        });


        // Sizes are summed in kilobytes. File.length gives 0 for a missing file. MAIN_MENU adds up
        // the first GalleryView.pageCount pages. SHARE_VIEW matches none of these blocks, so its
        // estimate stays 0.
        String forshere = getString(R.string.prepared_for_sharing);
        String infoAboutFileSize = "";
        float fullSizeOfImages = 0;
        if(shareMode == ShareMode.MAIN_MENU){
            for(int i = 0; i < GalleryView.pageCount; i++){
                File file = new File(GalleryView.pages.get(i).getPath());
                fullSizeOfImages+= file!=null?file.length()/1024f:5000;
            }
            AppToaster.show(this,GalleryView.pageCount+" "+forshere, 0);
        }

        if(shareMode == ShareMode.MAIN_MENU_ONE_IMAGE){
            File file = new File(GalleryView.pages.get(GalleryView.sharedPageIndex).getPath());
            fullSizeOfImages+= file!=null? (float)file.length()/1024f:5000;
            AppToaster.show(this,1+" "+forshere, 0);
        }
        if(shareMode == ShareMode.PAGER_ONE_IMAGE){
            String p =  GalleryView.pages.get(GalleryView.selectedPage).getPath();
            File file = new File(p);
            float imageSize = file!=null?(float)file.length()/1024f:0;
            // A zero-length or missing page falls back to an estimate of 5000 KB.
            fullSizeOfImages = imageSize == 0 ? 5000 : imageSize;
            AppToaster.show(this,1+" "+forshere, 0);
        }

        // The three labels are the full size and 11% and 4% of it, in MB. For example, 1800 KB
        // gives "1.76 MB", "0.19 MB" and "0.07 MB". String.format uses the default locale, so the
        // decimal separator may be a comma.
        String bestQuality = infoAboutFileSize + String.format("%.2f", (fullSizeOfImages / 1024f)) + " MB";
        String optimalQuality = infoAboutFileSize + String.format("%.2f", (fullSizeOfImages * 0.11f / 1024f)) + " MB";
        String minimalQuality = infoAboutFileSize + String.format("%.2f", (fullSizeOfImages * 0.04f / 1024f)) + " MB";
        ArrayList<String> sizeList = new ArrayList<>();

        sizeList.add("The Best (" + bestQuality + ")");
        sizeList.add("Optimal (" + optimalQuality + ")");
        sizeList.add("Minimal size (" + minimalQuality + ")");

        Spinner fileSizeSpinner = (Spinner)this.findViewById(R.id.file_size_spinner);
        ArrayAdapter<String> sizeSpinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_share_activity, sizeList);
        sizeSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fileSizeSpinner.setAdapter(sizeSpinnerArrayAdapter);

        String infoAboutImageSize = "";
        final float fullSizeOfImagesFinal = fullSizeOfImages;
        final String fileSizeTextForHelp = infoAboutImageSize + String.format("%.2f", (fullSizeOfImages / 1024f)) + " MB";
        // Position 0 sets importMode 2 with no re-encoding. Position 1 sets importMode 1 and
        // re-encodes at quality 90. Position 2 sets importMode 0 and re-encodes at quality 50. The
        // same number is saved under the "Quality" preference, and the help text in the settings
        // view is updated. Any exception is printed and dropped, and whatever was already applied
        // stays in place.
        fileSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The first callback only comes from setting the adapter and is skipped
            protected Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try{
                    if (initializedAdapter != parent.getAdapter()) {
                        initializedAdapter = parent.getAdapter();
                    }else{
                        String str = parent.getItemAtPosition(position).toString();
                        if(position == 0){
                            GalleryView.importMode = 2;
                            SharedPreferences.Editor editor = MainScreen.prefs.edit();
                            editor.putInt("Quality",2);
                            editor.apply();
                            GalleryView.reencodeImages = false;
                            String infoAboutFileSizeInHelp = "";
                            String fileSizeTextForHelp = infoAboutFileSizeInHelp + String.format("%.2f", (fullSizeOfImagesFinal / 1024f)) + " MB";
                            TextView textView = (TextView)GalleryView.settingsView.findViewById(R.id.pdfQualityTextView);
                            textView.setText(R.string.helpTheBest);
                        }
                        if(position == 1){
                            GalleryView.importMode = 1;
                            SharedPreferences.Editor editor = MainScreen.prefs.edit();
                            editor.putInt("Quality",1);
                            editor.apply();
                            GalleryView.reencodeImages = true;
                            GalleryView.imageQuality = 90;
                            String infoAboutFileSizeInHelp = "";
                            String fileSizeTextForHelp = infoAboutFileSizeInHelp + String.format("%.2f", (fullSizeOfImagesFinal *0.11f/ 1024f)) + " MB";
                            TextView textView = (TextView)GalleryView.settingsView.findViewById(R.id.pdfQualityTextView);
                            textView.setText(R.string.helpOptimal);
                        }
                        if(position == 2){
                            GalleryView.importMode = 0;
                            SharedPreferences.Editor editor = MainScreen.prefs.edit();
                            editor.putInt("Quality",0);
                            editor.apply();
                            GalleryView.reencodeImages = true;
                            GalleryView.imageQuality = 50;
                            String infoAboutFileSizeInHelp = "";
                            String fileSizeTextForHelp = infoAboutFileSizeInHelp + String.format("%.2f", (fullSizeOfImagesFinal *0.04f/ 1024f)) + " MB";
                            TextView textView = (TextView)GalleryView.settingsView.findViewById(R.id.pdfQualityTextView);
                            textView.setText(R.string.helpMinimalSize);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the spinner from importMode using the reverse of the mapping above, and
        // re-applies reencodeImages and imageQuality so those globals match the selection. Any
        // other importMode leaves the spinner at its first item and the globals unchanged.
        if(GalleryView.importMode == 2){
            fileSizeSpinner.setSelection(0,false);
            GalleryView.reencodeImages = false;
            String infoAboutFileSizeInHelp = "";
            String qualitySizeText = infoAboutFileSizeInHelp + String.format("%.2f", (fullSizeOfImages / 1024f)) + " MB";
        }
        if(GalleryView.importMode == 1){
            fileSizeSpinner.setSelection(1,false);
            GalleryView.reencodeImages = true;
            GalleryView.imageQuality = 90;
            String infoAboutFileSizeInHelp = "";
            String qualitySizeText = infoAboutFileSizeInHelp + String.format("%.2f", (fullSizeOfImages * 0.11f / 1024f)) + " MB";
        }
        if(GalleryView.importMode == 0){
            fileSizeSpinner.setSelection(2,false);
            GalleryView.reencodeImages = true;
            GalleryView.imageQuality = 50;
            String infoAboutFileSizeInHelp = "";
            String qualitySizeText = infoAboutFileSizeInHelp + String.format("%.2f", (fullSizeOfImages * 0.04f / 1024f)) + " MB";
        }
        // The default name is the document name for MAIN_MENU, and otherwise the document name
        // plus "_" plus a 1-based page number.
        if(shareMode == ShareMode.MAIN_MENU){
            editText.setText(GalleryView.currentDocName);
        }else if(shareMode == ShareMode.MAIN_MENU_ONE_IMAGE){
            String imageNumberBegin = "_";
            // This mode adds 1 to the 0-based sharedPageIndex, as the other single-page modes do
            // with selectedPage, so the first page is named "_1".
            String imageNumber = Integer.toString(GalleryView.sharedPageIndex + 1);
            editText.setText(GalleryView.currentDocName + imageNumberBegin + imageNumber);
        }else {
            // Used for PAGER_ONE_IMAGE, SHARE_VIEW and any other mode. For example, selectedPage 2
            // on document "Scan" gives "Scan_3".
            String imageNumberBegin = "_";
            String imageNumber = Integer.toString(GalleryView.selectedPage + 1);
            editText.setText(GalleryView.currentDocName + imageNumberBegin + imageNumber);
        }
        String initialText = editText.getText().toString();

        ArrayList<ShareTarget> items = new ArrayList<ShareTarget>();
        ArrayList<ShareTarget> rest = new ArrayList<ShareTarget>();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "test");
        sendIntent.setType("*/*");

        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(sendIntent, 0);
        for (final ResolveInfo app : activityList) {

            ShareTarget target = new ShareTarget(app.loadLabel(pm).toString(), app.loadIcon(pm), app);
            // Every target except one labelled Gmail goes into items. Targets labelled Gmail,
            // Dropbox, Mail or Drive are also collected into rest.
            if(!target.label.contentEquals("Gmail") || target.label.contentEquals("Dropbox"))
                items.add(target);
            if(target.label.contentEquals("Gmail") )
                rest.add(target);
            if(target.label.contentEquals("Dropbox") )
                rest.add(target);
            if(target.label.contentEquals("Mail") )
                rest.add(target);
            if(target.label.contentEquals("Drive") )
                rest.add(target);
        }
        // Both lists are sorted and rest is placed in front. The SD card entry is then put at
        // index 0, so the final order is SD card, then rest, then items.
        Collections.sort(items, new ShareTargetComparator());
        Collections.sort(rest, new ShareTargetComparator());
        items.addAll(0, rest);
        // Below API 21 the one-argument getDrawable is used, because the themed overload does not
        // exist there.
        if(Build.VERSION.SDK_INT >= 21){
            addSdCardOption(items);
        }else{
            ShareTarget target = new ShareTarget("SD card",this.getResources().getDrawable(R.drawable.sdcardshare),null);
            items.add(0,target);
        }
        shareListView = (ListView) this.findViewById(R.id.ggListView);
        ShareTargetAdapter adapter = new ShareTargetAdapter(this, items);
        shareListView.setAdapter(adapter);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(shareMode == ShareMode.SHARE_VIEW){
                closeScreen();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
