package com.alreno.photoscannerpdftrial.ForDimensions;

import com.alreno.photoscannerpdftrial.ForCheckContour.ZoomArea;

/**
 * Touch state plus its own zoom area.
 */
public class TouchesWithZoom extends ForTouch {
    public ZoomArea touch_zoom_area = new ZoomArea();
}
