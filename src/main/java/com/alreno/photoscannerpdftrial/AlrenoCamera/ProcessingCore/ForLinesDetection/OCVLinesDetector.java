/*
 * Finds straight lines with an OpenCV Canny pass followed by a probabilistic Hough transform. It
 * returns up to 12 of them as BoofCV parametric lines whose point is one segment end and whose
 * slope runs to the other end. start_optimized_detector works in place on a gray Mat and can draw
 * each line stretched across a canvas. start_detector first converts and box-blurs a bitmap, and
 * can paint the marked edge map into an output bitmap. Both use the same static Hough settings.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.ForLinesDetection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.Nullable;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.Canny.OCVCannyDetector;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.Utils.BitmapToGrayCV;

import georegression.struct.line.LineParametric2D_F32;
import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Vector2D_F32;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class OCVLinesDetector {

    /**
     * Hough settings: 40 votes to accept a line, segments of at least 40 pixels, and gaps of up to
     * 300 pixels joined into one segment.
     */
    private static int
            threshold=40,
            minLineLength=40,
            maxLineGap=300;

    /**
     * draw parameters (directly used for lines drawing)
     * */
    private static Paint line_paint = new Paint();
    static {
        line_paint.setStrokeWidth(4);
        line_paint.setColor(Color.WHITE);
        line_paint.setAntiAlias(true);
    }

    /**
     * Detects lines with Canny and probabilistic Hough; draws them on 'out' if provided
     * */
    public static List<LineParametric2D_F32> start_optimized_detector(@Nullable Canvas out, Mat gray){
        // Canny writes back into gray, so the caller's Mat is replaced by its edge map.
        OCVCannyDetector.apply_adopted_canny(
                gray,
                gray
        );

        // probabilistic Hough lines
        Mat lines = new Mat();
        // The accumulator steps are 1 pixel in distance and 1 degree in angle.
        Imgproc.HoughLinesP(gray, lines, 1, Math.PI/180, threshold, minLineLength, maxLineGap);
        AppData.AlrenoLog(AppData.CommonTAG, "OCV lines number: "+lines.rows());

        // Only the first 12 segments in Hough output order are converted; later ones are ignored.
        final int max_lines_count=12;
        List<LineParametric2D_F32> res_lines=new ArrayList<>();
        for (int i = 0; i < Math.min(max_lines_count, lines.rows()); i++) {
            double[] data = lines.get(i, 0);
            double x1 = data[0];
            double y1 = data[1];
            double x2 = data[2];
            double y2 = data[3];

            LineParametric2D_F32 line= new LineParametric2D_F32();
            line.setP(new Point2D_F32((float)x1, (float)y1));
            line.setSlope(new Vector2D_F32((float)(x2-x1), (float)(y2-y1)));
            res_lines.add(line);

            if(null!=out) {
                // Because the slope is the unnormalized segment vector, each side extends 2000
                // segment lengths, so a 50-pixel segment reaches 100000 pixels out and the canvas
                // clips it to a full-width line.
                final int length = 2000;
                out.drawLine(
                        line.p.x - line.slope.x * (float) length,
                        line.p.y - line.slope.y * (float) length,
                        line.p.x + line.slope.x * (float) length,
                        line.p.y + line.slope.y * (float) length,
                        line_paint);
            }
        }
        // Frees the native segment buffer; gray belongs to the caller and is left allocated.
        lines.release();
        return res_lines;
    }


    public static List<LineParametric2D_F32> start_detector(Bitmap out, Bitmap in, int k){
        // process
        Mat gray = BitmapToGrayCV.RGBAbitmapToGrayOpenCVMat(in); // convert bmp to 1-channel value
        // Box blur with a k by k kernel centred on each pixel, since the anchor (-1,-1) means the
        // centre; k must be at least 1.
        Imgproc.blur(gray, gray, new Size(k, k), new Point(-1,-1), Core.BORDER_DEFAULT); // blur

        // detect edges
        OCVCannyDetector.apply_adopted_canny(
                gray,
                gray
        );
        // probabilistic Hough lines
        Mat lines = new Mat();
        Imgproc.HoughLinesP(gray, lines, 1, Math.PI/180, threshold, minLineLength, maxLineGap);

        AppData.AlrenoLog(AppData.CommonTAG, "OCV lines number: "+lines.rows());

        final int max_lines_count=12;
        // debug drawing
        List<LineParametric2D_F32> res_lines=new ArrayList<>();
        for (int i = 0; i < Math.min(max_lines_count, lines.rows()); i++) {
            double[] data = lines.get(i, 0);
            double x1 = data[0];
            double y1 = data[1];
            double x2 = data[2];
            double y2 = data[3];


            if(null!=out) {
                // On this one-channel edge map only the first Scalar value counts, so the segment
                // is marked at 255.
                Imgproc.line(gray, new Point(x1, y1), new Point(x2, y2), new Scalar(255, 0, 0), 3);
                // The whole edge map is redrawn into out for each line, so after the last pass out
                // shows every marked segment; with no lines, out stays untouched.
                Bitmap canny = Bitmap.createBitmap(in.getWidth(), in.getHeight(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(gray, canny);
                Canvas canvas = new Canvas(out);
                canvas.drawBitmap(canny, new Matrix(), null);
            }

            LineParametric2D_F32 line= new LineParametric2D_F32();
            line.setP(new Point2D_F32((float)x1, (float)y1));
            line.setSlope(new Vector2D_F32((float)(x2-x1), (float)(y2-y1)));
            res_lines.add(line);
        }
        lines.release();
        gray.release();
        return res_lines;
    }

}
