/*
 * Fits straight lines to point sets by least squares and measures their scatter, marking outliers
 * in a parallel boolean array. Each method moves the points into a frame centred on the midpoint
 * of A and B and turned by the unit direction from that midpoint to B. It fits y = k·x + b in that
 * frame and then undoes the move, so the caller's list is changed during the call and restored
 * afterwards. flag selects which points take part, and the filtering methods clear it in place for
 * rejected points. The create_linear_approximation methods also write the fitted line back in the
 * original frame through res.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore;

import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;

import georegression.struct.line.LineParametric2D_F32;

import java.util.List;

public class LinesRegression {

    /**
     * Moves every point, flagged or not, into the AB frame and fits a line to the flagged ones. It
     * clears the flags whose residual exceeds both sigma and a tenth of size_foot, then moves all
     * points back. The returned sigma comes from the fit made before any flag was cleared.
     */
    public static float regr_filter(List<Vector2d> arr, boolean[] flag, Vector2d A, Vector2d B, float size_foot) {
        Vector2d center = Vector2d.get_center(A, B);
        // dir is the unit vector from the AB midpoint towards B, so it lies along AB; its
        // components are passed to rotate as the turn to apply.
        Vector2d dir = B.subtract(center).normalizeVector();

        rotate_points(arr, center, dir.x, dir.y);

        //calculate_sigma
        float x = 0.f;
        float y = 0.f;
        float N = 0.f;
        float sum_xy = 0.f;
        float sum_x2 = 0.f;

        // These sums feed the closed-form least-squares fit.
        for (int i = 0; i < arr.size(); i++) {
            if (flag[i]) {
                N++;
                x += arr.get(i).x;
                y += arr.get(i).y;
                sum_xy += arr.get(i).x * arr.get(i).y;
                sum_x2 += arr.get(i).x * arr.get(i).x;
            }
        }

        // Slope and intercept of the least-squares line; for example, points (0,1), (1,3), (2,5)
        // give N = 3, x = 3, y = 9, sum_xy = 13 and sum_x2 = 5, so k = (27 − 39)/(9 − 15) = 2 and
        // b = (9 − 6)/3 = 1.
        float av_k = (x * y - sum_xy * N) / (x * x - sum_x2 * N);
        float av_b = (y - x * av_k) / N;

        float sigma = 0.f;

        for (int i = 0; i < arr.size(); i++) {
            if (flag[i]) {
                float reduce = arr.get(i).y - (arr.get(i).x * av_k + av_b);
                sigma += reduce * reduce;
            }
        }
        // Root mean square residual; with no flagged points N is 0, and the float division gives
        // NaN rather than throwing.
        sigma = (float) Math.sqrt(sigma / N);

        for (int i = 0; i < arr.size(); i++) {
            if (flag[i]) {
                float residual = Math.abs(arr.get(i).y - (arr.get(i).x * av_k + av_b));

                // Both limits must be exceeded; for example, with sigma 2 and size_foot 30 the
                // threshold is 3, so a residual of 2.5 is kept and one of 4 is dropped.
                if (residual > sigma && residual > size_foot * 0.1) {
                    flag[i] = false;
                }
            }
        }

        // flag and arr must be the same length, since the earlier loops index flag by arr.size()
        // and this loop indexes arr by flag.length.
        for (int i = 0; i < flag.length; i++) {
            arr.get(i).rotate(dir.x, -dir.y);
            arr.get(i).add(center);
        }

        return sigma;
    }

    /**
     * Measures the scatter of flagged points with indexes p0 to p1 inclusive without changing any
     * flag; only those points are moved and later restored.
     */
    public static float calculate_sigma(List<Vector2d> arr, boolean[] flag, int p0, int p1, Vector2d A, Vector2d B) {
        Vector2d center = Vector2d.get_center(A, B);
        Vector2d dir = B.subtract(center).normalizeVector();

        for (int i = 0; i < arr.size(); i++) {
            if (flag[i] && i >= p0 && i <= p1) {
                arr.get(i).subtractVoid(center);
                arr.get(i).rotate(dir.x, dir.y);
            }
        }

        //calculate_sigma
        float x = 0.f;
        float y = 0.f;
        float N = 0.f;
        float sum_xy = 0.f;
        float sum_x2 = 0.f;

        for (int i = 0; i < arr.size(); i++) {
            if (flag[i] && i >= p0 && i <= p1) {
                N++;
                x += arr.get(i).x;
                y += arr.get(i).y;
                sum_xy += arr.get(i).x * arr.get(i).y;
                sum_x2 += arr.get(i).x * arr.get(i).x;
            }
        }

        float av_k = (x * y - sum_xy * N) / (x * x - sum_x2 * N);
        float av_b = (y - x * av_k) / N;

        float sigma = 0.f;

        for (int i = 0; i < arr.size(); i++) {
            if (flag[i] && i >= p0 && i <= p1) {
                float reduce = arr.get(i).y - (arr.get(i).x * av_k + av_b);
                sigma += reduce * reduce;
            }
        }
        sigma = (float) Math.sqrt(sigma / N);

        for (int i = 0; i < flag.length; i++) {
            if (flag[i] && i >= p0 && i <= p1) {
                arr.get(i).rotate(dir.x, -dir.y);
                arr.get(i).add(center);
            }
        }

        return sigma;
    }

    /**
     * Works like the ranged overload but over the whole list: only flagged points are moved,
     * fitted and restored.
     */
    public static float calculate_sigma(List<Vector2d> arr, boolean[] flag, Vector2d A, Vector2d B) {
        Vector2d center = Vector2d.get_center(A, B);
        Vector2d dir = B.subtract(center).normalizeVector();

        for (int i = 0; i < arr.size(); i++) {
            if (flag[i]) {
                arr.get(i).subtractVoid(center);
                arr.get(i).rotate(dir.x, dir.y);
            }
        }

        //calculate_sigma
        float x = 0.f;
        float y = 0.f;
        float N = 0.f;
        float sum_xy = 0.f;
        float sum_x2 = 0.f;

        for (int i = 0; i < arr.size(); i++) {
            if (flag[i]) {
                N++;
                x += arr.get(i).x;
                y += arr.get(i).y;
                sum_xy += arr.get(i).x * arr.get(i).y;
                sum_x2 += arr.get(i).x * arr.get(i).x;
            }
        }

        float av_k = (x * y - sum_xy * N) / (x * x - sum_x2 * N);
        float av_b = (y - x * av_k) / N;

        float sigma = 0.f;

        for (int i = 0; i < arr.size(); i++) {
            if (flag[i]) {
                float reduce = arr.get(i).y - (arr.get(i).x * av_k + av_b);
                sigma += reduce * reduce;
            }
        }
        sigma = (float) Math.sqrt(sigma / N);

        for (int i = 0; i < flag.length; i++) {
            if (flag[i]) {
                arr.get(i).rotate(dir.x, -dir.y);
                arr.get(i).add(center);
            }
        }

        return sigma;
    }

    /**
     * Fits a line to the flagged points and stores it in res as a point and a unit direction in
     * the original frame. With recursion, a first fit clears outlier flags by the same rule as
     * regr_filter, and a second fit uses only the survivors. The returned sigma belongs to the
     * last fit made.
     */
    public static float create_linear_approximation(List<Vector2d> arr, boolean[] flag, Vector2d A, Vector2d B, LineParametric2D_F32 res, double size_foot, boolean recursion) {
        Vector2d center = Vector2d.get_center(A, B);
        Vector2d dir = B.subtract(center).normalizeVector();
        // Records which points were moved before outlier removal changes flag, so the restore step
        // covers all of them.
        boolean[] moved = flag.clone();

        for (int i = 0; i < arr.size(); i++) {
            if (flag[i]) {
                arr.get(i).subtractVoid(center);
                arr.get(i).rotate(dir.x, dir.y);
            }
        }

        int step = 0;

        int num_steps = 1;
        if (recursion)
            num_steps = 2;

        Vector2d P_av = new Vector2d();
        float sigma = -1.f;
        while (step < num_steps) {
            float x = 0.f;
            float y = 0.f;
            float N = 0.f;
            float sum_xy = 0.f;
            float sum_x2 = 0.f;

            for (int i = 0; i < arr.size(); i++) {
                if (flag[i]) {
                    N++;
                    x += arr.get(i).x;
                    y += arr.get(i).y;
                    sum_xy += arr.get(i).x * arr.get(i).y;
                    sum_x2 += arr.get(i).x * arr.get(i).x;
                }
            }

            float av_k = (x * y - sum_xy * N) / (x * x - sum_x2 * N);
            float av_b = (y - x * av_k) / N;

            P_av.setV(av_k, av_b);

            sigma = 0.f;

            for (int i = 0; i < arr.size(); i++) {
                if (flag[i]) {
                    float reduce = arr.get(i).y - (arr.get(i).x * av_k + av_b);
                    sigma += reduce * reduce;
                }
            }
            sigma = (float) Math.sqrt(sigma / N);

            // The last pass only fits, so outliers are never removed when recursion is false.
            if (step == num_steps - 1)
                break;

            // With fewer than three points the first fit is kept as it is, and its sigma is
            // returned.
            if (N < 3)
                break;

            for (int i = 0; i < arr.size(); i++) {
                if (flag[i]) {
                    float residual = Math.abs(arr.get(i).y - (arr.get(i).x * av_k + av_b));

                    if (residual > sigma && residual > size_foot * 0.1) {
                        flag[i] = false;
                    }
                }
            }

            step++;
        }

        // Every point that was moved, including those unflagged in the outlier pass, is moved
        // back.
        for (int i = 0; i < flag.length; i++) {
            if (moved[i]) {
                arr.get(i).rotate(dir.x, -dir.y);
                arr.get(i).add(center);
            }
        }

        // Two points on the fitted line, at x = 0 and x = 100 in the rotated frame, are mapped
        // back; res.p becomes their midpoint, which corresponds to x = 50, and res.slope becomes
        // their unit direction.
        Vector2d E = new Vector2d(0.f, P_av.x * 0.f + P_av.y);
        Vector2d G = new Vector2d(100.f, P_av.x * 100.f + P_av.y);

        E.rotate(dir.x, -dir.y);
        G.rotate(dir.x, -dir.y);

        E.add(center);
        G.add(center);

        Vector2d dir_res = G.subtract(E).normalizeVector();
        Vector2d cent_res = Vector2d.get_center(E, G);

        res.p.set(cent_res.x, cent_res.y);
        res.slope.set(dir_res.x, dir_res.y);

        return sigma;
    }

    /**
     * Works like the full-range fit, but only uses flagged points with an index from p0 to p1,
     * both ends included. A point unflagged during outlier removal is still restored to its
     * original frame.
     */
    public static float create_linear_approximation(List<Vector2d> arr, boolean[] flag, Vector2d A, Vector2d B, int p0, int p1, LineParametric2D_F32 res, double size_foot, boolean recursion) {
        Vector2d center = Vector2d.get_center(A, B);
        Vector2d dir = B.subtract(center).normalizeVector();
        // The snapshot lets the restore step cover every in-range point that was moved, even after
        // outlier removal changes flag.
        boolean[] moved = flag.clone();

        for (int i = 0; i < arr.size(); i++) {
            if (flag[i] && i >= p0 && i <= p1) {
                arr.get(i).subtractVoid(center);
                arr.get(i).rotate(dir.x, dir.y);
            }
        }

        int step = 0;

        int num_steps = 1;
        if (recursion)
            num_steps = 2;

        Vector2d P_av = new Vector2d();
        float sigma = -1.f;
        while (step < num_steps) {
            float x = 0.f;
            float y = 0.f;
            float N = 0.f;
            float sum_xy = 0.f;
            float sum_x2 = 0.f;

            // N counts only flagged points inside the range, so points outside it do not affect k,
            // b or sigma.
            for (int i = 0; i < arr.size(); i++) {
                if (flag[i] && i >= p0 && i <= p1) {
                    N++;
                    x += arr.get(i).x;
                    y += arr.get(i).y;
                    sum_xy += arr.get(i).x * arr.get(i).y;
                    sum_x2 += arr.get(i).x * arr.get(i).x;
                }
            }

            float av_k = (x * y - sum_xy * N) / (x * x - sum_x2 * N);
            float av_b = (y - x * av_k) / N;

            P_av.setV(av_k, av_b);

            sigma = 0.f;

            for (int i = 0; i < arr.size(); i++) {
                if (flag[i] && i >= p0 && i <= p1) {
                    float reduce = arr.get(i).y - (arr.get(i).x * av_k + av_b);
                    sigma += reduce * reduce;
                }
            }
            sigma = (float) Math.sqrt(sigma / N);

            if (step == num_steps - 1)
                break;

            // Outlier removal needs at least three in-range points; otherwise the first fit
            // stands.
            if (N < 3)
                break;

            for (int i = 0; i < arr.size(); i++) {
                if (flag[i] && i >= p0 && i <= p1) {
                    float residual = Math.abs(arr.get(i).y - (arr.get(i).x * av_k + av_b));

                    if (residual > sigma && residual > size_foot * 0.1) {
                        flag[i] = false;
                    }
                }
            }

            step++;
        }

        for (int i = 0; i < flag.length; i++) {
            if (moved[i] && i >= p0 && i <= p1) {
                arr.get(i).rotate(dir.x, -dir.y);
                arr.get(i).add(center);
            }
        }


        // As in the full-range fit, the line written to res depends only on the k and b fitted for
        // the selected range.
        Vector2d E = new Vector2d(0.f, P_av.x * 0.f + P_av.y);
        Vector2d G = new Vector2d(100.f, P_av.x * 100.f + P_av.y);

        E.rotate(dir.x, -dir.y);
        G.rotate(dir.x, -dir.y);

        E.add(center);
        G.add(center);

        Vector2d dir_res = G.subtract(E).normalizeVector();
        Vector2d cent_res = Vector2d.get_center(E, G);

        res.p.set(cent_res.x, cent_res.y);
        res.slope.set(dir_res.x, dir_res.y);

        return sigma;
    }

    /**
     * Shifts and rotates every point in the list, ignoring flags; within this class only
     * regr_filter calls it.
     */
    private static void rotate_points(List<Vector2d> arr, Vector2d sub_v, float x, float y) {
        for (int i = 0; i < arr.size(); i++) {
            arr.get(i).subtractVoid(sub_v);
            arr.get(i).rotate(x, y);
        }
    }
}
