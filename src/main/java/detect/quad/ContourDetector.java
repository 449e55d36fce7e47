package detect.quad;

import android.graphics.Bitmap;

import boofcv.android.ConvertBitmap;
import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.camera.Structures.Contour;
import com.alreno.photoscannerpdftrial.common.OpenCvLoader;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Finds the page quadrangle in a still picture with the live detectors: the picture is shrunk so
 * its longer side is 320 px, the threshold (WCD) detector runs first and the Canny contour (CCD)
 * detector second; the corners come back in the picture's pixels, or null when neither finds one.
 */
public class ContourDetector {
    private static final int DETECTION_SIZE = 320;

    public static Vector2d[] detectContour(Bitmap picture) {
        OpenCvLoader.load();
        final float scale = DETECTION_SIZE / (float) Math.max(picture.getWidth(), picture.getHeight());
        final int w = Math.max(1, Math.round(picture.getWidth() * scale));
        final int h = Math.max(1, Math.round(picture.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(picture, w, h, true);
        GrayU8 gray = ConvertBitmap.bitmapToGray(small, new GrayU8(w, h), null);

        Contour found = new ThresholdQuadDetector(w, h).detectContour(gray, null);
        if (found == null) {
            // Canny edges scaled to 0/1, as the live pipeline feeds CCD
            Mat edges = new Mat(h, w, CvType.CV_8UC1);
            edges.put(0, 0, gray.data);
            Imgproc.Canny(edges, edges, 60, 180);
            Imgproc.threshold(edges, edges, 0, 1, Imgproc.THRESH_BINARY);
            GrayU8 binary = new GrayU8(w, h);
            edges.get(0, 0, binary.data);
            edges.release();
            found = new CcdQuadDetector(w, h).detectContour(gray, binary, null);
        }
        if (found == null) return null;

        Vector2d[] corners = found.getPointers();
        for (Vector2d corner : corners) corner.multiplyScalar(1f / scale, 1f / scale);
        return corners;
    }
}
