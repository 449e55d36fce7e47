/*
 * createProgram compiles each stage through compile, which returns a shader handle, or 0 after
 * logging the info log and deleting the shader. It then attaches both stages to a new program,
 * links it and reads GL_LINK_STATUS. Whatever the outcome, the two shader objects are deleted
 * before returning, so the caller owns only the returned program handle and must delete it itself.
 */
package app.contour.gl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles a vertex and a fragment shader and links them into a GL program; needs a current GL
 * context. Returns 0 when compiling or linking fails.
 */
public class ShaderProgramFactory {

    public static int createProgram(String vertexShaderSource, String fragmentShaderSource) {
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        // If either stage failed, both are deleted; GL silently ignores a 0 name, so the stage
        // that did compile is freed and the failed one needs nothing more.
        if (vertexShader == 0 || fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting shaders that are still attached only flags them; GL frees them together with
        // the program, so the linked program keeps working.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] == 0) {
            Log.e("ShaderProgramFactory", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("ShaderProgramFactory", GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
