package com.alreno.photoscannerpdftrial.shadows;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no GL: glGetIntegerv leaves its output at 0 and the EGL fallback has no natives.
 * This shadow answers GL_MAX_TEXTURE_SIZE the way a common phone GPU does (4096), so the app's
 * texture-size query gets a size. Registered for all tests in robolectric.properties.
 */
@Implements(GLES10.class)
public class ShadowGLES10 {
    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        if (pname == GLES10.GL_MAX_TEXTURE_SIZE) params[offset] = 4096;
    }
}
