/*
 * Wraps one shared BoofCV Hough-foot line detector, built once when the class loads from the
 * static settings below, and runs it through start on 8-bit gray images with 16-bit signed
 * gradient images.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.ForLinesDetection;

import boofcv.abst.feature.detect.line.DetectLineHoughFoot;
import boofcv.factory.feature.detect.line.ConfigHoughFoot;
import boofcv.factory.feature.detect.line.FactoryDetectLineAlgs;
import boofcv.struct.image.GrayS16;
import boofcv.struct.image.GrayU8;

import georegression.struct.line.LineParametric2D_F32;

import java.util.List;

public class BoofCVLinesDetector {

    // min distance to the origin
    // local maxim radius
    // maxim lines count
    // minim sum of intersections
    // minim intersection intensity

    private static float
        minDistanceFromOrigin   = 16f,      defminDistanceFromOrigin    = minDistanceFromOrigin,
                            edgeThreshold   = 25f,      defEdgeThreshold            = edgeThreshold;
    /**
     * Each def field copies its partner's starting value, so the original settings stay on record
     * next to the working ones.
     */
    private static int
            localMaxRadius          = 30,       deflocalMaxRadius           = localMaxRadius,
                            maxLines            = 20,       defMaxLines                 = maxLines,
                            minCounts           = 6,        defminCounts                = minCounts;

    /**
     * The config copies the current primitive values at class initialization, so the detector
     * keeps those values even if the fields change afterwards.
     */
    public static DetectLineHoughFoot<GrayU8, GrayS16>
            linesDetector
            = FactoryDetectLineAlgs.houghFoot(new ConfigHoughFoot(localMaxRadius, minCounts, (int) minDistanceFromOrigin, edgeThreshold, maxLines), GrayU8.class, GrayS16.class);


    /**
     * Every call goes through the same static detector instance and returns its lines for the
     * given image.
     */
    public static List<LineParametric2D_F32> start(GrayU8 img){
        return linesDetector.detect(img);
    }
}
