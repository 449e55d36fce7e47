/*
 * Robolectric tests for PerspectiveCorrector, plus two helpers reused by CheckContourActivityTest.
 * photoOfPage draws a 200x283 white page with red, green, blue and yellow corner squares and warps
 * it with OpenCV onto given photo corners over a dark grey background. assertUprightPage samples
 * near each corner and at the centre of a corrected result. The tests cover corners given out of
 * order, keeping the page's area, predicting the output size, a parallelogram, and an axis-aligned
 * rectangle cut out pixel for pixel.
 */
package com.alreno.photoscannerpdftrial.dimensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.alreno.photoscannerpdftrial.common.OpenCvLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PerspectiveCorrectorTest {
    /**
     * These are ARGB ints with full alpha, compared directly against Bitmap.getPixel results.
     */
    static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, YELLOW = 0xffffff00;
    /**
     * This is the height-to-width ratio passed to the corrector and expected of its output.
     */
    static final float A4 = 1.4148571f;

    @Before
    public void setUp() {
        OpenCvLoader.load();
        Dimensions.initialize_renderscript(RuntimeEnvironment.getApplication());
    }

    /**
     * A photo (dark background) of an A4 page whose corners carry red, green, blue and yellow
     * squares (clockwise from top-left), the page's corners at the given photo points.
     */
    public static Bitmap photoOfPage(int w, int h, Vector2d[] corners) {
        OpenCvLoader.load();
        // The page is 200x283 (ratio 1.415) with 40-pixel coloured squares in its corners.
        int pw = 200, ph = 283, sq = 40;
        // Scalars are in RGBA order because Utils.matToBitmap reads a four-channel Mat as RGBA.
        Mat page = new Mat(ph, pw, CvType.CV_8UC4, new Scalar(255, 255, 255, 255));
        Imgproc.rectangle(page, new Point(0, 0), new Point(sq, sq), new Scalar(255, 0, 0, 255), -1);
        Imgproc.rectangle(page, new Point(pw - sq, 0), new Point(pw, sq), new Scalar(0, 255, 0, 255), -1);
        Imgproc.rectangle(page, new Point(pw - sq, ph - sq), new Point(pw, ph), new Scalar(0, 0, 255, 255), -1);
        Imgproc.rectangle(page, new Point(0, ph - sq), new Point(sq, ph), new Scalar(255, 255, 0, 255), -1);
        // The page's own corners map onto the photo corners in the same clockwise order.
        MatOfPoint2f from = new MatOfPoint2f(new Point(0, 0), new Point(pw, 0), new Point(pw, ph), new Point(0, ph));
        MatOfPoint2f to = new MatOfPoint2f(new Point(corners[0].x, corners[0].y), new Point(corners[1].x, corners[1].y),
                new Point(corners[2].x, corners[2].y), new Point(corners[3].x, corners[3].y));
        Mat photo = new Mat();
        // Nearest-neighbour sampling keeps the colours exact, so the equality checks on pixels can
        // pass. Everything outside the page is filled with opaque grey 48.
        Imgproc.warpPerspective(page, photo, Imgproc.getPerspectiveTransform(from, to), new Size(w, h),
                Imgproc.INTER_NEAREST, org.opencv.core.Core.BORDER_CONSTANT, new Scalar(48, 48, 48, 255));
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(photo, bmp);
        return bmp;
    }

    /** The page's coloured corners are at the result's corners, in the same places. */
    public static void assertUprightPage(Bitmap page) {
        int w = page.getWidth(), h = page.getHeight();
        // The samples sit 1/12 of the width and 1/14 of the height in from each edge; on a 200x283
        // page that is (16, 20), inside the 40-pixel square.
        assertEquals(RED, page.getPixel(w / 12, h / 14));
        assertEquals(GREEN, page.getPixel(w - 1 - w / 12, h / 14));
        assertEquals(BLUE, page.getPixel(w - 1 - w / 12, h - 1 - h / 14));
        assertEquals(YELLOW, page.getPixel(w / 12, h - 1 - h / 14));
        // The centre must be pure white page.
        assertEquals(0xffffffff, page.getPixel(w / 2, h / 2));
    }

    /**
     * Consecutive pairs of values become the four corners; only the first eight values are read.
     */
    private static Vector2d[] quad(float... xy) {
        Vector2d[] q = new Vector2d[4];
        for (int i = 0; i < 4; i++) q[i] = new Vector2d(xy[2 * i], xy[2 * i + 1]);
        return q;
    }

    @Test
    public void skewedPageComesOutUprightWithThePaperAspect() {
        Vector2d[] corners = quad(110, 90, 330, 130, 370, 520, 60, 470);
        Bitmap photo = photoOfPage(420, 600, corners);

        // corners given in any order
        Bitmap page = PerspectiveCorrector.startPerspectveConversion(photo, quad(370, 520, 110, 90, 60, 470, 330, 130), A4);

        assertEquals(A4, (float) page.getHeight() / page.getWidth(), 0.02f);
        assertUprightPage(page);
    }

    @Test
    public void skewedPageKeepsItsAreaAndTheForetoldSize() {
        Vector2d[] corners = quad(110, 90, 330, 130, 370, 520, 60, 470);
        Bitmap photo = photoOfPage(420, 600, corners);

        // The output size is predicted from the corners and the 420x600 photo before any warp, and
        // must match the size of the page actually made.
        Vector2d size = new Vector2d(PerspectiveCorrector.getNewBmpDimensions(photo, quad(110, 90, 330, 130, 370, 520, 60, 470), 420, 600));
        Bitmap page = PerspectiveCorrector.startPerspectveConversion(photo, corners, A4);

        // the page covers 102250 pixels of the photo
        assertEquals(102250, page.getWidth() * page.getHeight(), 1000);
        assertEquals(page.getWidth(), size.x, 0f);
        assertEquals(page.getHeight(), size.y, 0f);
    }

    @Test
    public void parallelogramIsUnsheared() {
        // The top side rises by 40 across 200 pixels, the bottom side matches it, and both upright
        // sides are 283 long.
        Vector2d[] corners = quad(100, 100, 300, 140, 300, 423, 100, 383);
        Bitmap page = PerspectiveCorrector.startPerspectveConversion(photoOfPage(400, 500, corners), corners, A4);

        assertUprightPage(page);
    }

    @Test
    public void rectangleIsCroppedWithoutResampling() {
        // This is an axis-aligned 200x283 rectangle placed at (50, 60).
        Vector2d[] corners = quad(50, 60, 250, 60, 250, 343, 50, 343);
        Bitmap photo = photoOfPage(320, 400, corners);

        Bitmap page = PerspectiveCorrector.startPerspectveConversion(photo, corners, A4);

        assertEquals(200, page.getWidth());
        assertEquals(283, page.getHeight());
        // The output must be the photo's pixels cropped without change: (50, 60) becomes (0, 0)
        // and (249, 342) becomes (199, 282).
        assertEquals(photo.getPixel(50, 60), page.getPixel(0, 0));
        assertEquals(photo.getPixel(249, 342), page.getPixel(199, 282));
        // A quad whose corners are off by about a pixel still counts as a rectangle.
        assertTrue(PerspectiveCorrector.isRectangleShape(quad(0, 0, 100, 1, 99, 200, -1, 199)));
    }
}
