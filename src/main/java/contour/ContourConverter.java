package contour;

import com.alreno.photoscannerpdftrial.camera.Structures.Contour;

/**
 * Hands a detector's working contour on as an independent result object.
 */
public class ContourConverter {

    public Contour convert(Contour contour) {
        return new Contour(contour);
    }
}
