/*
 * Runs barcode detection on camera preview frames and shows the first barcode found on a graphic
 * overlay. init must be called first: it stores the preview size used to wrap each NV21 buffer and
 * builds a detector for all formats. processFrame detects on the calling thread and moves only the
 * overlay update to the UI thread.
 */
package overlay;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.SparseArray;

import com.alreno.photoscannerpdftrial.barcode.BarcodeGraphic;
import com.alreno.photoscannerpdftrial.barcode.GraphicOverlay;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.nio.ByteBuffer;

/**
 * Barcode mode of the camera screen: reads barcodes in preview frames and shows the one found on
 * the barcode overlay, whose listener opens the barcode screen.
 */
public class OverlayRenderer {
    private Activity activity;
    private GraphicOverlay<BarcodeGraphic> overlay;
    private BarcodeDetector detector;
    private BarcodeGraphic graphic;
    private int frameWidth, frameHeight;

    public void init(Activity activity, GraphicOverlay<BarcodeGraphic> overlay, Camera.Size previewSize) {
        this.activity = activity;
        this.overlay = overlay;
        frameWidth = previewSize.width;
        frameHeight = previewSize.height;
        detector = new BarcodeDetector.Builder(activity).setBarcodeFormats(Barcode.ALL_FORMATS).build();
    }

    public void processFrame(byte[] nv21) {
        Frame frame = new Frame.Builder()
                .setImageData(ByteBuffer.wrap(nv21), frameWidth, frameHeight, ImageFormat.NV21)
                .build();
        SparseArray<Barcode> barcodes = detector.detect(frame);
        // A frame without barcodes leaves the last shown barcode on the overlay. When several are
        // found, only the first is shown.
        if (barcodes.size() == 0) return;
        final Barcode barcode = barcodes.valueAt(0);
        activity.runOnUiThread(() -> {
            // One graphic is created lazily on the UI thread and then updated for each later
            // detection.
            if (graphic == null) {
                graphic = new BarcodeGraphic(overlay);
                overlay.add(graphic);
            }
            graphic.updateItem(barcode);
        });
    }

    public void release() {
        if (detector != null) detector.release();
        if (overlay != null) overlay.clear();
        // Dropping the graphic makes the next detection add a fresh one to the cleared overlay.
        graphic = null;
    }
}
