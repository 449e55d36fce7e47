/*
 * Builds candidate quadrilaterals from detected edges. The edges are sorted longest first, and at
 * most 15 are kept. For each edge, the later edges are split into parallel and perpendicular ones
 * with EdgeGeometry.classifyAngle. Every pair of perpendiculars is then combined with each
 * parallel into a Contour_from_4_edges, and only candidates whose isGood flag is set are kept.
 * Results go into the caller's list, which is cleared first.
 */
package app.scan.edges;

import com.alreno.photoscannerpdftrial.camera.Structures.ClassifyData;
import com.alreno.photoscannerpdftrial.camera.Structures.Contour_from_4_edges;
import com.alreno.photoscannerpdftrial.camera.Structures.Edge;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EdgeContourBuilder {
    // 長い順に並べた辺から、平行 1 本・垂直 2 本を組み合わせて四辺形の候補を作る

    public static void buildContours(List<Edge> edges, List<Contour_from_4_edges> output_contours, final int h, final int w) {
        output_contours.clear();
        // With fewer than four edges, no quadrilateral can be formed, so the output list stays
        // empty.
        if (edges.size() < 4) {
            return;
        }

        // Sorts the caller's list in place, longest first; for example, lengths 3, 10, 7 become
        // 10, 7, 3.
        Collections.sort(edges, new Comparator<Edge>() {
            @Override
            public int compare(Edge t0, Edge t1) {
                float diff = t0.length - t1.length;
                return diff < 0.0F ? 1 : diff == 0.0F ? 0 : -1;
            }
        });

        List<Edge> longEdges = edges.size() > 15
                ? edges.subList(0, 15)
                : edges;

        final int nE = longEdges.size();
        // Only the first nE − 3 edges have at least three later edges to pair with, so only they
        // start candidates; 15 edges give anchors 0 to 11.
        ClassifyData[] checkedEdges = new ClassifyData[nE - 3];
        for (int i = 0; i < checkedEdges.length; i++) {
            checkedEdges[i] = new ClassifyData();
        }

        for (int i = 0; i < checkedEdges.length; i++) {
            for (int j = i + 1; j < nE; j++) {
                float abs_cos = Math.abs(longEdges.get(i).dir.dot(longEdges.get(j).dir));
                EdgeAngleType angleType = EdgeGeometry.classifyAngle(abs_cos);

                if (angleType == EdgeAngleType.Parallel) {
                    checkedEdges[i].parallelIDs.add(j);
                } else if (angleType == EdgeAngleType.Perpendicular) {
                    checkedEdges[i].perpendicularIDs.add(j);
                }
            }

            int nPerpendiculars = checkedEdges[i].perpendicularIDs.size();
            int nParallels = checkedEdges[i].parallelIDs.size();
            // A candidate needs one parallel edge and two perpendicular edges, so the anchor is
            // skipped otherwise.
            if (nParallels <= 0 || nPerpendiculars <= 1) {
                continue;
            }

            for (int per1_ID = 0; per1_ID < nPerpendiculars - 1; per1_ID++) {
                for (int per2_ID = per1_ID + 1; per2_ID < nPerpendiculars; per2_ID++) {
                    for (int par_ID = 0; par_ID < nParallels; par_ID++) {
                        // The edges are ordered anchor, perpendicular, parallel, perpendicular, so
                        // neighbouring entries are perpendicular to each other. Three
                        // perpendiculars and two parallels give 3 × 2 = 6 candidates.
                        Edge[] quadEdges = new Edge[]{
                                longEdges.get(i),
                                longEdges.get(checkedEdges[i].perpendicularIDs.get(per1_ID)),
                                longEdges.get(checkedEdges[i].parallelIDs.get(par_ID)),
                                longEdges.get(checkedEdges[i].perpendicularIDs.get(per2_ID))
                        };
                        Contour_from_4_edges contour = new Contour_from_4_edges(Arrays.asList(quadEdges), h, w);
                        if (contour.isGood) {
                            output_contours.add(contour);
                        }
                    }
                }
            }
        }
    }
}
