/*
 * Holds two lists of integer IDs, perpendicularIDs and parallelIDs, which the constructor creates
 * empty.
 */
package com.alreno.photoscannerpdftrial.camera.Structures;

import java.util.ArrayList;
import java.util.List;

public class ClassifyData {

    public List<Integer> perpendicularIDs, parallelIDs;
    public ClassifyData() {
        perpendicularIDs = new ArrayList<>();
        parallelIDs = new ArrayList<>();
    }
}
