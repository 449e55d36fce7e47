/*
 * Fits a straight line to the flagged points of a list by least squares. The points are first
 * translated to the midpoint of startV and endV and rotated by that segment's direction. The fit
 * is done there as y = slope·x + offset, and the points are then restored in place. An optional
 * second pass clears the inlier flags of outliers and fits again. The result is written into the
 * given LineParametric2D_F32 as a midpoint and a unit direction, and the RMS residual of the last
 * pass is returned.
 */
package app.scan.edges;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import georegression.struct.line.LineParametric2D_F32;

import java.util.List;

public class LineFitter {

    /**
     * 点集合 coords に対して、inliers==true の点で直線フィットを行う。
     * @param coords 既存の点配列。計算中は一時的に回転され、inliers の点は元の座標系へ戻される。
     * @param inliers どの点を使うかを示すフラグ。フィッティング中に不使用点を false にする。
     * @param refine 2 パスで外れ値除去を行うかどうか。
     * @return 残差（RMS 誤差）。
     */
    public static float fitLine(List<Vector2d> coords,
                                boolean[] inliers,
                                Vector2d startV,
                                Vector2d endV,
                                LineParametric2D_F32 line,
                                double border_points_threshold,
                                boolean refine) {
        float error = -1f;
        final Vector2d center_point = Vector2d.get_center(startV, endV);
        final Vector2d angle_dir = endV.subtract(center_point).normalizeVector();

        // Keeps a record of which points were moved, because refining clears inlier flags and the
        // restore loop must still undo every moved point.
        final boolean[] transformed = inliers.clone();
        // 一旦原点回りに回転させて、中心は元座標系の center_point と対応づける
        for (int i = 0; i < coords.size(); i++) {
            if (inliers[i]) {
                Vector2d p = coords.get(i);
                p.subtractVoid(center_point);
                p.rotate(angle_dir.x, angle_dir.y);
            }
        }

        Vector2d lineParams = new Vector2d();
        float slope = 0f;
        float offset = 0f;
        int current_inliers = 0;

        int repeats = refine ? 2 : 1;

        for (int repeat = 0; repeat < repeats; repeat++) {
            float sx = 0;
            float sy = 0;
            float sxx = 0;
            float sxy = 0;
            current_inliers = 0;

            for (int i = 0; i < coords.size(); i++) {
                if (!inliers[i]) continue;
                float x = coords.get(i).x;
                float y = coords.get(i).y;
                sx += x;
                sy += y;
                sxx += x * x;
                sxy += x * y;
                current_inliers++;
            }

            // Uses closed-form least squares. For the points (0,1), (1,3), (2,5): sx = 3, sy = 9,
            // sxx = 5 and sxy = 13, which give slope = (27 − 39)/(9 − 15) = 2 and offset = (9 −
            // 6)/3 = 1. With no inliers, or with all inliers sharing one x, the float division
            // gives NaN or infinity.
            slope  = (sx * sy - sxy * current_inliers) / (sx * sx - sxx * current_inliers);
            offset = (sy - sx * slope) / current_inliers;
            lineParams.setV(slope, offset);

            // 残差計算
            float ss_res = 0;
            for (int i = 0; i < coords.size(); i++) {
                if (!inliers[i]) continue;
                float x = coords.get(i).x;
                float y = coords.get(i).y;
                float diff = y - (x * slope + offset);
                ss_res += diff * diff;
            }
            // This is the RMS of the vertical residuals, measured in the rotated frame.
            error = (float)Math.sqrt(ss_res / current_inliers);

            // A second pass runs only when refine is set and at least three points were used, and
            // the loop stops after that second fit.
            if (repeat == 1 || !refine || current_inliers < 3) {
                break;
            }

            // 外れ値を除去して再フィット
            for (int i = 0; i < coords.size(); i++) {
                if (!inliers[i]) continue;
                float x = coords.get(i).x;
                float y = coords.get(i).y;
                float residual = Math.abs(y - (x * slope + offset));
                // A point is dropped only if its residual exceeds both the RMS error and 10% of
                // border_points_threshold; for a threshold of 20 and an error of 1.5, a residual
                // of 2.5 is dropped and 1.8 is kept. The caller's inliers array is changed.
                if (residual > error && residual > 0.1 * border_points_threshold) {
                    inliers[i] = false;
                }
            }
        }

        // 回転させた点を逆回転で元の座標系へ戻す
        for (int i = 0; i < inliers.length; i++) {
            if (transformed[i]) {
                // Undoes the forward step in reverse order: the rotation with the negated second
                // component comes first, then the midpoint is added back.
                coords.get(i).rotate(angle_dir.x, -angle_dir.y);
                coords.get(i).add(center_point);
            }
        }

        // 推定した直線上の 2 点を求める
        Vector2d start_map = new Vector2d(0f, lineParams.x * 0f + lineParams.y);
        Vector2d end_map = new Vector2d(100f, lineParams.x * 100f + lineParams.y);

        // 両端点を元座標系に戻す
        start_map.rotate(angle_dir.x, -angle_dir.y);
        end_map.rotate(angle_dir.x, -angle_dir.y);

        start_map.add(center_point);
        end_map.add(center_point);

        Vector2d fitted_edge_dir_map = end_map.subtract(start_map).normalizeVector();

        // The line's origin becomes the mapped point at x = 50, and its direction is the
        // normalised difference of the two mapped points.
        Vector2d fitted_line_origin = Vector2d.get_center(start_map, end_map);
        line.p.set(fitted_line_origin.x, fitted_line_origin.y);
        line.slope.set(fitted_edge_dir_map.x, fitted_edge_dir_map.y);

        return error;
    }
}
