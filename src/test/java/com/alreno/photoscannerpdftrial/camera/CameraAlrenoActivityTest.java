/*
 * Robolectric tests that drive the camera screen end to end, with the platform camera replaced by
 * the nested shadow. That shadow offers a torch and answers takePicture with whatever JPEG a test
 * last put in its static field. start() sets up what the launch screen would have (mounted
 * storage, storage paths, texture limit, a fresh document folder) and then launches the activity.
 * Preview frames are pushed through the camera's preview callback, and one render pass is run by
 * hand. Because detection, saving and barcode reading finish on other threads, waitFor polls while
 * idling the main looper. Static state such as the shadow's JPEG, the scanner's last contour and
 * the barcode screen's barcode is shared between tests, so each test sets or resets what it reads.
 */
package com.alreno.photoscannerpdftrial.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.archive.ArchiveActivity;
import com.alreno.photoscannerpdftrial.barcode.BarcodeActivity;
import com.alreno.photoscannerpdftrial.barcode.GraphicOverlay;
import com.alreno.photoscannerpdftrial.camera.Structures.Contour;
import com.alreno.photoscannerpdftrial.check_contour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.document.DocumentActivity;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.alreno.photoscannerpdftrial.start_screen.LaunchActivity3;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

import app.scan.TextureScaler;
import app.scan.edges.CameraContourScanner;
import documents.DocumentFolder;
import detect.quad.FrameProcessorTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraAlrenoActivityTest.DeviceCamera.class)
public class CameraAlrenoActivityTest {

    /** The device camera: Robolectric's shadow, with a torch and a real JPEG for the shot. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * This is shared by all tests and is read at the moment takePicture runs, so a capture
         * test must assign it before pressing accept.
         */
        static byte[] jpeg;

        @Implementation
        protected Camera.Parameters getParameters() {
            // The parameters come from Robolectric's shadow, with the supported flash list added
            // below so that a torch mode is on offer.
            Camera.Parameters parameters = super.getParameters();
            // "flash-mode-values" is the key behind Camera.Parameters.getSupportedFlashModes, so
            // this lists off and torch as supported modes.
            parameters.set("flash-mode-values", "off,torch");
            return parameters;
        }

        /**
         * The shutter and JPEG callbacks run at once on the calling thread; the raw callback is
         * not called, and the JPEG callback gets null for its camera argument.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            if (shutter != null) shutter.onShutter();
            if (jpegCallback != null) jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    // a dark page on a light table, in 640x480 preview pixels
    static final float[] PAGE = {170, 110, 470, 130, 450, 370, 190, 350};

    /**
     * This is the folder made by the latest start(); tests compare the paths and extras handed on
     * against it.
     */
    private DocumentFolder document;

    /**
     * Before each test this registers camera 0 as back-facing with a sensor orientation of 90. A
     * test that needs another orientation registers camera 0 again before starting the screen.
     */
    @Before
    public void setUp() {
        SettingsPrefs.init(RuntimeEnvironment.getApplication());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * The launch-screen origin is the one whose back key leads to ArchiveActivity in
     * backReturnsToTheScreenItCameFrom.
     */
    private CameraAlrenoActivity startFromLaunchScreen() throws Exception {
        return start(LaunchActivity3.class.getSimpleName());
    }

    /**
     * The activity is built with came_from, SELECTED_ID 7 and the new folder's doc_path, and
     * setup() runs it through create, start and resume.
     */
    private CameraAlrenoActivity start(String cameFrom) throws Exception {
        // what the launch screen has done by then: storage paths and texture limit set, a new document
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // initStoragePaths needs an Activity context, so a throwaway Activity is created only to
        // pass it in.
        StoragePaths.initStoragePaths(Robolectric.buildActivity(Activity.class).create().get());
        TextureScaler.queryMaxTextureSize();
        // Each call replaces the document field, so after a second start the assertions compare
        // against the most recent folder.
        document = new DocumentFolder();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraAlrenoActivity.class)
                .putExtra("came_from", cameFrom)
                .putExtra("SELECTED_ID", 7)
                .putExtra("doc_path", document.getPath());
        return Robolectric.buildActivity(CameraAlrenoActivity.class, intent).setup().get();
    }

    /**
     * The scanner is private to the activity and is read by reflection from the field
     * contourDetector; getDeclaredField throws if that field is absent.
     */
    private static CameraContourScanner scanner(CameraAlrenoActivity activity) throws Exception {
        java.lang.reflect.Field field = CameraAlrenoActivity.class.getDeclaredField("contourDetector");
        field.setAccessible(true);
        return (CameraContourScanner) field.get(activity);
    }

    /**
     * getDeclaredField looks only at the owner's runtime class, so a field declared in a
     * superclass is not found and throws.
     */
    private static Object read(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A preview frame arrives and the render thread runs one pass. */
    private static void deliverPreviewFrame(CameraAlrenoActivity activity, byte[] nv21) throws Exception {
        // The NV21 bytes go to whatever preview callback the activity registered on its static
        // camera.
        shadowOf(CameraAlrenoActivity.camera).invokePreviewCallback(nv21);
        // The renderer's onDrawFrame is called directly on the test thread, with null for the GL
        // argument, to run one pass over the delivered frame.
        scanner(activity).previewController.callbacks.onDrawFrame(null);
    }

    /**
     * This polls up to 300 times, 20 ms apart (about 6 s), idling the main looper each round so
     * results posted to it run. It returns quietly on timeout, so callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The 800x600 photo scales each pixel by 0.8 into 640x480 preview space and tests it against
     * PAGE, so the page sits at 1.25 times its preview position. For example, photo pixel (500,
     * 400) maps to preview (400, 320), which lies inside the page and is painted dark.
     */
    private static byte[] pageJpeg() {
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[800 * 600];
        for (int y = 0; y < 600; y++)
            for (int x = 0; x < 800; x++)
                pixels[y * 800 + x] = FrameProcessorTest.inside(PAGE, x * 0.8f, y * 0.8f) ? 0xff282828 : 0xffc8c8c8;
        picture.setPixels(pixels, 0, 800, 0, 0, 800, 600);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    @Config(qualifiers = "w400dp-h470dp") // wider than 3:4: the photo is cut at top and bottom
    public void detectsThePageInThePreviewAndTakesTheShot() throws Exception {
        CameraAlrenoActivity activity = startFromLaunchScreen();
        assertNotNull(CameraAlrenoActivity.camera);

        // Clearing the static last contour means the wait below ends only on a contour found in
        // this frame.
        CameraContourScanner.lastContour = null;
        deliverPreviewFrame(activity, FrameProcessorTest.nv21WithQuad(200, 40, PAGE));
        waitFor(() -> CameraContourScanner.lastContour != null);
        Contour seen = CameraContourScanner.lastContour;
        assertNotNull("no page found in the preview", seen);

        // preview (landscape) -> portrait view: x' = (480 - y) * w / 480, y' = x * h / 640
        float w = CameraAlrenoActivity.contourView.getWidth(), h = CameraAlrenoActivity.contourView.getHeight();
        // Worked example for PAGE corner (170, 110): x' = (480 - 110) / 480 * w ≈ 0.771w and y' =
        // 170 / 640 * h ≈ 0.266h.
        Vector2d[] expected = new Vector2d[4];
        for (int c = 0; c < 4; c++) expected[c] = new Vector2d((480 - PAGE[2 * c + 1]) * w / 480, PAGE[2 * c] * h / 640);
        // clockwise from the top-left on screen: the page's (190,350) corner turns into the top-left
        Vector2d[] inOrder = {expected[3], expected[0], expected[1], expected[2]};
        // The corners come back clockwise from the screen's top-left and must each lie within 3%
        // of the view's width and height.
        Vector2d[] got = seen.to_Vector_array();
        for (int c = 0; c < 4; c++) {
            assertEquals("x of corner " + c, inOrder[c].x, got[c].x, 0.03f * w);
            assertEquals("y of corner " + c, inOrder[c].y, got[c].y, 0.03f * h);
        }
        // the GL renderer gets the outline in clip space and the tint corners as texture (v, u)
        Object renderer = read(scanner(activity).previewController.callbacks, "overlay");
        Vector2d[] outline = ((Contour) read(renderer, "detectedContour")).to_Vector_array();
        Vector2d[] tint = ((Contour) read(renderer, "rawContour")).to_Vector_array();
        float[] wantGl = new float[16], gotGl = new float[16];
        for (int c = 0; c < 4; c++) {
            // Corner c of the renderer's order is PAGE corner (c + 3) % 4, normalised by 640 and
            // 480. For c = 0 that is (190, 350): px ≈ 0.297 and py ≈ 0.729, giving clip (-0.458,
            // 0.406) and texture (0.729, 0.297).
            float px = PAGE[2 * ((c + 3) % 4)] / 640, py = PAGE[2 * ((c + 3) % 4) + 1] / 480;
            System.arraycopy(new float[]{1 - 2 * py, 1 - 2 * px, py, px}, 0, wantGl, 4 * c, 4);
            System.arraycopy(new float[]{outline[c].x, outline[c].y, tint[c].x, tint[c].y}, 0, gotGl, 4 * c, 4);
        }
        // All four corners' clip x, y and texture v, u are compared together, each within 0.03.
        assertArrayEquals(wantGl, gotGl, 0.03f);

        // The photo must be in place before the click, because the shadow's takePicture hands it
        // over synchronously.
        DeviceCamera.jpeg = pageJpeg();
        activity.findViewById(ViewIds.acceptButton).performClick();
        // Saving and processing run off the main thread, so the test waits until some screen has
        // been started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no next screen", next);
        assertEquals(CheckContourActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(document.getPath(), next.getStringExtra("doc_path"));
        assertEquals(7, next.getIntExtra("SELECTED_ID", 0));

        // Exactly one picture is expected in the document's originals folder after a single
        // capture.
        File[] saved = new File(document.getOriginalDir()).listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        Vector2d[] corners = {new Vector2d(), new Vector2d(), new Vector2d(), new Vector2d()};
        Vector2d size = new Vector2d();
        // loadCropCorners fills the four corners and the picture size from the "contour" entry and
        // returns true when one was saved.
        assertTrue("corners handed on", SettingsPrefs.loadCropCorners(corners, "contour", size));
        // These check the clockwise order: the left corners have smaller x than the right ones,
        // and the top corners smaller y than the bottom ones.
        assertTrue(corners[0].x < corners[1].x && corners[3].x < corners[2].x);
        assertTrue(corners[0].y < corners[3].y && corners[1].y < corners[2].y);
        // the 800x600 photo turned upright (600x800) and cut to the screen: corners lie on the page in it
        float cutLeft = (600 - size.x) / 2, cutTop = (800 - size.y) / 2;
        float[] wantCorners = new float[8], gotCorners = new float[8];
        for (int c = 0; c < 4; c++) {
            // For c = 0 the page corner is (190, 350). Its expected x is 600 - 1.25 * 350 -
            // cutLeft = 162.5 - cutLeft, and its y is 1.25 * 190 - cutTop = 237.5 - cutTop, each
            // within 10 pixels.
            wantCorners[2 * c] = 600 - 1.25f * PAGE[2 * ((c + 3) % 4) + 1] - cutLeft;
            wantCorners[2 * c + 1] = 1.25f * PAGE[2 * ((c + 3) % 4)] - cutTop;
            gotCorners[2 * c] = corners[c].x;
            gotCorners[2 * c + 1] = corners[c].y;
        }
        assertArrayEquals(wantCorners, gotCorners, 10);
    }

    @Test
    public void aShotFromASensorMountedUpsideDownIsTurnedUpright() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 270;
        // Registering camera 0 again replaces the info from setUp, so the screen started next sees
        // a sensor orientation of 270.
        ShadowCamera.addCameraInfo(0, back);
        CameraAlrenoActivity activity = startFromLaunchScreen();
        DeviceCamera.jpeg = pageJpeg();
        activity.findViewById(ViewIds.acceptButton).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // the landscape photo is turned as the camera's display is, by 270 degrees, not by 90
        String madeBy = shadowOf(com.alreno.photoscannerpdftrial.dimensions.Dimensions.bmp).getDescription();
        assertTrue(madeBy, madeBy.contains("set={rotate=270.0}"));
    }

    @Test
    public void flashToggleFlipsTheTorch() throws Exception {
        CameraAlrenoActivity activity = startFromLaunchScreen();
        // toggleEnabled is static and can carry over from earlier tests, so the expectation is
        // worked out from its value before the click.
        boolean before = capture.CameraHelper.toggleEnabled;
        activity.findViewById(ViewIds.toggleButton).performClick();
        // Idling runs any work the click posted to the main thread before the flash mode is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(before, capture.CameraHelper.toggleEnabled);
        // If the flag was off before the click the torch must now be on, and if it was on the
        // flash must now be off.
        assertEquals(before ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH,
                CameraAlrenoActivity.camera.getParameters().getFlashMode());
    }

    @Test
    public void barcodeModeReadsAQrCodeAndShowsItsText() throws Exception {
        CameraAlrenoActivity activity = startFromLaunchScreen();
        // The mode button switches the screen from page detection to barcode reading.
        activity.findViewById(ViewIds.modeButton).performClick();

        // a QR code in the middle of a 640x480 preview frame
        BitMatrix qr = new QRCodeWriter().encode("Invoice 2024-117", BarcodeFormat.QR_CODE, 240, 240);
        // An NV21 frame of 640x480 takes 460800 bytes: the 307200-byte luma plane and then the
        // chroma. Filling with 128 makes the chroma neutral, and the loop writes only luma.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++) {
                // The code's modules occupy frame x 200 to 439 and y 120 to 359; everything else
                // is light.
                int qx = x - 200, qy = y - 120;
                boolean dark = qx >= 0 && qy >= 0 && qx < 240 && qy < 240 && qr.get(qx, qy);
                frame[y * 640 + x] = (byte) (dark ? 20 : 235);
            }
        deliverPreviewFrame(activity, frame);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("barcode screen not opened", next);
        assertEquals(BarcodeActivity.class.getName(), next.getComponent().getClassName());
        // The barcode screen is built from the intent that was started, to check the decoded text
        // it shows.
        BarcodeActivity screen = Robolectric.buildActivity(BarcodeActivity.class, next).setup().get();
        assertEquals("Invoice 2024-117", ((TextView) screen.findViewById(R.id.barcode_tv)).getText().toString());

        // the box is drawn where the preview shows the code: frame (x, y) turns to screen (480 - y, x)
        GraphicOverlay<?> overlay = activity.findViewById(ViewIds.graphicOverlay);
        // The overriding canvas keeps the last rectangle drawn, which is the detected code's box,
        // and discards the real drawing.
        RectF box = new RectF();
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, android.graphics.Paint paint) {
                box.set(rect);
            }
        });
        float sx = overlay.getWidthScaleFactor(), sy = overlay.getHeightScaleFactor();
        // The code's frame box (200..440, 120..360) maps through (480 - y, x) to screen x 120..360
        // and y 200..440, scaled by the overlay's factors. The drawn box must lie inside it.
        RectF qrOnScreen = new RectF((480 - 360) * sx, 200 * sy, (480 - 120) * sx, 440 * sy);
        assertTrue("box at " + box + ", code at " + qrOnScreen, qrOnScreen.contains(box));
    }

    @Test
    public void barcodeModeReadsALevelBarcode() throws Exception {
        CameraAlrenoActivity activity = startFromLaunchScreen();
        activity.findViewById(ViewIds.modeButton).performClick();
        // The static barcode is cleared so that a value left by another test cannot satisfy the
        // check below.
        BarcodeActivity._barcode = null;

        // held level on the portrait screen, the bars run across the sensor frame (along x)
        BitMatrix bars = new Code128Writer().encode("ALRENO-1D", BarcodeFormat.CODE_128, 400, 1);
        // Each row y from 40 takes the module bars.get(y - 40, 0), and that shade spans x 200 to
        // 439. The code therefore steps down the frame while each stripe runs along x.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++) {
                boolean dark = x >= 200 && x < 440 && y >= 40 && y - 40 < bars.getWidth() && bars.get(y - 40, 0);
                frame[y * 640 + x] = (byte) (dark ? 20 : 235);
            }
        deliverPreviewFrame(activity, frame);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // read, with its corners in frame coordinates
        Rect box = BarcodeActivity._barcode != null ? BarcodeActivity._barcode.getBoundingBox() : new Rect();
        assertTrue("no code read where it lies: " + box, new Rect(200, 40, 440, 40 + bars.getWidth()).contains(box));
    }

    @Test
    public void aUrlCodeOpensItsLinkOnceAndNotAgainOnRotation() throws Exception {
        // The barcode screen reads this static value when it starts, so a URL-type QR code set
        // here is what the screen opens with.
        BarcodeActivity._barcode = new Barcode(Barcode.QR_CODE, "https://example.com", "https://example.com", Barcode.URL, null);
        org.robolectric.android.controller.ActivityController<BarcodeActivity> screen = Robolectric.buildActivity(BarcodeActivity.class).setup();
        // The first start must launch something, the link's viewer.
        assertNotNull("link not opened", shadowOf(screen.get()).getNextStartedActivity());
        // recreate stands in the activity's life for a rotation; the recreated screen must start
        // nothing further.
        screen.recreate();
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void mergingParallelSidesKeepsEverySideOfThePage() {
        // a square whose top side is split in two, the list starting mid-top
        java.util.List<com.alreno.photoscannerpdftrial.camera.Structures.Edge> sides = new java.util.ArrayList<>();
        // The top side is split into (50,0)-(100,0) and (0,0)-(50,0), which sit at opposite ends
        // of the list, so merging has to join pieces across the list's wrap-around.
        float[][] ends = {{50, 0, 100, 0}, {100, 0, 100, 100}, {100, 100, 0, 100}, {0, 100, 0, 0}, {0, 0, 50, 0}};
        for (float[] e : ends) sides.add(new com.alreno.photoscannerpdftrial.camera.Structures.Edge(e[0], e[1], e[2], e[3]));
        java.util.List<com.alreno.photoscannerpdftrial.camera.Structures.Edge> merged =
                com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.BoofCV_edges_filter.removeNonPerpendicularEdges(sides);
        assertEquals(4, merged.size());
        boolean right = false;
        // The right side is found by both of its ends having x = 100.
        for (com.alreno.photoscannerpdftrial.camera.Structures.Edge e : merged) right |= e.start.x == 100 && e.end.x == 100;
        assertTrue("right side lost", right);
    }

    @Test
    public void refinementOnALargerEdgeImageKeepsTheCornersInContourPixels() {
        // the page (100,100)-(300,250) of a 400x300 frame, its sides drawn in an 800x600 edge image
        boofcv.struct.image.GrayU8 edges = new boofcv.struct.image.GrayU8(800, 600);
        // The edge image is twice the contour's 400x300 size, so the page (100,100)-(300,250) is
        // drawn with sides at x 200 and 600 and y 200 and 500.
        for (int x = 200; x <= 600; x++) { edges.set(x, 200, 255); edges.set(x, 500, 255); }
        for (int y = 200; y <= 500; y++) { edges.set(200, y, 255); edges.set(600, y, 255); }
        Contour page = new Contour(new Vector2d[]{new Vector2d(100, 100), new Vector2d(300, 100), new Vector2d(300, 250), new Vector2d(100, 250)}, 400, 300);
        // After refinement against the larger edge image, the corners must come back scaled to
        // 400x300 contour pixels, within 2 pixels.
        page.refinement(400, 300, edges);
        Vector2d[] got = page.to_Vector_array();
        assertEquals(100, got[0].x, 2);
        assertEquals(100, got[0].y, 2);
        assertEquals(300, got[2].x, 2);
        assertEquals(250, got[2].y, 2);
    }

    @Test
    public void backReturnsToTheScreenItCameFrom() throws Exception {
        CameraAlrenoActivity fromLaunch = startFromLaunchScreen();
        // Only the key-down event is sent; from the launch screen it must lead to the archive.
        fromLaunch.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ArchiveActivity.class.getName(), shadowOf(fromLaunch).getNextStartedActivity().getComponent().getClassName());

        // Starting again replaces document, so the extras handed back are compared against this
        // second folder.
        CameraAlrenoActivity fromDocument = start(DocumentActivity.class.getSimpleName());
        fromDocument.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(fromDocument).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(document.getPath(), back.getStringExtra("doc_path"));
        assertEquals(7, back.getIntExtra("SELECTED_ID", 0));
        // Going back to the document screen also finishes the camera screen.
        assertTrue(fromDocument.isFinishing());
    }

    @Test
    public void aTooDarkShotWithTheTorchOnOffersTheSystemCamera() throws Exception {
        StoragePaths.documentsDir = null; // storage paths of this test's folders
        CameraAlrenoActivity activity = startFromLaunchScreen();
        // The torch is switched on only if it is off, because a second click would turn it off
        // again.
        if (!capture.CameraHelper.toggleEnabled) activity.findViewById(ViewIds.toggleButton).performClick();
        // The captured photo is an all-black 800x600 JPEG.
        Bitmap black = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        black.eraseColor(0xff000000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        black.compress(Bitmap.CompressFormat.JPEG, 90, out);
        DeviceCamera.jpeg = out.toByteArray();
        // this test's storage folders are new: forget the roots FileProvider cached for another test
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        activity.findViewById(ViewIds.acceptButton).performClick();
        // ProgressDialog extends AlertDialog, so the wait excludes it; otherwise the progress
        // shown during processing would end the wait early.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));

        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dark-photo dialog", dialog);
        // Accepting the dialog must start the system's image-capture intent and finish this
        // screen.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent system = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, system.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOutlineFadesOutAndBackWithoutOvershooting() throws Exception {
        // The renderer is built alone, with no GL surface, and only its alpha bookkeeping is
        // tested.
        app.contour.gl.ContourOverlayRenderer overlay = new app.contour.gl.ContourOverlayRenderer();
        java.lang.reflect.Field lastSeen = overlay.getClass().getDeclaredField("lastDetectionTime");
        lastSeen.setAccessible(true);
        lastSeen.setLong(overlay, 0L); // the page was last seen long ago
        // Ten updates with no contour must bring alpha down to exactly 0, with no tolerance.
        for (int i = 0; i < 10; i++) overlay.setDetectedContour(null);
        assertEquals(0f, (float) read(overlay, "alpha"), 0f);

        Contour page = new Contour(new Vector2d[]{new Vector2d(170, 110), new Vector2d(470, 130), new Vector2d(450, 370), new Vector2d(190, 350)}, 640, 480);
        // Ten updates with the page (PAGE's corners in a 640x480 frame) must bring alpha up to
        // exactly 1, not past it.
        for (int i = 0; i < 10; i++) overlay.setDetectedContour(page);
        assertEquals(1f, (float) read(overlay, "alpha"), 0f);
    }
}
