package app.scan;

import static org.junit.Assert.assertEquals;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import org.junit.Test;

public class CornerOrderTest {
    @Test
    public void cornersComeOutTopLeftTopRightBottomRightBottomLeft() {
        Vector2d[] tilted = {new Vector2d(380, 500), new Vector2d(60, 470), new Vector2d(110, 90), new Vector2d(330, 130)};
        CornerOrder.orderCorners(tilted);
        assertCorners(tilted, 110, 90, 330, 130, 380, 500, 60, 470);

        // a page turned almost 45 degrees: each corner is taken by its angle around the centre
        Vector2d[] diamond = {new Vector2d(200, 10), new Vector2d(390, 200), new Vector2d(10, 190), new Vector2d(210, 390)};
        CornerOrder.orderCorners(diamond);
        assertCorners(diamond, 10, 190, 200, 10, 390, 200, 210, 390);
    }

    private static void assertCorners(Vector2d[] c, float... xy) {
        for (int i = 0; i < 4; i++) {
            assertEquals(xy[2 * i], c[i].x, 0f);
            assertEquals(xy[2 * i + 1], c[i].y, 0f);
        }
    }
}
