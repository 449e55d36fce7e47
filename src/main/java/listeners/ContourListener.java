package listeners;

import com.alreno.photoscannerpdftrial.camera.Structures.Contour;

// interface to dod contour-dependent detection results
public interface ContourListener {
    void onContour(Contour contour, int width, int height);
}
