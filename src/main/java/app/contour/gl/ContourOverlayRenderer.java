/*
 * Draws a camera texture with every pixel outside a four-corner contour blended toward a contour
 * color, then draws seven nested outlines of that contour with additive blending. Other threads
 * pass in contours through setDetectedContour and setRawContour, which copy them under liveLock
 * and rawLock. On each draw the GL thread updates an animated copy from the detected contour and
 * builds outline vertices from it. It also updates a smoothed copy from the raw contour and sends
 * it to the shader as corner uniforms. setup must run on the GL thread before draw does more than
 * run queued tasks.
 */
package app.contour.gl;

import android.graphics.Color;
import android.opengl.GLES20;

import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.camera.Structures.Contour;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.start_screen.AppData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;

public class ContourOverlayRenderer {

    private final String vertexShaderSource;
    private final String fragmentShaderSource;

    /**
     * Filled by fetchLocations; a lookup returns -1 when the name is not an active attribute or
     * uniform of the linked program.
     */
    protected int programId;
    protected int positionLocation;
    protected int colorLocation;

    protected int p0Location;
    protected int p1Location;
    protected int p2Location;
    protected int p3Location;

    protected int isLineLocation;

    protected int textureLocation;
    protected int texCoordLocation;

    private boolean initialized;

    /**
     * 12 bytes between vertices: three floats of four bytes each.
     */
    private final int stride = 3 * 4;

    /**
     * Eight xyz vertices that start as the edges of the full clip-space square from (-1,-1) to
     * (1,1). Interior corners appear twice so each index pair is one edge.
     */
    private final float[] lineVertices = {-1, -1, 0, -1,  1, 0, -1,  1, 0, 1,  1, 0, 1,  1, 0,  1, -1, 0, 1, -1, 0, -1, -1, 0};
    private final float[] fillVertices = {-1, -1, 0, -1,  1, 0, -1,  1, 0, 1,  1, 0, 1,  1, 0,  1, -1, 0};
    private final float[] texCoords = {-1, -1, 0, -1, 1, 0, -1, 1, 0, 1, 1, 0, 1, 1, 0, 1, -1, 0};
    /**
     * As GL_LINES these eight indices give four segments, (0,1), (2,3), (4,5) and (6,7), one per
     * side of the quad.
     */
    private final short[] lineIndices = {0, 1, 2, 3, 4, 5, 6, 7};
    private final short[] quadIndices = {0, 1, 2, 3, 4, 5};

    protected int viewWidth;
    protected int viewHeight;
    private final FloatBuffer lineVertexBuffer;
    private final ShortBuffer indexBuffer;
    private final FloatBuffer texCoordBuffer;
    private final FloatBuffer fillVertexBuffer;

    /**
     * Read from AppData once, at construction. The alpha slot starts at 0 and is overwritten in
     * draw before each use.
     */
    private final float[] backgroundColor = colorToVector(AppData.backgroundColor); // Цвет
    private final float[] contourColor = colorToVector(AppData.contourColor); // Цвет

    /**
     * Scratch pairs reused every frame. Each holds one smoothed corner in (y, x) order for
     * glUniform2fv.
     */
    private final float[] corner0Coords = new float[2];
    private final float[] corner1Coords = new float[2];
    private final float[] corner2Coords = new float[2];
    private final float[] corner3Coords = new float[2];

    /**
     * trailBuffers is sized from this at construction, and draw and updateContourBuffers loop up
     * to it. Raising it afterwards would index past the array.
     */
    public static int trailCount = 7;
    private final FloatBuffer[] trailBuffers = new FloatBuffer[trailCount];

    /**
     * Static, so the locks are shared by every instance. liveLock guards detectedContour and
     * animatedContour; rawLock guards rawContour and smoothContour.
     */
    private static final Object liveLock = new Object();
    private static final Object rawLock = new Object();


    /**
     * Maps 0–255 channels to 0–1, e.g. red 255, green 128, blue 0 becomes (1.0, 0.502, 0.0, 0.0).
     */
    private static float[] colorToVector(int color) {
        return new float[]{
                Color.red(color) / 255f,
                Color.green(color) / 255f,
                Color.blue(color) / 255f,
                0.0f,
        };
    }


    // The fragment shader tints everything outside the quad p0..p3 with vColor
    public ContourOverlayRenderer() {
        // insideCont casts a ray toward +x from the texture coordinate and toggles inside for each
        // edge it crosses, so an odd count means inside. The unit is chosen by the bits of vColor.
        // Outside pixels are mixed toward vColor by its own alpha component.
        this("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "precision highp float;\nvarying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\nuniform vec4 vColor;uniform vec4 vColorBackgr;uniform int is_line;uniform int is_background;uniform vec2 p0;uniform vec2 p1;uniform vec2 p2;uniform vec2 p3;bool insideCont()\n{\n   bool inside = false; if ( ( p0.y > textureCoordinate.y ) != ( p3.y > textureCoordinate.y ) &&                textureCoordinate.x < ( p3.x - p0.x ) * ( textureCoordinate.y - p0.y ) / ( p3.y - p0.y ) + p0.x )\n           {                   inside = !inside;           } if ( ( p1.y > textureCoordinate.y ) != ( p0.y > textureCoordinate.y ) &&                textureCoordinate.x < ( p0.x - p1.x ) * ( textureCoordinate.y - p1.y ) / ( p0.y - p1.y ) + p1.x )\n           {                   inside = !inside;           } if ( ( p2.y > textureCoordinate.y ) != ( p1.y > textureCoordinate.y ) &&                textureCoordinate.x < ( p1.x - p2.x ) * ( textureCoordinate.y - p2.y ) / ( p1.y - p2.y ) + p2.x )\n           {                   inside = !inside;           } if ( ( p3.y > textureCoordinate.y ) != ( p2.y > textureCoordinate.y ) &&                textureCoordinate.x < ( p2.x - p3.x ) * ( textureCoordinate.y - p3.y ) / ( p2.y - p3.y ) + p3.x )\n           {                   inside = !inside;           }   return inside;} \n \n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n     if (!insideCont())  gl_FragColor = mix(gl_FragColor, vColor, vColor[3]);\n}\n\n");
    }


    /**
     * detectedContour receives each new detection. animatedContour is created from it on the first
     * one and then moved toward it a step at a time in updateContourBuffers.
     */
    private final Contour detectedContour = new Contour();
    private Contour animatedContour = null;
    private final Contour rawContour = new Contour();
    private Contour smoothContour = null;
    /**
     * Stays within 0..1. It rises while contours arrive and falls after they stop, and sets the
     * strength of both the tint and the outlines.
     */
    float alpha = 1.0f;
    long lastDetectionTime = System.currentTimeMillis();
    /**
     * A gap counts as lost once it exceeds half of this, 150 ms.
     */
    float fadeDurationMs = 300f;
    float elapsed = 0f;

    /**
     * Every buffer is direct and in native order so GL can read it, and is rewound after filling.
     * Each trail buffer starts as a copy of the placeholder square.
     */
    public ContourOverlayRenderer(String vertexShaderSource, String fragmentShaderSource) {
        this.vertexShaderSource = vertexShaderSource;
        this.fragmentShaderSource = fragmentShaderSource;
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(lineVertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        lineVertexBuffer = byteBuffer.asFloatBuffer();
        lineVertexBuffer.put(lineVertices);
        lineVertexBuffer.position(0);


        ByteBuffer tcByteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
        tcByteBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = tcByteBuffer.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

        ByteBuffer fillByteBuffer = ByteBuffer.allocateDirect(fillVertices.length * 4);
        fillByteBuffer.order(ByteOrder.nativeOrder());
        fillVertexBuffer = fillByteBuffer.asFloatBuffer();
        fillVertexBuffer.put(fillVertices);
        fillVertexBuffer.position(0);

        for (int i = 0; i < trailCount; i++) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(lineVertices.length * 4);
            buffer.order(ByteOrder.nativeOrder());
            trailBuffers[i] = buffer.asFloatBuffer();
            trailBuffers[i].put(lineVertices);
            trailBuffers[i].position(0);
        }


        // Индексный буфер
        ByteBuffer indexBB = ByteBuffer.allocateDirect(lineIndices.length * 2);
        indexBB.order(ByteOrder.nativeOrder());
        indexBuffer = indexBB.asShortBuffer();
        indexBuffer.put(lineIndices);
        indexBuffer.position(0);
    }

    /**
     * Drops queued tasks without running them. It holds the same lock as runPendingTasks, so it
     * cannot interleave with a run.
     */
    public void clearPendingTasks() {
        synchronized (pendingTasks) {
            if (pendingTasks != null) {
                pendingTasks.clear();
            }
        }
    }

    /**
     * Marks the renderer uninitialized before deleting the program, so a later draw stops after
     * its queued tasks.
     */
    public final void release() {
        initialized = false;
        GLES20.glDeleteProgram(programId);
        onRelease();
    }

    public void onRelease() {
    }

    public int getProgramId() {
        return programId;
    }

    /**
     * fetchLocations builds the program and looks up every handle before the onSetup hook runs.
     */
    public final void setup() {
        fetchLocations();
        initialized = true;
        onSetup();
    }

    public void onSetup() {

    }

    /**
     * The caller's vertex and texture-coordinate buffers hold two floats per vertex for a
     * four-vertex triangle strip. The outlines then come from this renderer's own trail buffers.
     */
    public void draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, boolean blend) {
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glUseProgram(programId);

        // Queued tasks run after the program is bound and before the initialized check, so they
        // also run before setup.
        runPendingTasks();

        if (!initialized) return;

        GLES20.glUniform1i(isLineLocation, 0);
        // Divided by 1.05, so the tint is a little weaker than the outlines: at alpha 1.0 outside
        // pixels are mixed about 95% toward the contour color.
        contourColor[3] = alpha / 1.05f;
        GLES20.glUniform1i(isLineLocation, 1);
        GLES20.glUniform4fv(colorLocation, 1, contourColor, 0);

        // Each step holds only the lock for the pair of contours it reads.
        synchronized (liveLock) {
            updateContourBuffers();
        }

        synchronized (rawLock) {
            updateCornerUniforms();
        }

        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // -1 means no texture is bound for this pass.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(textureLocation, 0);
        }

        onBeforeDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        // Дополнительные контуры с прозрачностью
        GLES20.glEnable(GLES20.GL_BLEND);
        // Additive blending: each outline's color is added to what is already on screen, so
        // overlapping trails brighten.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        // The outlines use the full alpha, unlike the 1.05-divided tint.
        contourColor[3] = alpha; // Установка alpha

        GLES20.glUniform1i(isLineLocation, 1);
        GLES20.glUniform4fv(colorLocation, 1, contourColor, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glLineWidth(1.0f);

        // Trail 0 lies exactly on the contour. Trail t is pushed t pixels outward, so seven loops
        // form a band seven pixels wide.
        for (int i = 0; i < trailCount; i++) {
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, stride, trailBuffers[i]);
            GLES20.glDrawElements(GLES20.GL_LINES, lineIndices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    protected void onBeforeDraw() {

    }

    /**
     * Creates the program through ShaderProgramFactory and caches every attribute and uniform
     * handle that draw uses.
     */
    public void fetchLocations() {
        programId = ShaderProgramFactory.createProgram(vertexShaderSource, fragmentShaderSource);
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        colorLocation = GLES20.glGetUniformLocation(programId, "vColor");
        p0Location = GLES20.glGetUniformLocation(programId, "p0");
        p1Location = GLES20.glGetUniformLocation(programId, "p1");
        p2Location = GLES20.glGetUniformLocation(programId, "p2");
        p3Location = GLES20.glGetUniformLocation(programId, "p3");
        isLineLocation = GLES20.glGetUniformLocation(programId, "is_line");
        textureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        initialized = true;
    }

    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();

    /**
     * Runs tasks in queue order on the calling thread. On the first exception it prints the trace
     * and returns, so the rest wait for the next draw.
     */
    protected void runPendingTasks() {
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                try {
                    pendingTasks.removeFirst().run();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Does nothing until the first detection has created animatedContour. Each corner of
     * animatedContour is passed to ratioPointVoid with its detected corner and 0.25 before being
     * written out.
     */
    private void updateContourBuffers() {
        if (animatedContour == null) return;

        animatedContour.p1.ratioPointVoid(detectedContour.p1, 0.25f);
        lineVertices[0] = animatedContour.p1.x;
        lineVertices[1] = animatedContour.p1.y;
        lineVertices[2] = 0.0f;

        animatedContour.p2.ratioPointVoid(detectedContour.p2, 0.25f);
        // Written twice because the corner ends one GL_LINES segment and starts the next.
        lineVertices[3] = lineVertices[6] = animatedContour.p2.x;
        lineVertices[4] = lineVertices[7] = animatedContour.p2.y;
        lineVertices[5] = lineVertices[8] = 0.0f;

        animatedContour.p3.ratioPointVoid(detectedContour.p3, 0.25f);
        lineVertices[9] = lineVertices[12] = animatedContour.p3.x;
        lineVertices[10] = lineVertices[13] = animatedContour.p3.y;
        lineVertices[11] = lineVertices[14] = 0.0f;

        animatedContour.p4.ratioPointVoid(detectedContour.p4, 0.25f);
        lineVertices[15] = lineVertices[18] = animatedContour.p4.x;
        lineVertices[16] = lineVertices[19] = animatedContour.p4.y;
        lineVertices[17] = lineVertices[20] = 0.0f;

        // Vertex 7 repeats vertex 0, closing the loop with the side from p4 back to p1.
        lineVertices[21] = lineVertices[0];
        lineVertices[22] = lineVertices[1];
        lineVertices[23] = lineVertices[2];
        lineVertexBuffer.put(lineVertices);
        lineVertexBuffer.position(0);

        float[] verticesFill = {
                1f, 1f, 0f,
                -1f, 1f, 0f,
                animatedContour.p2.x, animatedContour.p2.y, 0f,
                animatedContour.p1.x, animatedContour.p1.y, 0f,
                animatedContour.p4.x, animatedContour.p4.y, 0f,
                -1f, -1f, 0f,
        };
        fillVertexBuffer.put(verticesFill);
        fillVertexBuffer.position(0);

        float[] texCoords = {
                1f, -1f, 0f,
                1f, 1f, 0f,
                animatedContour.p2.x, animatedContour.p2.y, 0f,
                animatedContour.p3.x, animatedContour.p3.y, 0f,
                animatedContour.p4.x, animatedContour.p4.y, 0f,
                -1f, -1f, 0f,
        };

        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

        // Each corner moves along the unit vector from _center toward it, t times a one-pixel
        // step, so every trail grows outward evenly from the center.
        for (int t = 0; t < trailCount; t++) {
            float[] verticesTrail = new float[24];
            Vector2d dir1 = animatedContour.p1.subtract(animatedContour._center).normalizeVector();
            Vector2d dir2 = animatedContour.p2.subtract(animatedContour._center).normalizeVector();
            Vector2d dir3 = animatedContour.p3.subtract(animatedContour._center).normalizeVector();
            Vector2d dir4 = animatedContour.p4.subtract(animatedContour._center).normalizeVector();

            // The clip-space range −1..1 spans the view's width, so one pixel is 2/width. At 1080
            // pixels that is about 0.00185, and trail 6 moves about 0.011.
            float glOffsetX = 2.0f / CameraAlrenoActivity.contourView.getWidth();
            float glOffsetY = 2.0f / CameraAlrenoActivity.contourView.getHeight();

            verticesTrail[0] = animatedContour.p1.x + (dir1.x * glOffsetX * t);
            verticesTrail[1] = animatedContour.p1.y + (dir1.y * glOffsetY * t);
            verticesTrail[2] = 0;

            verticesTrail[3] = animatedContour.p2.x + (dir2.x * glOffsetX * t);
            verticesTrail[4] = animatedContour.p2.y + (dir2.y * glOffsetY * t);
            verticesTrail[5] = 0;
            verticesTrail[6] = verticesTrail[3];
            verticesTrail[7] = verticesTrail[4];
            verticesTrail[8] = verticesTrail[5];

            verticesTrail[9] = animatedContour.p3.x + (dir3.x * glOffsetX * t);
            verticesTrail[10] = animatedContour.p3.y + (dir3.y * glOffsetY * t);
            verticesTrail[11] = 0;
            verticesTrail[12] = verticesTrail[9];
            verticesTrail[13] = verticesTrail[10];
            verticesTrail[14] = verticesTrail[11];

            verticesTrail[15] = animatedContour.p4.x + (dir4.x * glOffsetX * t);
            verticesTrail[16] = animatedContour.p4.y + (dir4.y * glOffsetY * t);
            verticesTrail[17] = 0;
            verticesTrail[18] = verticesTrail[15];
            verticesTrail[19] = verticesTrail[16];
            verticesTrail[20] = verticesTrail[17];

            verticesTrail[21] = verticesTrail[0];
            verticesTrail[22] = verticesTrail[1];
            verticesTrail[23] = verticesTrail[2];

            trailBuffers[t].put(verticesTrail);
            trailBuffers[t].position(0);
        }

    }

    /**
     * smoothContour is created by the first setRawContour, so draw expects that call to have
     * happened. A corner's uniform is updated only when both its raw and smoothed points are
     * non-null.
     */
    private void updateCornerUniforms() {
        if (rawContour.p1 != null && smoothContour.p1 != null) {
            smoothContour.p1.ratioPointVoid(rawContour.p1, 0.25f);
            // Sent as (y, x): the x and y of each smoothed corner are swapped before the shader
            // sees them.
            corner0Coords[0] = smoothContour.p1.y;
            corner0Coords[1] = smoothContour.p1.x;
            GLES20.glUniform2fv(p0Location, 1, corner0Coords, 0);
        }
        if (rawContour.p2 != null && smoothContour.p2 != null) {
            smoothContour.p2.ratioPointVoid(rawContour.p2, 0.25f);
            corner1Coords[0] = smoothContour.p2.y;
            corner1Coords[1] = smoothContour.p2.x;
            GLES20.glUniform2fv(p1Location, 1, corner1Coords, 0);
        }

        if (rawContour.p3 != null && smoothContour.p3 != null) {
            smoothContour.p3.ratioPointVoid(rawContour.p3, 0.25f);
            corner2Coords[0] = smoothContour.p3.y;
            corner2Coords[1] = smoothContour.p3.x;
            GLES20.glUniform2fv(p2Location, 1, corner2Coords, 0);
        }

        if (rawContour.p4 != null && smoothContour.p4 != null) {
            smoothContour.p4.ratioPointVoid(rawContour.p4, 0.25f);
            corner3Coords[0] = smoothContour.p4.y;
            corner3Coords[1] = smoothContour.p4.x;
            GLES20.glUniform2fv(p3Location, 1, corner3Coords, 0);
        }
    }

    /**
     * Copies the contour into rawContour. On the first call it also creates smoothContour from
     * that copy, so smoothing starts at the first raw contour.
     */
    public void setRawContour(Contour contour) {
        synchronized (rawLock) {
            rawContour.setContour(contour);
            if (smoothContour == null) {
                smoothContour = new Contour(rawContour);
            }
        }
    }

    /**
     * A null contour means none was found this frame. Each call moves alpha 0.12 toward 0 or 1, so
     * a full fade from 1.0 takes nine calls once the gap passes 150 ms.
     */
    public void setDetectedContour(Contour contour) {
        long currentTime = System.currentTimeMillis();

        if (contour == null) {
            // The gap in fade units, e.g. 240 ms since the last detection gives 0.8, which is past
            // the 0.5 threshold.
            float elapsedNoContour = (currentTime - lastDetectionTime) / fadeDurationMs;
            if (elapsedNoContour > 0.5f && alpha > 0.0f) {
                // Steps of 0.12 per call are clamped, so alpha stays within 0..1.
                alpha = Math.max(0.0f, alpha - 0.12f);
            }
        } else {
            lastDetectionTime = currentTime;
            if (alpha < 1.0f) {
                alpha = Math.min(1.0f, alpha + 0.12f);
            }
            synchronized (liveLock) {
                detectedContour.setContour(contour);
                if (animatedContour == null) {
                    // Only the first detection creates animatedContour. Later ones update
                    // detectedContour, and animatedContour follows it frame by frame.
                    animatedContour = new Contour(detectedContour);
                }
            }
        }
    }
}
