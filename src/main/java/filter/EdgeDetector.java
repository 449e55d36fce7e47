package filter;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Marks the borders between regions of a (scaled, 0/1) gray frame: the morphological gradient
 * (3x3 dilation minus erosion) is non-zero exactly on the pixels next to a change of value.
 */
public class EdgeDetector {
    private final Mat kernel;

    public EdgeDetector(int width, int height) {
        kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3));
    }

    public void detect(Mat gray, Mat edges) {
        Imgproc.morphologyEx(gray, edges, Imgproc.MORPH_GRADIENT, kernel);
    }
}
