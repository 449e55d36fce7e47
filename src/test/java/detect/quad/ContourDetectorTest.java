/*
 * Tests ContourDetector.detectContour on synthetic pictures of light pages on a dark or black
 * background. picture() paints each pixel whose centre FrameProcessorTest.inside places within a
 * page quad. assertCorners passes when each expected corner has some detected corner within 20
 * pixels, in any order. A picture with no page must give null.
 */
package detect.quad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContourDetectorTest {

    /**
     * Uses dark grey 0xff303030 as the default background.
     */
    private static Bitmap picture(int width, int height, float[]... pages) {
        return picture(width, height, 0xff303030, pages);
    }

    private static Bitmap picture(int width, int height, int background, float[]... pages) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                // Each pixel starts as background and turns light grey 0xfff0f0f0 if its centre (x
                // + 0.5, y + 0.5) lies in any page; pages painted later paint over the same
                // colour.
                pixels[y * width + x] = background;
                for (float[] page : pages)
                    if (FrameProcessorTest.inside(page, x + 0.5f, y + 0.5f))
                        pixels[y * width + x] = 0xfff0f0f0;
            }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Test
    public void findsThePageInAStillPictureInItsPixels() {
        // Corners as x, y pairs: (150,200), (640,170), (690,900) and (110,860), a slightly skewed
        // quad in an 800 x 1066 picture.
        float[] page = {150, 200, 640, 170, 690, 900, 110, 860};
        assertCorners(page, ContourDetector.detectContour(picture(800, 1066, page)));
    }

    /** Of two shapes that could be pages the larger is taken, though the smaller is met first. */
    @Test
    public void picksTheLargerOfTwoShapes() {
        // The card is 90 x 70, 6300 square pixels, above the 280 x 130 page of 36400, so the page
        // must be chosen.
        float[] card = {20, 10, 110, 10, 110, 80, 20, 80};
        float[] page = {20, 100, 300, 100, 300, 230, 20, 230};
        assertCorners(page, ContourDetector.detectContour(picture(320, 240, card, page)));
    }

    @Test
    public void findsAPageOnABlackBackground() {
        float[] page = {150, 200, 640, 170, 690, 900, 110, 860};
        assertCorners(page, ContourDetector.detectContour(picture(800, 1066, 0xff000000, page)));
    }

    private static void assertCorners(float[] page, Vector2d[] corners) {
        assertNotNull(corners);
        for (int c = 0; c < 4; c++) {
            float best = Float.MAX_VALUE;
            // For expected corner c at (page[2c], page[2c+1]), best is its distance to the nearest
            // detected corner.
            for (Vector2d p : corners) best = Math.min(best, (float) Math.hypot(p.x - page[2 * c], p.y - page[2 * c + 1]));
            assertEquals("corner " + c, 0, best, 20);
        }
    }

    @Test
    public void givesNullWithoutAPage() {
        // A plain background with no page must give null rather than corners.
        assertNull(ContourDetector.detectContour(picture(800, 1066)));
    }
}
