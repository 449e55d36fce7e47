/*
 * Robolectric tests of the contour-check screen, starting from the state a capture leaves behind.
 * Before each test, OpenCV, renderscript, the texture limit and the storage paths are set up, and
 * a synthetic photo of a skewed page is made with PerspectiveCorrectorTest. That photo is stored
 * in Dimensions.bmp and saved as the original under "Recent/Scan 1", and its corners are saved as
 * the "contour" crop corners. start() launches the screen for that document and draws its view
 * once into an offscreen bitmap. The tests then accept, drag, rotate or run overlapping loads.
 * After each test, acceptStarted is set and back is pressed, so an automatic accept left pending
 * does nothing.
 */
package com.alreno.photoscannerpdftrial.check_contour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.scan.AsyncRunner;
import app.scan.BitmapSaver;
import app.scan.TextureScaler;

import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.common.OpenCvLoader;
import com.alreno.photoscannerpdftrial.dimensions.ContourManager;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.PerspectiveCorrectorTest;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.filters.FilterActivity;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CheckContourActivityTest {
    /**
     * This is the height-to-width ratio the accepted page must have, within 0.02.
     */
    static final float A4 = 1.4148571f;
    /**
     * This is the folder of the document "Recent/Scan 1" under the documents dir; the screen
     * receives it as doc_path.
     */
    private String docPath;
    private CheckContourActivity activity;

    /** The state ImageProcessor leaves for this screen after a capture without autocorrection. */
    @Before
    public void captureAPhoto() {
        OpenCvLoader.load();
        Dimensions.initialize_renderscript(RuntimeEnvironment.getApplication());
        TextureScaler.queryMaxTextureSize();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.documentsDir = null;
        StoragePaths.initStoragePaths(host);
        // The document folder and its originals folder share the path "Recent/Scan 1", and both
        // are made here on disk.
        docPath = StoragePaths.documentsDir + "Recent" + StoragePaths.separator + "Scan 1";
        new File(docPath).mkdirs();
        new File(StoragePaths.originalDir + "Recent" + StoragePaths.separator + "Scan 1").mkdirs();

        // These are the page's corners in the 420x600 photo, clockwise from the top-left, and are
        // also the crop corners saved below.
        Vector2d[] corners = {new Vector2d(110, 90), new Vector2d(330, 130), new Vector2d(370, 520), new Vector2d(60, 470)};
        Dimensions.bmp = PerspectiveCorrectorTest.photoOfPage(420, 600, corners);
        // cacheRoot points at 1000.jpg inside the document folder, the same file name as the
        // original saved next.
        StoragePaths.cacheRoot = docPath + StoragePaths.separator + "1000.jpg";
        BitmapSaver.saveBitmap(Dimensions.bmp, StoragePaths.originalDir + "Recent" + StoragePaths.separator + "Scan 1" + StoragePaths.separator + "1000.jpg");
        SettingsPrefs.saveCropCorners(corners, "contour", 420, 600, true);
        Dimensions.createBitmapForDisplaying();
    }

    /**
     * Leaves the screen with back. Robolectric's clock runs the accept button's countdown out while
     * a screen starts, so an automatic accept may be pending: marked as started, it does nothing.
     */
    @After
    public void leave() {
        // activity is null when a test failed before start() ran, and then there is nothing to
        // leave.
        if (activity == null) return;
        activity.acceptStarted = true;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The screen is told it came from the camera and gets the document path and SELECTED_ID 0.
     * setup() runs it to resume, and the view is then drawn once at its laid-out size.
     */
    private CheckContourActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckContourActivity.class);
        intent.putExtra("came_from", "CameraAlrenoActivity");
        intent.putExtra("doc_path", docPath);
        intent.putExtra("SELECTED_ID", 0);
        activity = Robolectric.buildActivity(CheckContourActivity.class, intent).setup().get();
        CheckContourView view = activity.findViewById(ViewIds.checkContourView);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return activity;
    }

    /** Runs the main looper while background work goes on, until the next screen is started. */
    private static Intent waitForNextScreen(Activity activity) throws InterruptedException {
        // This makes up to 500 rounds, 20 ms apart (about 10 s). Each round idles first, so a
        // screen already started by posted work is seen without a sleep; null means none was
        // started.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void acceptedPhotoOfASkewedPageBecomesTheUprightPage() throws Exception {
        CheckContourActivity activity = start();

        // Accepting warps the photo by the saved corners off the main thread and then opens the
        // filter screen.
        activity.findViewById(ViewIds.acceptButton).performClick();
        Intent next = waitForNextScreen(activity);

        assertNotNull(next);
        assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(docPath, next.getStringExtra("doc_path"));
        // The corrected page in Dimensions.bmp must have the paper's height-to-width ratio and its
        // coloured corners where they belong.
        assertEquals(A4, (float) Dimensions.bmp.getHeight() / Dimensions.bmp.getWidth(), 0.02f);
        PerspectiveCorrectorTest.assertUprightPage(Dimensions.bmp);
    }

    @Test
    public void draggingACornerMovesIt() {
        CheckContourActivity activity = start();
        CheckContourView view = activity.findViewById(ViewIds.checkContourView);
        // A copy is taken because the corner objects are changed in place by the drag.
        Vector2d corner = new Vector2d(view.contourManager.angles[0]);

        long t = SystemClock.uptimeMillis();
        // The press lands exactly on corner 0, so that corner is the one picked up.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, corner.x, corner.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, corner.x + 20, corner.y + 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, corner.x + 20, corner.y + 30, 0));

        // the corner follows the finger at half its speed, for fine placing
        assertEquals(corner.x + 10, view.contourManager.angles[0].x, 0.01f);
        assertEquals(corner.y + 15, view.contourManager.angles[0].y, 0.01f);
        assertEquals(corner.x + 10, view.contourPoints[0], 0.01f);
    }

    @Test
    public void rotatingTurnsThePage() throws Exception {
        CheckContourActivity activity = start();
        CheckContourView view = activity.findViewById(ViewIds.checkContourView);
        Vector2d topLeft = new Vector2d(view.contourManager.angles[0]);

        activity.findViewById(ViewIds.rotate_right).performClick();
        // The rotation animates, so the test polls for up to 200 rounds of 10 ms until it is no
        // longer in progress.
        for (int i = 0; i < 200 && view.isInProgress(); i++) Thread.sleep(10);

        assertEquals(90, view.rotateAnimator.rotationAngle);
        // the page's top-left corner now shows at the top right, as corner 1 of the turned view
        assertTrue(view.contourManager.angles[1].x > view.getWidth() / 2f);
        assertTrue(view.contourManager.angles[1].y < view.getHeight() / 2f);
        assertTrue(topLeft.x < view.getWidth() / 2f);
        // the page is shown on its side, fitted to the view
        assertTrue(ContourManager.BOUNDS_CHECKER.cropWidth > ContourManager.BOUNDS_CHECKER.cropHeight);
        assertEquals(view.getWidth(), ContourManager.BOUNDS_CHECKER.cropWidth, 1);
    }

    @Test
    public void overlappingLoadsLeaveNoSpinnerBehind() throws Exception {
        CheckContourView view = start().findViewById(ViewIds.checkContourView);
        // This is the field set by start(); setting it keeps an automatic accept from starting
        // while the loads run.
        activity.acceptStarted = true;   // no automatic accept while the loads run
        java.util.concurrent.CountDownLatch go = new java.util.concurrent.CountDownLatch(1);
        // Both loads block on the latch, so the two runs are in progress at the same time before
        // either can end.
        Runnable load = () -> {
            try {
                go.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        };
        java.util.concurrent.atomic.AtomicInteger finished = new java.util.concurrent.atomic.AtomicInteger();
        // Each run shows a progress spinner (the last argument true) and counts its completion on
        // the counter.
        AsyncRunner.runWithOptionalProgress(view, load, finished::incrementAndGet, true);
        AsyncRunner.runWithOptionalProgress(view, load, finished::incrementAndGet, true);
        go.countDown();
        // This waits up to 200 rounds of 10 ms for both completion callbacks, idling the main
        // looper so that they run.
        for (int i = 0; i < 200 && finished.get() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once both runs are done, no dialog shown during them may still be showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
