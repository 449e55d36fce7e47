/*
 * Moves contour points onto the strongest nearby response in a GrayU8 gradient image. Each point
 * is searched along moveVector. Points within 2 pixels of the image border are marked as snapped
 * without being moved. The per-point outcome is written to snapped and, if it is given, to
 * gradientOut. The method returns how many points ended up snapped.
 */
package app.scan.edges;

import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

public class EdgePointSnapper {

    /**
     * This is a shared static value that is reassigned on every call.
     */
    public static int searchRadius;
    public static int searchDivisor = 40;

    /**
     * 各点を moveVector に沿って探索し、GrayU8 勾配画像で最も強い位置へ移動させる。
     * 画像の端に近い点はそのまま採用する。
     */
    public static int snapPointsToGradient(Vector2d[] points,
                                           boolean[] snapped,
                                           double[] gradientOut,
                                           Vector2d moveVector,
                                           GrayU8 gradient,
                                           boolean accumulateSnapped) {
        searchRadius = (gradient != null)
                ? Math.max(Math.min(gradient.getWidth(), gradient.getHeight()) / searchDivisor, 5)
                : 5;
        searchRadius = 3;

        int snapCount = 0;
        for (int i = 0; i < points.length; i++) {
            // With accumulateSnapped set, only points already marked as snapped are searched
            // again, and the others are neither changed nor counted.
            if (accumulateSnapped && !snapped[i]) {
                continue;
            }

            if (isNearBorder(points[i], gradient.getWidth(), gradient.getHeight())) {
                snapCount++;
                snapped[i] = true;
                if (gradientOut != null) {
                    // Border points report a fixed strength in gradientOut.
                    gradientOut[i] = 25.6;
                }
                continue;
            }

            // The search starts searchRadius steps ahead along moveVector and walks back
            // 2·searchRadius steps. With radius 3, moveVector (1,0) and a point at (50,40), it
            // samples x = 53 down to 48.
            Vector2d currentpoint = points[i].addReturnVector2d(moveVector.multiplyScalarRet(searchRadius));
            double maxgrad = 0.;
            Vector2d max_point = null;
            for (int k = 0; k < searchRadius * 2; k++) {
                int x_pos = (int) currentpoint.x;
                int y_pos = (int) currentpoint.y;
                // A sample is read only when checkPointPosition returns false for the image size.
                if (!currentpoint.checkPointPosition(gradient.getWidth(), gradient.getHeight())) {
                    double grad = gradient.get(x_pos, y_pos);
                    // The comparison is strict, so the first of several equal maxima wins, and a
                    // gradient of zero is never selected.
                    if (maxgrad < grad) {
                        if (max_point == null)
                            max_point = new Vector2d(currentpoint.x, currentpoint.y);
                        else
                            max_point.setV(currentpoint.x, currentpoint.y);
                        maxgrad = grad;
                    }
                }
                currentpoint.subtractVoid(moveVector);
            }

            // A maximum below 25.5 (10% of 255) leaves the point unmoved and unsnapped; this also
            // covers the case where max_point was never set, because maxgrad is then 0.
            if (maxgrad / 255. < 0.1f) {
                snapped[i] = false;
            } else {
                snapCount++;
                points[i].setV(max_point);
                snapped[i] = true;
            }

            if (gradientOut != null) {
                gradientOut[i] = maxgrad;
            }
        }

        return snapCount;
    }

    /**
     * A point counts as near the border if it lies within 2 pixels of x = 0, y = 0, x = width or y
     * = height; for example, x = width − 1 is near the border.
     */
    public static boolean isNearBorder(Vector2d point, int width, int height) {
        return Math.abs(point.x) < 2 ||
                Math.abs(point.y) < 2 ||
                Math.abs(point.x - width) < 2 ||
                Math.abs(point.y - height) < 2;
    }
}
