package com.alreno.photoscannerpdftrial.dimensions;

import app.zoom.TouchLoupe;

/**
 * Touch state plus its own zoom loupe.
 */
public class TouchesWithZoom extends ForTouch {
    public TouchLoupe zoomDomain = new TouchLoupe();
}
