package preview;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.contour.gl.ContourOverlayRenderer;
import frames.FrameData;

import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.camera.Structures.Contour;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the camera preview surface. Each render pass hands the newest preview frame (NV21)
 * to the frame listener, uploads it as the preview texture and draws it through the contour
 * overlay, which tints everything outside the detected page.
 */
public class PreviewCallbacks implements GLSurfaceView.Renderer {

    public interface ReadyListener {
        void onReady();
    }

    public interface FrameListener {
        void onFrame(byte[] raw_data, byte[] lum_data, FrameData frameData);
    }

    private static ReadyListener readyListener;

    public static void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    private final int frameWidth, frameHeight;
    private final Object frameLock = new Object();
    private byte[] pendingFrame;
    private FrameListener frameListener;

    private final ContourOverlayRenderer overlay = new ContourOverlayRenderer();
    private final int[] texture = {-1};
    private int[] rgba;
    private final FloatBuffer vertexBuffer = floats(-1, -1, 1, -1, -1, 1, 1, 1);
    private final FloatBuffer texCoordBuffer = floats(0, 1, 1, 1, 0, 0, 1, 0);

    PreviewCallbacks(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    private static FloatBuffer floats(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Texture corners for the strip bottom-left, bottom-right, top-left, top-right, turning the
     * landscape camera frame by the display orientation and mirroring it if asked.
     */
    void setOrientation(int degrees, boolean flipHorizontal, boolean flipVertical) {
        float[][] corners = {{0, 1}, {1, 1}, {0, 0}, {1, 0}};
        float[] coords = new float[8];
        for (int i = 0; i < 4; i++) {
            float u = corners[i][0], v = corners[i][1];
            for (int turn = 0; turn < (degrees / 90) % 4; turn++) {
                float t = u;
                u = v;
                v = 1 - t;
            }
            if (flipHorizontal) u = 1 - u;
            if (flipVertical) v = 1 - v;
            coords[2 * i] = u;
            coords[2 * i + 1] = v;
        }
        texCoordBuffer.put(coords).position(0);
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    public void setFrame(byte[] data) {
        synchronized (frameLock) {
            pendingFrame = data;
        }
    }

    public void setContour(Contour contour) {
        overlay.setDetectedContour(contour == null ? null : toOverlay(contour, true));
        if (contour != null) overlay.setRawContour(toOverlay(contour, false));
    }

    /**
     * Contour-view pixels to the overlay's units: clip space (-1..1, y up) for the outline, or for
     * the tint the strip's texture coordinates as (v, u), since the overlay sends corners as (y, x).
     */
    private Contour toOverlay(Contour contour, boolean clipSpace) {
        float w = CameraAlrenoActivity.contourView.getWidth(), h = CameraAlrenoActivity.contourView.getHeight();
        Contour result = new Contour(contour);
        for (Vector2d p : new Vector2d[]{result.p1, result.p2, result.p3, result.p4, result._center}) {
            float a = p.x / w, b = p.y / h;
            if (clipSpace) p.setV(2 * a - 1, 1 - 2 * b);
            else p.setV(texCoord(1, a, b), texCoord(0, a, b));
        }
        return result;
    }

    /** Texture coordinate i (0 u, 1 v) at (a, b) across the strip from its top-left, via its TL, TR and BL corners. */
    private float texCoord(int i, float a, float b) {
        float topLeft = texCoordBuffer.get(4 + i);
        return topLeft + a * (texCoordBuffer.get(6 + i) - topLeft) + b * (texCoordBuffer.get(i) - topLeft);
    }

    /** Builds the overlay program and the preview texture; runs on the GL thread. */
    public void prepare() {
        overlay.setup();
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (readyListener != null) readyListener.onReady();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        overlay.setSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        byte[] frame;
        synchronized (frameLock) {
            frame = pendingFrame;
            pendingFrame = null;
        }
        if (frame != null) {
            if (frameListener != null) {
                byte[] luminance = new byte[frameWidth * frameHeight];
                System.arraycopy(frame, 0, luminance, 0, luminance.length);
                frameListener.onFrame(frame, luminance, new FrameData(frameWidth, frameHeight, System.currentTimeMillis()));
            }
            upload(frame);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        overlay.draw(texture[0], vertexBuffer, texCoordBuffer, false);
    }

    /** NV21 to RGBA, uploaded as the preview texture. */
    private void upload(byte[] nv21) {
        if (texture[0] == -1) return;
        if (rgba == null) rgba = new int[frameWidth * frameHeight];
        final int frameSize = frameWidth * frameHeight;
        for (int y = 0; y < frameHeight; y++) {
            int uvRow = frameSize + (y >> 1) * frameWidth;
            for (int x = 0; x < frameWidth; x++) {
                int luma = Math.max(0, (nv21[y * frameWidth + x] & 0xff) - 16);
                int v = (nv21[uvRow + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (x & ~1) + 1] & 0xff) - 128;
                int r = clamp((int) (1.164f * luma + 1.596f * v));
                int g = clamp((int) (1.164f * luma - 0.813f * v - 0.391f * u));
                int b = clamp((int) (1.164f * luma + 2.018f * u));
                // GL reads the ints as bytes R, G, B, A in memory order
                rgba[y * frameWidth + x] = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN
                        ? 0xff000000 | (b << 16) | (g << 8) | r
                        : (r << 24) | (g << 16) | (b << 8) | 0xff;
            }
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameWidth, frameHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, java.nio.IntBuffer.wrap(rgba));
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }
}
