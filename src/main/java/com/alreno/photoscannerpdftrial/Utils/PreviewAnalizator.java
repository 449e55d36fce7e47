/*
 * Computes the average brightness of an NV21 camera frame off the main thread and writes it into a
 * TextView. An AsyncTask on the thread pool converts the frame to an 8-bit gray image with BoofCV
 * and takes its mean. onPostExecute then runs on the UI thread and shows the value.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.os.AsyncTask;
import android.widget.TextView;

import boofcv.alg.misc.ImageStatistics;
import boofcv.core.encoding.ConvertNV21;
import boofcv.struct.image.GrayU8;

public class PreviewAnalizator {
    public static void calculate_darkness(byte[] nv21, int data_w, int data_h, TextView tv) {
        new AsyncTask<byte[], Void, Void>(){
            GrayU8 bitmap_for_darkness;
            double gray_mean;
            @Override
            protected Void doInBackground(byte[]... voids) {
                if (bitmap_for_darkness == null || bitmap_for_darkness.getWidth() != data_w || bitmap_for_darkness.getHeight() != data_h)
                    bitmap_for_darkness = new GrayU8(data_w, data_h);
                ConvertNV21.nv21ToGray(voids[0], data_w, data_h, bitmap_for_darkness);
                // Dividing by 255 maps the mean gray level to a range from 0 (all black) to 1 (all
                // white).
                gray_mean = ImageStatistics.mean(bitmap_for_darkness)/255;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                String str_dark = String.valueOf(gray_mean);
                // Keeps at most five characters, so 0.42371 shows as 0.423 and 0.5 stays 0.5.
                str_dark = str_dark.substring(0, Math.min(5, str_dark.length()));
                tv.setText("Darkness: "+str_dark);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nv21);
    }
}
