/*
 * Shares one page or every page of a project with an app the user picked, given as a ResolveInfo.
 * The public methods first map PdfSettings.quality into the recompress flags on the calling
 * thread, then queue file preparation on a single-thread executor. Preparation either writes
 * downsampled JPEGs into a pictures folder (for one bundled viewer activity) or places per-page
 * files in the temp directory and turns them into FileProvider URIs. The send intent is then
 * started back on the UI thread through runOnUiThread.
 */
package app.pdfexport;

import documents.DocumentFolder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import app.scan.BitmapSaver;
import app.scan.ToastHelper;

import com.alreno.photoscannerpdftrial.PageItem;
import com.alreno.photoscannerpdftrial.settings.PdfSettings;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PageSharer {
    private static final String tag = "|||| "+PageSharer.class.getSimpleName()+" :";

    /**
     * One worker thread, so consecutive shares prepare their files one after another in call
     * order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static void sharePageAt(Activity activity, ResolveInfo launchable, DocumentFolder project, int pageId) {
        Log.e(tag, "sendJPGPage :: projectItem path = "+project.getPath());

        String projectName = project.getName();
        // Runs before the task is queued, so the worker reads the recompress flag and quality as
        // this call set them.
        applyJpegSettings();

        // pageId is an index into the project's page list, read on the calling thread; an
        // out-of-range index throws here rather than on the worker.
        PageItem item = project.getPages().get(pageId);
        executor.execute(() -> sharePage(launchable, project, projectName, item, activity));
    }

    public static void shareProject(Activity activity, ResolveInfo launchable, DocumentFolder project) {
        String projectName = project.getName();
        applyJpegSettings();

        // The list and its size are captured now; the worker walks the first pageCount entries of
        // this same list.
        List<PageItem> pageItems = project.getPages();
        int pageCount = pageItems.size();

        executor.execute(() -> prepareShareFiles(launchable, projectName, pageCount, pageItems, activity));
    }

    private static void sharePage(ResolveInfo launchable, DocumentFolder project, String projectName, PageItem item, Activity activity) {
        // Every shared copy goes into this temp directory, named projectName_pageName.jpg, so
        // sharing the same page again overwrites the earlier copy.
        final String tempPath = StoragePaths.tempDir + StoragePaths.separator;
        BitmapSaver.ensureDirectory(new File(tempPath));

        Log.e(tag, "sendJPGPage :: tempPath = "+tempPath);

        // These options apply only where a page is decoded and re-encoded: sample size 3 and
        // RGB_565 shrink the bitmap before compressing, while the plain copy path never uses them.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 3;
        opt.inPurgeable = true;
        opt.inScaled = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        // This viewer activity gets no intent: the page is written to a folder named after the
        // project under the pictures directory and the method returns.
        if(launchable.activityInfo.name.equals("org.vudroid.core.MainBrowserActivity")) {
            Log.e(tag, "sendJPGPage :: save to sd = "+project.getPath());

            String projectPath = StoragePaths.getPicturesDirPath()+projectName+StoragePaths.separator;
            try {
                Log.e(tag, "sendJPGPages :: save to sd :: projectDir = "+projectPath);

                BitmapSaver.getOrCreateDirectory(projectPath);
                Bitmap image = BitmapFactory.decodeFile(item.getImagePath(), opt);
                if(image == null) throw new IOException("Cannot decode "+item.getImagePath());
                OutputStream out = new FileOutputStream(projectPath+item.getName()+".jpg");
                // Even without recompression this branch decodes the downsampled bitmap and
                // re-encodes it at quality 100, so the saved page has reduced resolution rather
                // than being a copy of the original file.
                if(PdfSettings.recompressJpeg){
                    // Only 90 and 50 are written; applyJpegSettings sets exactly these values when
                    // recompressJpeg is true.
                    if(PdfSettings.jpegQualityDefault==90)
                        image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    else if(PdfSettings.jpegQualityDefault==50)
                        image.compress(Bitmap.CompressFormat.JPEG, 50, out);
                }else {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                out.flush();
                out.close();
                // Shown only after the page was written.
                ToastHelper.showTextOnUiThread(activity, "Saved to "+projectPath);
            }
            catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showTextOnUiThread(activity, "Could not save to "+projectPath);
            }

            return;
        }

        // ACTION_SEND_MULTIPLE with a wildcard type lets one intent carry a list of streams; the
        // empty recipient list and the project name fill the recipient and subject extras.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        String[] to = {};
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, projectName);

        ArrayList<Uri> uris = new ArrayList<Uri>();
        try {
            Uri u;
            // With recompression the page is decoded and re-encoded at 90 or 50; otherwise
            // copyFileStream writes the original file to the temp name without decoding, keeping
            // its full resolution.
            if(PdfSettings.recompressJpeg){
                Bitmap image = BitmapFactory.decodeFile(item.getImagePath(), opt);
                if(image == null) throw new IOException("Cannot decode "+item.getImagePath());
                OutputStream out = new FileOutputStream(tempPath+projectName+"_"+item.getName()+".jpg");
                if(PdfSettings.jpegQualityDefault==90)
                    image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                else if(PdfSettings.jpegQualityDefault==50)
                    image.compress(Bitmap.CompressFormat.JPEG, 50, out);

                out.flush();
                out.close();

                File temp = new File(tempPath+projectName+"_"+item.getName()+".jpg");
                // The authority is the package name plus a fixed suffix and has to match a
                // FileProvider declared for the app for the URI to be produced.
                u = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".com.alreno.photoscannerpdftrial.provider", temp);
            }else{
                File currentPageFile = new File(item.getImagePath());
                File tempPageFile = new File(tempPath+projectName+"_"+item.getName()+".jpg");
                BitmapSaver.copyFileStream(currentPageFile, tempPageFile);

                u = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".com.alreno.photoscannerpdftrial.provider", tempPageFile);
            }
            uris.add(u);
        } catch (IOException e) {
            e.printStackTrace();
            // Only IOException is caught here; the user is told and no intent is sent.
            ToastHelper.showTextOnUiThread(activity, "Could not share "+item.getName());
            return;
        }

        // startActivity has to run on the UI thread.
        activity.runOnUiThread(() -> launchShareIntentForPage(intent, uris, launchable, activity));
    }

    /**
     * Attaches the URIs and targets the exact activity picked. For the
     * com.google.android.apps.docs package the intent is rebuilt through ShareCompat with type
     * application/jpg and only the package set, so the subject, recipient extras and explicit
     * class are dropped.
     */
    private static void launchShareIntentForPage(Intent intent, ArrayList<Uri> uris, ResolveInfo launchable, Activity activity) {
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setClassName(launchable.activityInfo.packageName, launchable.activityInfo.name);
        if(launchable.activityInfo.packageName.contentEquals("com.google.android.apps.docs")) {
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity)
                    .setType("application/jpg");
            for(int i=0; i<uris.size(); i++) builder.addStream(uris.get(i));
            intent = builder.getIntent().setPackage("com.google.android.apps.docs");
        }

        activity.startActivity(intent);
    }

    /**
     * Project-wide counterpart of sharePage: same two branches, applied to each of the first
     * pageCount pages in list order, with one toast for the whole batch.
     */
    private static void prepareShareFiles(ResolveInfo launchable, String projectName, int pageCount, List<PageItem> pageItems, Activity activity) {
        final String tempPath = StoragePaths.tempDir + StoragePaths.separator;
        BitmapSaver.ensureDirectory(new File(tempPath));

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 3;
        opt.inPurgeable = true;
        opt.inScaled = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        if(launchable.activityInfo.name.equals("org.vudroid.core.MainBrowserActivity")) {
            String projectPath = StoragePaths.getPicturesDirPath()+projectName+StoragePaths.separator;
            try {
                BitmapSaver.getOrCreateDirectory(projectPath);
                // The first page that fails to decode or write ends the loop; pages written before
                // it stay in the folder and the failure toast is shown.
                for(int i=0; i<pageCount; i++) {
                    Bitmap image = BitmapFactory.decodeFile(pageItems.get(i).getImagePath(), opt);
                    if(image == null) throw new IOException("Cannot decode "+pageItems.get(i).getImagePath());
                    OutputStream out = new FileOutputStream(projectPath+pageItems.get(i).getName()+".jpg");
                    if(PdfSettings.recompressJpeg){
                        if(PdfSettings.jpegQualityDefault==90)
                            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        else if(PdfSettings.jpegQualityDefault==50)
                            image.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    }else {
                        image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    out.flush();
                    out.close();
                }
                ToastHelper.showTextOnUiThread(activity, "Saved to "+projectPath);
            }
            catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showTextOnUiThread(activity, "Could not save to "+projectPath);
            }

            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        String[] to = {};
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, projectName);

        ArrayList<Uri> uris = new ArrayList<Uri>();
        try {
            // An IOException ends the loop and is reported instead of sharing.
            for(int i=0; i<pageCount; i++){
                Uri u;
                if(PdfSettings.recompressJpeg){
                    Bitmap image = BitmapFactory.decodeFile(pageItems.get(i).getImagePath(), opt);
                    if(image == null) throw new IOException("Cannot decode "+pageItems.get(i).getImagePath());
                    OutputStream out = new FileOutputStream(tempPath+projectName+"_"+pageItems.get(i).getName()+".jpg");
                    if(PdfSettings.jpegQualityDefault==90)
                        image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    else if(PdfSettings.jpegQualityDefault==50)
                        image.compress(Bitmap.CompressFormat.JPEG, 50, out);

                    out.flush();
                    out.close();

                    File temp = new File(tempPath+projectName+"_"+pageItems.get(i).getName()+".jpg");
                    u = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".com.alreno.photoscannerpdftrial.provider", temp);
                }else{
                    File currentPageFile = new File(pageItems.get(i).getImagePath());
                    File tempPageFile = new File(tempPath+projectName+"_"+pageItems.get(i).getName()+".jpg");
                    BitmapSaver.copyFileStream(currentPageFile, tempPageFile);

                    u = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".com.alreno.photoscannerpdftrial.provider", tempPageFile);
                }
                // URIs are added in page order, so the receiving app gets the pages in project
                // order.
                uris.add(u);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastHelper.showTextOnUiThread(activity, "Could not share "+projectName);
            return;
        }

        activity.runOnUiThread(() -> launchShareIntent(intent, uris, launchable, activity));
    }

    /**
     * Same steps as launchShareIntentForPage, used for a whole project.
     */
    private static void launchShareIntent(Intent intent, ArrayList<Uri> uris, ResolveInfo launchable, Activity activity) {
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setClassName(launchable.activityInfo.packageName, launchable.activityInfo.name);
        if(launchable.activityInfo.packageName.contentEquals("com.google.android.apps.docs")) {
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity)
                    .setType("application/jpg");
            for(int i=0; i<uris.size(); i++) builder.addStream(uris.get(i));
            intent = builder.getIntent().setPackage("com.google.android.apps.docs");
        }

        activity.startActivity(intent);
    }

    // maps the quality setting: 2 = original file, 1 = JPEG 90, 0 = JPEG 50
    public static void applyJpegSettings(){
        // Any other quality value leaves recompressJpeg and jpegQualityDefault as the previous call set
        // them. With 2, jpegQualityDefault is kept but not read.
        if(PdfSettings.quality == 2)
            PdfSettings.recompressJpeg = false;

        // Separate ifs rather than else-if; since quality holds one value, at most one of the
        // three branches runs.
        if(PdfSettings.quality == 1){
            PdfSettings.recompressJpeg = true;
            PdfSettings.jpegQualityDefault = 90;
        } if(PdfSettings.quality == 0){
            PdfSettings.recompressJpeg = true;
            PdfSettings.jpegQualityDefault = 50;
        }

    }
}
