// A stand-in for tess-two's com.googlecode.tesseract.android.TessBaseAPI: the same calls handed to
// the org.bytedeco tesseract binding (Tesseract 5). Progress during recognition comes from the
// engine's monitor callback, and stop() cancels a running recognition through its cancel callback.
package com.googlecode.tesseract.android;

import android.graphics.Rect;

import com.googlecode.leptonica.android.Pix;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.leptonica.PIX;
import org.bytedeco.tesseract.CANCEL_FUNC;
import org.bytedeco.tesseract.ETEXT_DESC;
import org.bytedeco.tesseract.PROGRESS_FUNC2;

import java.io.File;

import static org.bytedeco.leptonica.global.leptonica.pixGetHeight;
import static org.bytedeco.leptonica.global.leptonica.pixGetWidth;

public class TessBaseAPI {
    /** Receives the engine's progress while getHOCRText recognises the page. */
    public interface ProgressNotifier {
        void onProgressValues(ProgressValues progressValues);
    }

    /** Percent done, the word being recognised and the whole text area, in image coordinates. */
    public static class ProgressValues {
        private final int percent;
        private final Rect wordRect;
        private final Rect textRect;

        ProgressValues(int percent, Rect wordRect, Rect textRect) {
            this.percent = percent;
            this.wordRect = wordRect;
            this.textRect = textRect;
        }

        public int getPercent() {
            return percent;
        }

        public Rect getCurrentWordRect() {
            return wordRect;
        }

        public Rect getCurrentRect() {
            return textRect;
        }
    }

    private final org.bytedeco.tesseract.TessBaseAPI api = new org.bytedeco.tesseract.TessBaseAPI();
    private final ProgressNotifier progressNotifier;
    private volatile boolean stopRequested;
    private int imageWidth, imageHeight;

    public TessBaseAPI() {
        this(null);
    }

    public TessBaseAPI(ProgressNotifier progressNotifier) {
        this.progressNotifier = progressNotifier;
    }

    /**
     * As in tess-two, datapath is the folder holding tessdata/ with language.traineddata in it.
     * Returns false when the data cannot be loaded.
     */
    public boolean init(String datapath, String language) {
        File tessdata = new File(datapath, "tessdata");
        if (!tessdata.isDirectory())
            throw new IllegalArgumentException("Data path must contain subfolder tessdata!");
        return api.Init(tessdata.getAbsolutePath() + File.separator, language) == 0;
    }

    public void setImage(Pix pix) {
        PIX image = new PIX(new Pointer() { { address = pix.getNativePix(); } });
        imageWidth = pixGetWidth(image);
        imageHeight = pixGetHeight(image);
        api.SetImage(image);
    }

    /** Recognises the image (reporting progress) and returns the hOCR of the given page. */
    public String getHOCRText(int page) {
        stopRequested = false;
        ETEXT_DESC monitor = new ETEXT_DESC();
        CANCEL_FUNC cancel = new CANCEL_FUNC() {
            @Override
            public boolean call(Pointer cancel_this, int words) {
                return stopRequested;
            }
        };
        PROGRESS_FUNC2 progress = new PROGRESS_FUNC2() {
            @Override
            public boolean call(ETEXT_DESC ths, int left, int right, int top, int bottom) {
                if (progressNotifier != null) {
                    // The engine counts y from the bottom of the image.
                    Rect word = new Rect(left, imageHeight - top, right, imageHeight - bottom);
                    Rect text = new Rect(0, 0, imageWidth, imageHeight);
                    progressNotifier.onProgressValues(new ProgressValues(ths.progress(), word, text));
                }
                return true;
            }
        };
        monitor.cancel(cancel);
        monitor.progress_callback2(progress);
        try {
            BytePointer text = api.GetHOCRText(monitor, page);
            return text == null ? null : text.getString("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } finally {
            cancel.close();
            progress.close();
            monitor.close();
        }
    }

    public String getUTF8Text() {
        BytePointer text = api.GetUTF8Text();
        try {
            return text == null ? null : text.getString("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public int meanConfidence() {
        return api.MeanTextConf();
    }

    /** Asks a running getHOCRText to stop as soon as the engine checks. */
    public void stop() {
        stopRequested = true;
    }

    public void end() {
        api.End();
        api.close();
    }
}
