/*
 * Computes scale factors that shrink a bitmap to fit both a pixel budget and the device's maximum
 * texture size. queryMaxTextureSize fills the shared static limits maxWidth and maxHeight, which
 * getTextureScale and getFitScale read; until it runs both are 1, so it has to be called first.
 * getFitScale combines the two-million-pixel budget with the texture limit and returns the smaller
 * factor, never one above 1.
 */
package app.scan;

import android.graphics.Bitmap;
import android.opengl.GLES10;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class TextureScaler {
    private static int maxWidth = 1, maxHeight = 1;

    public static float getFitScale(Bitmap b) {
        // This factor brings the pixel count to 2,000,000: a 4000x3000 bitmap (12e6 px) gives
        // sqrt(2e6/12e6) ≈ 0.408, about 1632x1224.
        float scale = (float) Math.sqrt(2.0E6f / (float) (b.getWidth() * b.getHeight()));
        float scaleTS = getTextureScale(b);

        // A bitmap already under the budget is not enlarged; only the texture limit can shrink it.
        if (scale >= 1) return scaleTS;
        return Math.min(scale, scaleTS);
    }

    public static float getTextureScale(Bitmap b) {
        float w = (float) b.getWidth() / (float) maxWidth;
        float h = (float) b.getHeight() / (float) maxHeight;
        if (w <= 1 && h <= 1) return 1.0f;
        if (w == h) return 1.0f / w;
        // The tighter axis wins: 8192x4096 with a 4096 limit gives w=2 and h=1, so min(0.5, 1.0) =
        // 0.5.
        return Math.min(1.0f / w, 1.0f / h);
    }

    public static void queryMaxTextureSize() {
        int[] maxSize = new int[1];
        // This needs a current GL context on the calling thread; the array starts at 0, so a 0
        // left after the call sends control into the EGL fallback.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        maxWidth = maxSize[0];
        maxHeight = maxSize[0];
        if (maxSize[0] == 0) {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            egl.eglInitialize(display, version);

            int[] totalConfigurations = new int[1];
            // The first call, with a null array, only reports the config count, which sizes the
            // array for the second call.
            egl.eglGetConfigs(display, null, 0, totalConfigurations);
            EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
            egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);
            int[] textureSize = new int[1];
            int maximumMaxTextureSize = 0;
            // Iterate through all the configurations to locate the maximum size

            for (int i = 0; i < totalConfigurations[0]; i++) {
                // Each config's maximum pbuffer width serves as the size estimate, and the largest
                // one is kept.
                egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
                // Keep track of the maximum size
                if (maximumMaxTextureSize < textureSize[0])
                    maximumMaxTextureSize = textureSize[0];
            }
            // Release
            egl.eglTerminate(display);
            // Store the largest size found, but at least 2048
            maxWidth = maxHeight = Math.max(maximumMaxTextureSize, 2048);
        }
    }
}
