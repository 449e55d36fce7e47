package preview;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.alreno.photoscannerpdftrial.camera.Views.MyGLSurfaceView;

import java.io.IOException;

/**
 * Joins the camera to the preview surface view: the camera streams into a SurfaceTexture (its
 * preview target), preview frames reach the renderer (callbacks) as bytes through the preview
 * callback, and each new frame asks the view for a render pass.
 */
public class PreviewController {
    public final PreviewCallbacks callbacks;
    public MyGLSurfaceView surfaceView;
    public SurfaceTexture surface;
    private Camera camera;

    public PreviewController(Activity activity, Camera.Size previewSize) {
        callbacks = new PreviewCallbacks(previewSize.width, previewSize.height);
        // detached until attachSurface runs on the GL thread
        surface = new SurfaceTexture(false);
    }

    public void setSurfaceView(MyGLSurfaceView view) {
        surfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(callbacks);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /** Size of the preview as shown (already turned to the display), e.g. 1080x1920. */
    public void setPreviewSize(int width, int height) {
        if (surfaceView != null) surfaceView.setAspectRatio(width, height);
    }

    public void setCamera(Camera camera, int displayOrientation, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
        callbacks.setOrientation(displayOrientation, flipHorizontal, flipVertical);
    }

    /**
     * Runs on the GL thread: the preview target gets a texture of its own there, and each frame it
     * receives is consumed at once, so the camera keeps streaming.
     */
    public void attachSurface(SurfaceTexture texture) {
        int[] textureId = new int[1];
        GLES20.glGenTextures(1, textureId, 0);
        texture.attachToGLContext(textureId[0]);
        texture.setOnFrameAvailableListener(frame -> surfaceView.queueEvent(frame::updateTexImage));
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void requestRender() {
        if (surfaceView != null) surfaceView.requestRender();
    }
}
