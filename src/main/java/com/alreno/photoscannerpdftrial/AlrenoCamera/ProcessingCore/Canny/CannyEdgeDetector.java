/*
 * Builds a RenderScript detector and an OpenCV detector for the same frame size. start_filter and
 * getOutBMP use only the OpenCV one: callers pass a width*height grayscale byte frame, then read
 * the bitmap that start_filtering redrew.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.Canny;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.google.android.gms.common.images.Size;

@SuppressLint("NewApi")
public class CannyEdgeDetector {

    //RenderScript
    RSCannyDetector rsCannyDetector;

    // OpenCV
    OCVCannyDetector ocvCannyDetector;

    public CannyEdgeDetector(Size dimensions){
        rsCannyDetector=new RSCannyDetector(dimensions);

        // OpenCV
        ocvCannyDetector=new OCVCannyDetector(dimensions.getWidth(), dimensions.getHeight());

    }


    public void start_filter(byte data[]){
        ocvCannyDetector.start_filtering(data);
    }

    public  Bitmap getOutBMP(){
        return ocvCannyDetector.out_bmp;
    }

}
