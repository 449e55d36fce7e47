/*
 * Callback receiving a newly found contour plus accompanying width and height.
 */
package com.alreno.photoscannerpdftrial.Utils.Interfaces;

import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour;

public interface OnNonNullContour {
    void onNewContour(Contour c,int width,int height);
}
