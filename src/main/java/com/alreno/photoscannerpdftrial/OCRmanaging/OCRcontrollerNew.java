package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.settings.OcrLanguages;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.tesseract.android.TessBaseAPI;

import org.bytedeco.javacpp.Pointer;
import org.bytedeco.leptonica.PIX;

import java.io.File;

import app.scan.AsyncRunner;

import static org.bytedeco.leptonica.global.leptonica.pixConvertTo8;
import static org.bytedeco.leptonica.global.leptonica.pixDestroy;
import static org.bytedeco.leptonica.global.leptonica.pixOtsuThreshOnBackgroundNorm;
import static org.bytedeco.leptonica.global.leptonica.pixSauvolaBinarizeTiled;

/**
 * Recognises the page in Dimensions.bmp with Tesseract, in the language chosen in OcrLanguages,
 * on its own thread. It reports to the screen through the Messenger: 6 progress (arg1 percent,
 * "word_box" and "ocr_box" in image coordinates), 9 mean confidence, 8 the text, 4 done, and
 * 5 an error (arg1 a string resource). A cancelled page sends nothing after the cancel.
 */
public class OCRcontrollerNew implements TessBaseAPI.ProgressNotifier {
    private static final String TAG = "||||" + OCRcontrollerNew.class.getSimpleName();

    /** Set by the screens once the first progress arrives, from then on a cancel is possible. */
    public static volatile boolean can_cancel_ocr = false;

    /** The page image prepared by pre_filtering, recognised by the next start_recognize. */
    private static Pix filtered_pix;

    /** False from the controller's creation and while a page is recognised; true once it ended. */
    public volatile boolean mStopped = false;

    private final Messenger messenger;
    private final Activity activity;
    private volatile TessBaseAPI tess;
    private volatile boolean cancelled;
    private Thread ocr_thread;

    public OCRcontrollerNew(Messenger messenger, Activity activity) {
        this.messenger = messenger;
        this.activity = activity;
    }

    /**
     * Prepares Dimensions.bmp for recognition: the book-page filter (background normalisation,
     * binarisation, dewarping) turns it into a black-and-white Leptonica image.
     */
    public static void pre_filtering() {
        Pix pix = ReadFile.readBitmap(Dimensions.bmp);
        filtered_pix = pix == null ? null : new Pix(nativeOCRbook(pix, false));
        if (pix != null)
            pixDestroy(toPIX(pix));
    }

    /**
     * Binarises a page the way a book page is prepared for OCR: it is turned to grey, its
     * background normalised and thresholded, then dewarped when a dewarp model can be built.
     * Returns the native address of a new 1 bpp image. debug is unused by this build.
     */
    public static long nativeOCRbook(Pix pix, boolean debug) {
        PIX src = toPIX(pix);
        PIX gray = pixConvertTo8(src, 0);
        PIX binary = pixOtsuThreshOnBackgroundNorm(gray, null, 10, 15, 100, 50, 255, 2, 2, 0.1f, (int[]) null);
        pixDestroy(gray);
        if (binary == null)
            return nativeBinarize(pix);
        PIX dewarped = new PIX();
        if (org.bytedeco.leptonica.global.leptonica.dewarpSinglePage(binary, 0, 0, 1, 0, dewarped, null, 0) == 0
                && !dewarped.isNull()) {
            pixDestroy(binary);
            return dewarped.address();
        }
        return binary.address();
    }

    /** Adaptive (Sauvola) binarisation; returns the native address of a new 1 bpp image. */
    public static long nativeBinarize(Pix pix) {
        PIX gray = pixConvertTo8(toPIX(pix), 0);
        PIX binary = new PIX();
        pixSauvolaBinarizeTiled(gray, 7, 0.34f, 1, 1, null, binary);
        pixDestroy(gray);
        return binary.address();
    }

    private static PIX toPIX(Pix pix) {
        final long nativePix = pix.getNativePix();
        return new PIX(new Pointer() { { address = nativePix; } });
    }

    /**
     * Starts recognising the page prepared by pre_filtering on a thread of its own. After a
     * force_cancel the controller stays cancelled and reports nothing more.
     */
    public void start_recognize() {
        mStopped = false;
        can_cancel_ocr = false;
        final Pix page = filtered_pix;
        ocr_thread = new Thread(() -> {
            try {
                recognize(page);
            } finally {
                mStopped = true;
            }
        });
        ocr_thread.start();
    }

    private void recognize(Pix page) {
        StoragePaths.initStoragePaths(activity);
        File tessdata_dir = new File(StoragePaths.tessdataDir);
        TessBaseAPI api = new TessBaseAPI(this);
        if (page == null || !api.init(tessdata_dir.getParent(), OcrLanguages.languageCode)) {
            Log.e(TAG, "recognize :: no image or no language data for " + OcrLanguages.languageCode);
            api.end();
            send(5, StringIds.ocr_language_load_error, null, null);
            return;
        }
        tess = api;
        api.setImage(page);
        api.getHOCRText(0);
        String text = cancelled ? null : api.getUTF8Text();
        int accuracy = api.meanConfidence();
        tess = null;
        api.end();
        pixDestroy(toPIX(page));
        if (cancelled)
            return;
        send(9, accuracy, null, null);
        send(8, 0, text == null ? "" : text.trim(), null);
        send(4, 0, null, null);
    }

    @Override
    public void onProgressValues(TessBaseAPI.ProgressValues progressValues) {
        if (cancelled)
            return;
        Bundle data = new Bundle();
        data.putParcelable("word_box", new RectF(progressValues.getCurrentWordRect()));
        data.putParcelable("ocr_box", new RectF(progressValues.getCurrentRect()));
        send(6, progressValues.getPercent(), null, data);
    }

    private void send(int what, int arg1, Object obj, Bundle data) {
        Message msg = Message.obtain(null, what, arg1, 0, obj);
        if (data != null)
            msg.setData(data);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "send :: " + e);
        }
    }

    /**
     * Stops the running recognition; once its thread has ended, onCancelled runs on the UI
     * thread. Nothing more is reported for the cancelled page.
     */
    public void force_cancel(View view, Runnable onCancelled) {
        cancelled = true;
        TessBaseAPI api = tess;
        if (api != null)
            api.stop();
        final Thread thread = ocr_thread;
        AsyncRunner.runWithoutProgress(view, () -> {
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, onCancelled);
    }
}
