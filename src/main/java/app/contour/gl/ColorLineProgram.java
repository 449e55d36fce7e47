/*
 * Builds the GL resources for drawing one colored line segment. It fills a direct vertex buffer
 * with two points and an index buffer with two indices, then compiles and links a shader program.
 * The program multiplies each position by the uMVPMatrix uniform and paints every fragment with
 * the vColor uniform. The constructor makes GLES 2.0 calls, so it must run on a thread with a
 * current GL context.
 */
package app.contour.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ColorLineProgram {

    private final int programId;


    /**
     * Two vertices of three floats each: (0,0,0) and (1,1,0).
     */
    private final float[] lineVertices = {0, 0, 0, 1, 1, 0}; // Координаты
    private final short[] lineIndices = {0, 1}; // Индексы
    /**
     * 12 bytes: three floats of four bytes per vertex.
     */
    private final int stride = 3 * 4; // В байтах

    private final float[] color = {1.0f, 0.0f, 0.0f, 1.0f};
    private final FloatBuffer vertexBuffer;
    private final ShortBuffer indexBuffer;

    public ColorLineProgram() {
        // Вершинный буфер
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(lineVertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(lineVertices);
        // put advanced the position to the end, so it is rewound to let GL read from the first
        // vertex.
        vertexBuffer.position(0);

        // Индексный буфер
        ByteBuffer indexBB = ByteBuffer.allocateDirect(lineIndices.length * 2);
        indexBB.order(ByteOrder.nativeOrder());
        indexBuffer = indexBB.asShortBuffer();
        indexBuffer.put(lineIndices);
        indexBuffer.position(0);

        String vertexShaderCode =
                "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 vPosition;" +
                        "void main() {" +
                        "  gl_Position = uMVPMatrix * vPosition;" +
                        "}";
        String fragmentShaderCode =
                "precision mediump float;" +
                        "uniform vec4 vColor;" +
                        "void main() {" +
                        "  gl_FragColor = vColor;" +
                        "}";
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);
    }

    /**
     * Creates a shader object of the given type, loads the source and compiles it, and returns the
     * handle that the constructor attaches to the program.
     */
    private int compileShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
