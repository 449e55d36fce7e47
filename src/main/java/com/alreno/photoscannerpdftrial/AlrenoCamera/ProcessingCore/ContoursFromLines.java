/*
 * Builds four-edge contour candidates from the longest detected edges. The edges are sorted
 * longest first in the caller's list, and at most 15 are kept. Each edge in turn acts as an anchor
 * and classifies every later edge as parallel or perpendicular by the absolute dot product of
 * their directions. Every choice of two perpendiculars and one parallel forms a
 * Contour_from_4_edges, and only candidates whose isGood flag is set are added to contours_array,
 * which is cleared first.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore;

import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.ClassifyData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour_from_4_edges;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Edge;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContoursFromLines {


    public static void findContours(List<Edge> current_edges_array, List<Contour_from_4_edges> contours_array, int image_w, int image_h) {
        contours_array.clear();
        // Fewer than four edges leaves contours_array empty.
        if(current_edges_array.size() < 4) return;

        Collections.sort(current_edges_array, new Comparator<Edge>() {
            @Override
            public int compare(Edge o1, Edge o2) {
                // Longer edges sort first: when o1 is shorter than o2 the comparator returns 1.
                return ((o1.length - o2.length) < 0) ? 1 : (((o1.length - o2.length) == 0) ? 0 : -1);
            }
        });


        // subList is a view into the sorted list, not a separate list.
        List<Edge> edges = (current_edges_array.size() > 15)?(current_edges_array.subList(0, 15)):current_edges_array;


        int n = edges.size();

        // One entry per anchor. The last three edges are never anchors because they cannot have
        // three later partners. i and c advance together, so cData[i] always belongs to edge c.
        ClassifyData[] cData = new ClassifyData[n - 3];
        for(int i=0; i<cData.length; i++) cData[i] = new ClassifyData();

        for(int i=0, c=0; i<n-3; c++){
            for(int j=c+1; j<n; j++){
                float dot_res = Math.abs( edges.get(c).dir.dot(edges.get(j).dir) );
                switch (LineParametric2D_F32_Analyzer.classifyAngleBetweenLines(dot_res)){
                    case Parallel:       cData[i].parallelIDs.add(j);       break;
                    case Perpendicular:  cData[i].perpendicularIDs.add(j);  break;
                    default:                                                break;
                }
            }

            int n_perpendiculars = cData[i].perpendicularIDs.size();
            int n_parallells     = cData[i].parallelIDs.size();
            // An anchor with P perpendiculars and Q parallels yields P·(P-1)/2·Q candidates; e.g.
            // P=3 and Q=2 give 6.
            if((n_parallells > 0) && (n_perpendiculars > 1)) {
                for (int j1 = 0; j1 < n_perpendiculars - 1; j1++) {
                    for (int j2 = j1 + 1; j2 < n_perpendiculars; j2++) {
                        for (int par = 0; par < n_parallells; par++) {
                            // Edges are ordered anchor, perpendicular, opposite parallel,
                            // perpendicular, so neighbours in the list are roughly perpendicular
                            // to each other.
                            Contour_from_4_edges temp_contour = new Contour_from_4_edges(Arrays.asList(new Edge[]{ edges.get(c),
                                                                                                                   edges.get(cData[i].perpendicularIDs.get(j1)),
                                                                                                                   edges.get(cData[i].parallelIDs.get(par)),
                                                                                                                   edges.get(cData[i].perpendicularIDs.get(j2)) }),
                                                                                                                   image_w, image_h);

                            if(temp_contour.isGood) contours_array.add(temp_contour);
                        }
                    }
                }
            }

            i++;
        }
        return;
    }
}
