/*
 * Opens PhotoEditorActivity on a 200x300 JPEG of four coloured quarters, after the native and
 * RenderScript setup the app's launch performs. Each editing mode is checked through what the view
 * draws and what ends up in the edited bitmap, Dimensions.bmp. A mode is picked by matching its
 * tool-bar button's label text, driven with synthetic MotionEvents placed from the view's crop
 * area, and finished through the done view. view.currentRegime going back to null marks a mode as
 * applied. Drawing is read from Robolectric's shadow canvas and bitmap descriptions; only the
 * filter and saved-file checks decode real pixels. Results arrive asynchronously, so waitFor idles
 * the looper and redraws until a condition holds or 15 s pass.
 */
package com.alreno.photoscannerpdftrial.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.scan.TextureScaler;

import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.document.DocumentActivity;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.alreno.photoscannerpdftrial.start_screen.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPath;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor started as DocumentActivity.goToPhotoEditor starts it, on a page image made for
 * the test: each mode is picked from the editor's tool bar, used by touch, applied with the
 * toolbar's done view, and the whole edit is applied (or cancelled) at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")
public class PhotoEditorActivityTest {
    /**
     * The page's size in pixels. The crop, rotate, scale and text asserts compare the edited
     * bitmap's size and positions against these values.
     */
    private static final int PAGE_W = 200, PAGE_H = 300;

    /**
     * The page file, the editor and its view are set up again by openEditor before every test.
     */
    private File page;
    private PhotoEditorActivity editor;
    private PhotoEditorView view;

    /** A page of four coloured quarters: red, green / blue, white, saved as the document's only page. */
    @Before
    public void openEditor() throws Exception {
        // External storage is reported as mounted and documentsDir is cleared before
        // initStoragePaths runs against a bare Activity. The document folder below is then built
        // from the paths that call sets.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.documentsDir = null;
        StoragePaths.initStoragePaths(Robolectric.buildActivity(Activity.class).create().get());
        File doc = new File(StoragePaths.documentsDir + "Recent", "Test doc");
        doc.mkdirs();
        page = new File(doc, "1700000000000.jpg");
        int[] px = new int[PAGE_W * PAGE_H];
        // Pixels are filled row by row at index y * 200 + x. Rows below 150 form the top half and
        // columns below 100 the left half. For example (10,10) falls in the first colour, (10,290)
        // in the third and (190,290) in the fourth. JPEG at quality 100 is still lossy, so later
        // colour checks use thresholds.
        for (int y = 0; y < PAGE_H; y++)
            for (int x = 0; x < PAGE_W; x++)
                px[y * PAGE_W + x] = y < PAGE_H / 2 ? (x < PAGE_W / 2 ? 0xFFC03030 : 0xFF30A030)
                                                    : (x < PAGE_W / 2 ? 0xFF3040C0 : 0xFFF0F0F0);
        Bitmap bmp = Bitmap.createBitmap(px, PAGE_W, PAGE_H, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(page)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // the launch screen loads OpenCV, measures the texture limit and starts RenderScript; the application's
        // start sets the editor's "apply all" title
        com.alreno.photoscannerpdftrial.common.OpenCvLoader.load();
        TextureScaler.queryMaxTextureSize();
        com.alreno.photoscannerpdftrial.dimensions.Dimensions.initialize_renderscript(RuntimeEnvironment.getApplication());
        AppData.mainModeTitle = RuntimeEnvironment.getApplication().getString(StringIds.h);

        // The same extras DocumentActivity sends: where the editor came from, page index 0 and the
        // document folder.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class)
                .putExtra("came_from", DocumentActivity.class.getSimpleName())
                .putExtra(PhotoEditorActivity.SELECTED_ID, 0)
                .putExtra("doc_path", doc.getPath());
        editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        view = editor.findViewById(ViewIds.U1);
        // One draw, as a first frame would do, before any test reads the view's crop geometry
        // through onPage.
        screen();
    }

    // ------------------------------------------------------------------------------- helpers

    private void mode(int labelId) {
        // Picks the mode and then draws once, as the screen would after the tap.
        pick(labelId);
        screen();
    }

    /** Taps the mode's tool bar button, without drawing the screen afterwards. */
    private void pick(int labelId) {
        String label = editor.getString(labelId);
        // The first child of the ViewIds.F3 layout is the row of buttons, and each button's first
        // child is its label. The first button whose text equals the string is clicked; if none
        // matches, the test fails.
        ViewGroup bar = (ViewGroup) ((ViewGroup) editor.findViewById(ViewIds.F3)).getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            ViewGroup button = (ViewGroup) bar.getChildAt(i);
            if (((TextView) button.getChildAt(0)).getText().toString().equals(label)) {
                button.performClick();
                return;
            }
        }
        fail("no tool bar button " + label);
    }

    /** Draws the editor view as the screen would, returning what was drawn. */
    private ShadowLegacyCanvas screen() {
        // The bitmap matches the view's size, so the view must already be laid out with a non-zero
        // width and height, or createBitmap throws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    private void touch(int action, long down, float x, float y) {
        // A one-pointer event. Every event of a gesture shares the same down time so the view
        // treats them as one gesture.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A touch event of fingers at the given points; the finger that acts is the last one. */
    private void fingers(int action, long down, float... xy) {
        // xy holds x,y pairs, so n is the number of fingers, and finger i gets pointer id i.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // For POINTER_DOWN, the index of the newest finger (n - 1) is packed into the action. With
        // two fingers that gives ACTION_POINTER_DOWN | (1 << 8); other actions pass unchanged.
        int masked = action == MotionEvent.ACTION_POINTER_DOWN ? action | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : action;
        // After the coordinates come metaState 0, buttonState 0, x and y precision 1, then
        // deviceId, edgeFlags, source and flags, all 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), masked, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A one-finger stroke through the points, slow enough to count as drawing. */
    private void stroke(float... xy) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, xy[0], xy[1]);
        // The pause comes between the down and the first move. Each move is then followed by a
        // draw, so the view renders the growing path before the next point arrives.
        Thread.sleep(200);
        for (int i = 2; i < xy.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, down, xy[i], xy[i + 1]);
            screen();
        }
        touch(MotionEvent.ACTION_UP, down, xy[xy.length - 2], xy[xy.length - 1]);
        screen();
    }

    /** Taps the done view: applies the open mode, or the whole edit when no mode is open. */
    private void done() {
        editor.findViewById(ViewIds.d).performClick();
    }

    /** Taps done and waits until the open mode has been applied and closed. */
    private void applyMode() {
        done();
        waitFor(() -> view.currentRegime == null);
    }

    /** Runs the main looper and redraws the screen until the condition holds. */
    private void waitFor(BooleanSupplier condition) {
        // Each pass runs pending main-looper work, redraws, and sleeps 10 ms so worker threads can
        // progress. After 15 s the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            screen();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Applies the whole edit and waits until the page file has been written and the editor closed. */
    private Bitmap applyAll() throws Exception {
        // The page bytes before the apply; the wait below ends only when the file's content
        // differs from them.
        byte[] old = Files.readAllBytes(page.toPath());
        done();
        waitFor(() -> editor.isFinishing());
        waitFor(() -> {
            try {
                // A read that throws, for example while the file is being replaced, counts as not
                // yet written.
                return !Arrays.equals(old, Files.readAllBytes(page.toPath()));
            } catch (Exception e) {
                return false;
            }
        });
        return BitmapFactory.decodeFile(page.getPath());
    }

    /** Page-bitmap point of a view point (the page fills the view's crop area). */
    private PointF toPage(float x, float y) {
        // Scale from the crop area in view pixels to bitmap pixels. If the crop is 400 view pixels
        // wide for a 200-pixel page, sx is 0.5, so a point 100 px right of the crop origin maps to
        // page x = 50.
        float sx = (float) Dimensions.bmp.getWidth() / PhotoEditorView.boundsChecker.cropWidth;
        float sy = (float) Dimensions.bmp.getHeight() / PhotoEditorView.boundsChecker.cropHeight;
        return new PointF((x - PhotoEditorView.boundsChecker.localSC.origin.x) * sx,
                (y - PhotoEditorView.boundsChecker.localSC.origin.y) * sy);
    }

    /** A view point at the given fraction of the shown page. */
    private PointF onPage(float fx, float fy) {
        // The inverse of toPage before scaling: onPage(0.5f, 0.5f) is the middle of the crop area
        // in view coordinates.
        return new PointF(PhotoEditorView.boundsChecker.localSC.origin.x + fx * PhotoEditorView.boundsChecker.cropWidth,
                PhotoEditorView.boundsChecker.localSC.origin.y + fy * PhotoEditorView.boundsChecker.cropHeight);
    }

    private static String description(Bitmap bitmap) {
        // Robolectric records what was drawn into a bitmap as a text description, which the tests
        // search for "Path", "Text" or a file path.
        return shadowOf(bitmap).getDescription();
    }

    // ------------------------------------------------------------------------------- modes

    private PointF paintStroke() throws InterruptedException {
        // Draws a three-point stroke from 20%,30% to 70%,60% of the page through their midpoint,
        // in the mode labelled StringIds.A0. It returns the start so a later stroke can retrace
        // it.
        mode(StringIds.A0);
        PointF a = onPage(0.2f, 0.3f), b = onPage(0.7f, 0.6f);
        stroke(a.x, a.y, (a.x + b.x) / 2, (a.y + b.y) / 2, b.x, b.y);
        return a;
    }

    /** Paint and eraser print their strokes onto the shown page first, then onto the page itself. */
    private void printStrokes(int printedTitle) {
        // The first done prints the strokes, and the title changes to printedTitle once that is
        // finished. Only then is the second done sent, which applies the mode.
        done();
        waitFor(() -> editor.title.equals(editor.getString(printedTitle)));
        applyMode();
    }

    private static ShadowPath.Point lastPoint(List<ShadowPath.Point> points) {
        return points.get(points.size() - 1);
    }

    @Test
    public void paintDrawsStrokeOfChosenColourAndWidthAlongTouchPath() throws Exception {
        // The stroke width is expected to grow by 2 * dStrWid after two increase clicks. The
        // colour dialog is accepted as it opens, and red is expected.
        mode(StringIds.A0);
        View panel = editor.findViewById(ViewIds.M1);
        panel.findViewById(ViewIds.increase_button).performClick();
        panel.findViewById(ViewIds.increase_button).performClick();
        panel.findViewById(ViewIds.color_button).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        PointF a = onPage(0.2f, 0.3f), b = onPage(0.7f, 0.6f);
        stroke(a.x, a.y, (a.x + b.x) / 2, (a.y + b.y) / 2, b.x, b.y);

        ShadowLegacyCanvas drawn = screen();
        int last = drawn.getPathPaintHistoryCount() - 1;
        Paint paint = drawn.getDrawnPathPaint(last);
        List<ShadowPath.Point> points = shadowOf(drawn.getDrawnPath(last)).getPoints();
        // OR-ing in full alpha compares only the colour, whatever alpha the paint uses.
        assertEquals(Color.RED, paint.getColor() | 0xFF000000);
        assertEquals(PaintPathData.DEF_STROKE_WIDTH_MARKER + 2 * PaintPathData.dStrWid, paint.getStrokeWidth(), 0.01f);
        // The drawn path starts and ends within 0.5 px of the touch points.
        assertEquals(a.x, points.get(0).getX(), 0.5f);
        assertEquals(a.y, points.get(0).getY(), 0.5f);
        assertEquals(b.x, lastPoint(points).getX(), 0.5f);
        assertEquals(b.y, lastPoint(points).getY(), 0.5f);

        printStrokes(StringIds.default_title);
        // After printing, the edited bitmap's description holds the same point list, as
        // List.toString prints it.
        assertTrue(description(Dimensions.bmp).contains("Path " + points));
    }

    @Test
    public void backKeyUndoesTheLastStroke() throws Exception {
        paintStroke();
        // The count of paths drawn with the stroke. The back key must remove exactly one and leave
        // the mode open.
        int withStroke = screen().getPathPaintHistoryCount();
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(withStroke - 1, screen().getPathPaintHistoryCount());
        assertNotNull(view.currentRegime);
    }

    @Test
    public void paintPansAfterASystemCancelledTwoFingerTouch() throws Exception {
        mode(StringIds.A0);
        // After the switch, touches zoom and pan instead of drawing. A two-finger touch is
        // cancelled by the system, and a one-finger drag after it must still be handled with the
        // mode open.
        editor.findViewById(ViewIds.zoom_switch_layout).performClick();     // zoom instead of paint
        PointF a = onPage(0.3f, 0.3f), b = onPage(0.6f, 0.6f);
        long down = SystemClock.uptimeMillis();
        fingers(MotionEvent.ACTION_DOWN, down, a.x, a.y);
        fingers(MotionEvent.ACTION_POINTER_DOWN, down, a.x, a.y, b.x, b.y);
        fingers(MotionEvent.ACTION_CANCEL, down, a.x, a.y, b.x, b.y);
        stroke(a.x, a.y, b.x, b.y);
        assertNotNull(view.currentRegime);
    }

    @Test
    public void rotateTappedBeforeTheModeIsDrawnDoesNotCrash() {
        // pick without a draw, so the rotate button is tapped before the mode has ever been drawn.
        pick(StringIds.E0);
        editor.findViewById(ViewIds.rotate_right_editor_bbv).performClick();
        assertNotNull(view.currentRegime);
    }

    @Test
    public void textBoxIgnoresAThirdFinger() {
        // The third finger arrives with pointer index 2; the mode must stay open.
        mode(StringIds.D0);
        PointF a = onPage(0.2f, 0.2f), b = onPage(0.8f, 0.2f), c = onPage(0.5f, 0.8f);
        long down = SystemClock.uptimeMillis();
        fingers(MotionEvent.ACTION_DOWN, down, a.x, a.y);
        fingers(MotionEvent.ACTION_POINTER_DOWN, down, a.x, a.y, b.x, b.y);
        fingers(MotionEvent.ACTION_POINTER_DOWN, down, a.x, a.y, b.x, b.y, c.x, c.y);
        assertNotNull(view.currentRegime);
    }

    @Test
    public void eraserPaintsPageColourOverPaint() throws Exception {
        // The paint stroke is printed first, then the eraser retraces it from its start point to
        // 70%,60%.
        PointF a = paintStroke();
        printStrokes(StringIds.default_title);

        mode(StringIds.B0);
        PointF b = onPage(0.7f, 0.6f);
        stroke(a.x, a.y, b.x, b.y);
        ShadowLegacyCanvas drawn = screen();
        int last = drawn.getPathPaintHistoryCount() - 1;
        // The eraser's last drawn path is white, and it spans the same start x and end y as the
        // touches.
        assertEquals(Color.WHITE, drawn.getDrawnPathPaint(last).getColor());
        List<ShadowPath.Point> points = shadowOf(drawn.getDrawnPath(last)).getPoints();
        assertEquals(a.x, points.get(0).getX(), 0.5f);
        assertEquals(b.y, lastPoint(points).getY(), 0.5f);

        // This mode ends printing under a different title than the paint mode.
        printStrokes(StringIds.default_editor_title);
        assertTrue(description(Dimensions.bmp).contains("Path " + points));
    }

    @Test
    @Config(shadows = {ShadowTextBounds.class, ShadowTextCanvas.class})
    public void textPutsTypedTextOnPage() throws Exception {
        mode(StringIds.D0);
        PointF centre = onPage(0.5f, 0.5f);
        long down = SystemClock.uptimeMillis();
        // The touch lands 10 px below the page centre. One second of looper time lets the
        // long-press timeout fire before the finger lifts.
        touch(MotionEvent.ACTION_DOWN, down, centre.x, centre.y + 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // long press opens the text field
        touch(MotionEvent.ACTION_UP, down, centre.x, centre.y + 10);
        EditText field = editor.findViewById(ViewIds.T1);
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText("Hello");                     // typed over the selected placeholder: opaque from now on
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // The first typed text is drawn fully opaque, alpha 255.
        assertTrue(description(shown), description(shown).matches("(?s).*Text Hello at \\d+,\\d+ alpha 255.*"));
        // The placeholder string is appended after the typed text and is expected to be dropped,
        // leaving " page".
        field.setText(" page" + editor.getString(StringIds.default_text));   // typed before the placeholder: it is cut out
        assertEquals(" page", field.getText().toString());
        field.setText("Hello page");
        screen();

        applyMode();
        // After the apply, the page bitmap holds the final text at a position inside the 200x300
        // page, in page pixels.
        java.util.regex.Matcher at = java.util.regex.Pattern.compile("Text Hello page at (\\d+),(\\d+)").matcher(description(Dimensions.bmp));
        assertTrue(description(Dimensions.bmp), at.find());
        assertTrue(Integer.parseInt(at.group(1)) < PAGE_W && Integer.parseInt(at.group(2)) < PAGE_H);
    }

    @Test
    public void signPlacesDrawnSignatureOnPage() throws Exception {
        mode(StringIds.G0);
        PointF a = onPage(0.3f, 0.4f), b = onPage(0.6f, 0.5f);
        // An L-shaped signature stroke. The first done ends drawing and the mode stays open for
        // placing; the second done applies it.
        stroke(a.x, a.y, b.x, a.y, b.x, b.y);
        done();        // signature drawn: now place it
        screen();
        assertNotNull(view.currentRegime);
        applyMode();
        // the signature's first point, moved into the placed frame and scaled onto the page
        java.util.regex.Matcher at = java.util.regex.Pattern.compile("Path \\[Point\\(([\\d.]+),([\\d.]+)").matcher(description(Dimensions.bmp));
        assertTrue(description(Dimensions.bmp), at.find());
        assertTrue(Float.parseFloat(at.group(1)) < PAGE_W && Float.parseFloat(at.group(2)) < PAGE_H);
    }

    @Test
    public void cropCutsToChosenRectangle() throws Exception {
        mode(StringIds.z0);
        PointF corner = onPage(0f, 0f), centre = onPage(0.5f, 0.5f);
        // The top-left corner is dragged to the page centre, so the bitmap shrinks to about
        // 100x150, within 2 px.
        stroke(corner.x, corner.y, (corner.x + centre.x) / 2, (corner.y + centre.y) / 2, centre.x, centre.y);
        applyMode();

        assertEquals(PAGE_W / 2, Dimensions.bmp.getWidth(), 2);
        assertEquals(PAGE_H / 2, Dimensions.bmp.getHeight(), 2);
        // The saved file has the cropped width.
        Bitmap saved = applyAll();
        assertEquals(Dimensions.bmp.getWidth(), saved.getWidth());
        int c = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);   // the white quarter
        assertTrue(Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200);
    }

    @Test
    public void cropCornerDraggedOffThePageStaysOnItsEdge() throws Exception {
        mode(StringIds.z0);
        PointF corner = onPage(0f, 0f);
        // The corner is dragged 80 px up and left, past the page edge, and stays on the page's
        // corner.
        stroke(corner.x, corner.y, corner.x - 80, corner.y - 80);
        applyMode();
        // the corner stopped at the page's corner, so the cut is the whole page
        assertEquals(PAGE_W, Dimensions.bmp.getWidth());
        assertEquals(PAGE_H, Dimensions.bmp.getHeight());
    }

    @Test
    public void rotateTurnsPageBy90Degrees() throws Exception {
        mode(StringIds.E0);
        editor.findViewById(ViewIds.rotate_right_editor_bbv).performClick();
        // The turn is animated, so the test waits 600 ms before applying. Afterwards width and
        // height are swapped: 300x200.
        Thread.sleep(600);    // the turn is animated
        applyMode();
        assertEquals(PAGE_H, Dimensions.bmp.getWidth());
        assertEquals(PAGE_W, Dimensions.bmp.getHeight());
    }

    @Test
    public void stampPlacesPickedImageOnPage() throws Exception {
        // A 60x30 JPEG in the cache directory serves as the picked stamp.
        File stamp = new File(editor.getCacheDir(), "stamp.jpg");
        try (FileOutputStream out = new FileOutputStream(stamp)) {
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        mode(StringIds.H0);       // the stamp is picked from the gallery first
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // The chooser's result is delivered with the stamp's file URI, and the mode opens once the
        // image has loaded.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(stamp)));
        waitFor(() -> view.currentRegime != null);

        // no redraw while the stamp is burned in: the mode drops its preview stamp on its worker
        done();
        // Polls like waitFor but without drawing. After 15 s it stops silently, and the assert
        // below reports the outcome.
        for (long end = System.currentTimeMillis() + 15000; view.currentRegime != null && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
        // The burned-in stamp shows in the bitmap's description by its file path.
        assertTrue(description(Dimensions.bmp), description(Dimensions.bmp).contains(stamp.getPath()));
    }

    @Test
    public void scaleStretchesPageToChosenRatio() throws Exception {
        mode(StringIds.F0);
        // The 1:1 ratio makes width and height equal within 1 px and keeps the area within 2%. 200
        // * 300 = 60000, so each side is about 245 px.
        editor.findViewById(ViewIds.ratio1x1).performClick();
        screen();
        applyMode();
        assertEquals(Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(), 1);
        assertEquals(PAGE_W * PAGE_H, Dimensions.bmp.getWidth() * Dimensions.bmp.getHeight(), PAGE_W * PAGE_H * 0.02);
    }

    private Bitmap preview(int optionId) {
        ((RadioButton) editor.findViewById(optionId)).setChecked(true);
        ImageView shown = editor.findViewById(ViewIds.c2);
        return ((BitmapDrawable) shown.getDrawable()).getBitmap();
    }

    @Test
    public void eachFilterChangesPixelsAsItsNameSays() throws Exception {
        mode(StringIds.C0);
        Bitmap bw = preview(ViewIds.filter_first_option);         // paper white, ink grey
        // (190,290) lies in the bottom-right quarter and (10,290) in the bottom-left quarter. The
        // ink there must be grey, with equal channels below 128.
        assertEquals(Color.WHITE, bw.getPixel(PAGE_W - 10, PAGE_H - 10));
        int ink = bw.getPixel(10, PAGE_H - 10);                     // blue quarter
        assertTrue(Color.red(ink) == Color.green(ink) && Color.green(ink) == Color.blue(ink) && Color.red(ink) < 128);

        Bitmap colour = preview(ViewIds.filter_second_option);     // paper white, colours kept
        assertEquals(Color.WHITE, colour.getPixel(PAGE_W - 10, PAGE_H - 10));
        // (10,10) lies in the top-left quarter, whose colour must stay strongly red.
        int red = colour.getPixel(10, 10);
        assertTrue(Color.red(red) > 150 && Color.green(red) < 100);

        Bitmap dewarped = preview(ViewIds.filter_third_option);    // black and white only
        assertEquals(Color.BLACK, dewarped.getPixel(10, PAGE_H - 10));
        assertEquals(Color.WHITE, dewarped.getPixel(PAGE_W - 10, PAGE_H - 10));
        // The view is made 20 px shorter before the apply; the saved result below must not be
        // affected by the new layout.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() - 20);   // resized before apply
        screen();

        applyMode();
        Bitmap saved = applyAll();
        // In the saved page, the bottom-left pixel must be near black, and the top-right pixel's
        // green channel near 0 or near 255, as black-and-white output gives.
        int dark = saved.getPixel(10, PAGE_H - 10), light = saved.getPixel(PAGE_W - 10, 10);
        assertTrue(Color.red(dark) < 40 && Color.blue(dark) < 40);
        assertTrue(Color.green(light) < 40 || Color.green(light) > 215);
    }

    @Test
    public void applySavesPageAndThumbnail() throws Exception {
        paintStroke();
        printStrokes(StringIds.default_title);
        Bitmap saved = applyAll();
        // The saved page keeps its 200-px width, and a thumbnail named "th" plus the page's file
        // name is written next to it.
        assertEquals(PAGE_W, saved.getWidth());
        assertTrue(new File(page.getParent(), "th" + page.getName()).exists());
    }

    @Test
    public void cancelLeavesPageFileUnchanged() throws Exception {
        byte[] before = Files.readAllBytes(page.toPath());
        paintStroke();
        printStrokes(StringIds.default_title);
        // The back key after printing opens the exit dialog, whose negative button leaves without
        // saving. After 300 ms the page file must still hold the bytes it had before the edit.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        androidx.appcompat.app.AlertDialog exit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        Thread.sleep(300);
        assertArrayEquals(before, Files.readAllBytes(page.toPath()));
    }
}
