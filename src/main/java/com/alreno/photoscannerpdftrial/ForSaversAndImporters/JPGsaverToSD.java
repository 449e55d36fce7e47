/*
 * Writes one JPEG at quality 100 to dir + fileName + ".jpg" on an AsyncTask while a progress
 * dialog is shown. The bitmap passed in is used when not null; otherwise the image is decoded at
 * full size from pathToOriginalJPGimage. A failure marks the run as failed and deletes the target
 * file if it had been opened, and the flag goes to onFinishAction after the dialog is dismissed.
 */
package com.alreno.photoscannerpdftrial.ForSaversAndImporters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnFinishAction;

import java.io.File;
import java.io.FileOutputStream;

public class JPGsaverToSD extends Saver{

    String targetPath;

    String pathToOriginalJPGimage;

    Activity context;

    public void saveOneJPGimageToSDcard(Activity context, OnFinishAction onFinishAction, String dir, String fileName, Bitmap image, String pathToOriginalJPGimage){
        this.pathToOriginalJPGimage = pathToOriginalJPGimage;
        // dir is concatenated as is, so it must end with a separator: "Scans/" and "page1" give
        // "Scans/page1.jpg".
        targetPath = dir +fileName+".jpg";

        AsyncTask task = new AsyncTask<Void, Void, Void>() {
            ProgressDialog pdl;
            // Set in doInBackground on failure and read in onPostExecute on the UI thread once the
            // background work has finished.
            boolean error;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Built from the context parameter on the UI thread before the background work
                // starts.
                pdl = new ProgressDialog(context);
                pdl.setMessage(context.getString(R.string.please_wait));
                pdl.show();

                error = false;
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                FileOutputStream tmp = null;
                try{
                    tmp = new FileOutputStream(targetPath);
                    Bitmap bmp = null;
                    if(image != null)
                        bmp = image;
                    else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        options.inMutable = true;
                        bmp = BitmapFactory.decodeFile(JPGsaverToSD.this.pathToOriginalJPGimage, options);
                    }

                    // If decoding returned null, this call throws and the failure path below runs.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, tmp);
                    tmp.flush();
                    tmp.close();
                }
                catch (Exception e1) {
                    // error is set here and reported by onPostExecute.
                    error = true;
                    if(tmp != null) {
                        try { tmp.close(); } catch (Exception e2) { e2.printStackTrace(); }
                        // Removes the partly written file so a failed save leaves nothing at
                        // targetPath.
                        new File(targetPath).delete();
                    }
                    e1.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Dismissed before the callback, whether or not the save succeeded.
                if(pdl != null && pdl.isShowing()) pdl.dismiss();
                File tmpFile = new File(targetPath);

                // error true means the file was not written.
                if(onFinishAction != null) {onFinishAction.onFinish(error);}
            }
        };
        // Returns at once; onFinishAction runs later on the UI thread.
        task.execute();
    }
}
