/*
 * Checks the quad detector on synthetic grey camera frames. nv21WithQuad paints a page polygon
 * into the luminance plane of an NV21 buffer, using inside to test each pixel centre. detect feeds
 * that frame to a fresh FrameProcessor and polls the main looper until a contour is reported or
 * both passes run out.
 */
package detect.quad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alreno.photoscannerpdftrial.camera.Structures.Contour;
import com.alreno.photoscannerpdftrial.common.OpenCvLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FrameProcessorTest {
    public static final int W = 640, H = 480;

    @BeforeClass
    public static void loadOpenCv() {
        OpenCvLoader.load();
    }

    /** NV21 frame: luminance plane with a filled quad (corners x0,y0,...), neutral chroma. */
    public static byte[] nv21WithQuad(int background, int page, float[] quad) {
        // NV21 is a full-size Y plane followed by interleaved chroma at quarter resolution, so it
        // takes W*H*3/2 bytes: 640*480*3/2 = 460800.
        byte[] frame = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                frame[y * W + x] = (byte) (inside(quad, x + 0.5f, y + 0.5f) ? page : background);
        // 128 is zero chroma, so every pixel stays pure grey.
        for (int i = W * H; i < frame.length; i++) frame[i] = (byte) 128;
        return frame;
    }

    public static boolean inside(float[] q, float x, float y) {
        boolean in = false;
        // Even-odd ray casting: j trails i around the four corners, and each edge that crosses the
        // horizontal line through (x,y) to its right flips in. The first test keeps yi != yj, so
        // the division never hits zero.
        for (int i = 0, j = 3; i < 4; j = i++) {
            float xi = q[2 * i], yi = q[2 * i + 1], xj = q[2 * j], yj = q[2 * j + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    /** Feeds the frame (twice, as the preview does) and waits for the detectors' result. */
    static Contour detect(byte[] frame) throws InterruptedException {
        FrameProcessor processor = new FrameProcessor(W, H);
        AtomicReference<Contour> found = new AtomicReference<>();
        for (int pass = 0; pass < 2 && found.get() == null; pass++) {
            processor.process(null, frame, (contour, width, height) -> found.compareAndSet(null, contour));
            // Up to 100 polls of 20 ms, about two seconds a pass, idling the main looper so
            // callbacks posted there run. When neither pass reports anything, detect returns null.
            for (int i = 0; i < 100 && found.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return found.get();
    }

    @Test
    public void reportsNothingForAFrameWithoutAPage() throws Exception {
        // With all four corners at the origin the quad has zero area, so inside never flips and
        // every pixel gets the background value.
        byte[] blank = nv21WithQuad(120, 120, new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        assertNull(detect(blank));
    }
}
