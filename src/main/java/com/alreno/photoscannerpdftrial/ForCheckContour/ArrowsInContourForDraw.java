/*
 * Draws a filled circle with four arrows around it, spaced 90 degrees apart and starting at 45
 * degrees. setCenterPoint builds the arrows once around a center. Each draw then shifts every
 * arrow by the offset to the requested position, so the shape follows it without being rebuilt.
 * ReOrderArrowDirection moves all the arrowheads to the other end. setCenterPoint must run before
 * draw or ReOrderArrowDirection, because the arrow slots stay null until then.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;

public class ArrowsInContourForDraw{
    private static final int arrow_width = 6;
    /**
     * One arrow is a shaft from startP to endP with its head drawn at endP. dir holds the shaft
     * direction scaled to length, and dir1 and dir2 hold the two head strokes.
     */
    class Arrow{
        static final float offsFromCenter = 30.0f;
        static final float length = 40.0f;
        /**
         * Head strokes are 25 units long, and angle is split into plus and minus 30 degrees from
         * the shaft.
         */
        static final float lengthAr = 1.0f/1.6f * 40.0f;
        static final float angle = 60;
        Vector2d startP = new Vector2d();
        Vector2d endP = new Vector2d();

        Vector2d dir = new Vector2d();
        Vector2d dir1 = new Vector2d();
        Vector2d dir2 = new Vector2d();
        public void setStartAndEndPoints(Vector2d sP, Vector2d eP){
            startP.setV(sP);endP.setV(eP);
            // dir is normalized and rescaled to length, so it ignores the real distance between
            // the two points.
            dir.setV(eP.subtract(sP));dir.normalize();
            dir.multiplyScalar(length);
            // The head strokes are dir turned by plus and minus 30 degrees, then resized to
            // lengthAr.
            dir1.setV(RotateDirection(dir, 0.5f*angle));
            dir2.setV(RotateDirection(dir, -0.5f*angle));
            dir1.normalize();dir1.multiplyScalar(lengthAr);
            dir2.normalize();dir2.multiplyScalar(lengthAr);
        }
        public void drawArrow(Canvas canvas, Paint paint){
            canvas.drawLine(startP.x,startP.y,endP.x,endP.y, paint);
            // Head strokes are drawn backwards from endP, so the tip of the arrow sits at endP.
            canvas.drawLine(endP.x,endP.y,endP.x-dir1.x,endP.y-dir1.y, paint);
            canvas.drawLine(endP.x,endP.y,endP.x-dir2.x,endP.y-dir2.y, paint);
        }
        /**
         * Swaps the two ends and negates every direction, so the head moves to the former start
         * point.
         */
        public void reorderDirection(){
            Vector2d swap = new Vector2d();
            swap.setV(endP);
            endP.setV(startP);
            dir1.multiplyScalar(-1);
            dir2.multiplyScalar(-1);
            dir.multiplyScalar(-1);
            startP.setV(swap);
        }
        /**
         * Returns a new arrow whose directions are turned by rotateAngle degrees and whose start
         * is turned about center. The end is placed length units further out, along the line from
         * center through the new start, so the arrow points radially away from center.
         */
        public Arrow rotateArrow(float rotateAngle, Vector2d center){
            Arrow rotatedArrow = new Arrow();
            rotatedArrow.dir.setV(RotateDirection(dir,rotateAngle));
            rotatedArrow.dir1.setV(RotateDirection(dir1,rotateAngle));
            rotatedArrow.dir2.setV(RotateDirection(dir2,rotateAngle));
            Vector2d half_dir = new Vector2d(RotateDirection(startP.subtract(center),rotateAngle));
            rotatedArrow.startP = center.addReturnVector2d(half_dir);
            half_dir.normalize();
            half_dir.multiplyScalar(length);
            rotatedArrow.endP = rotatedArrow.startP.addReturnVector2d(half_dir);
            return rotatedArrow;
        }
    }

    Arrow[] arrows;
    Vector2d centerPoint;

    Paint arrowIn, arrowOut, centerOfContour;
    public ArrowsInContourForDraw(){
        arrows = new Arrow[4];
        centerPoint = new Vector2d();

        centerOfContour = new Paint();
        arrowIn = new Paint();
        arrowOut = new Paint();

        centerOfContour.setColor(Dimensions.colorBlueAndroid);
        arrowIn.setColor(Dimensions.colorBlueAndroid);
        arrowOut.setColor(Dimensions.colorBlueAndroid);

        arrowIn.setStrokeWidth(arrow_width);
        arrowOut.setStrokeWidth(arrow_width);

        centerOfContour.setAntiAlias(true);
        arrowIn.setAntiAlias(true);
        arrowOut.setAntiAlias(true);
    }

    public void setCenterPoint(Vector2d cp){
        this.centerPoint.setV(cp);
        arrows[0] = new Arrow();
        arrows[0].setStartAndEndPoints(
                cp.addReturnVector2d(new Vector2d(Arrow.offsFromCenter, 0)),
                cp.addReturnVector2d(new Vector2d(Arrow.length+Arrow.offsFromCenter, 0))
        );
        // With cp at (0,0), the arrow (30,0)-(70,0) turned 45 degrees starts near (21.2, 21.2) and
        // ends near (49.5, 49.5). Each following arrow is the previous one turned a further 90
        // degrees.
        arrows[0] = arrows[0].rotateArrow(45, this.centerPoint);
        arrows[1] = arrows[0].rotateArrow(90, this.centerPoint);
        arrows[2] = arrows[1].rotateArrow(90, this.centerPoint);
        arrows[3] = arrows[2].rotateArrow(90, this.centerPoint);
    }
    /**
     * Moves every arrow by the difference between the new and old center, then stores the new
     * center so the next call measures from it.
     */
    private void setNewCenterPos(Vector2d new_c_p){
        Vector2d dir = new Vector2d(new_c_p.subtract(this.centerPoint));
        for(Arrow arrow:arrows){
            arrow.startP.add(dir);
            arrow.endP.add(dir);
        }
        centerPoint.setV(new_c_p);
    }

    public void ReOrderArrowDirection(){
        for(Arrow arrow:arrows)arrow.reorderDirection();
    }

    public void draw(Canvas canvas, Vector2d translate, float radius){
        // Repositioning happens on every draw, so translate becomes the stored center for later
        // calls.
        this.setNewCenterPos(translate);
        canvas.drawCircle(this.centerPoint.x, this.centerPoint.y,
                radius, centerOfContour);
        for(Arrow arrow:arrows) arrow.drawArrow(canvas, arrowIn);
    }

    /**
     * Rotates the vector about the origin by angle degrees using an Android Matrix and returns a
     * new vector. The input is left unchanged because its coordinates are copied into a local
     * array.
     */
    public static Vector2d RotateDirection(Vector2d dir2rotate, float angle){
        Matrix matrix = new Matrix();
        float[] dir_temp = new float[]{dir2rotate.x,dir2rotate.y};
        matrix.setRotate(angle);
        matrix.mapPoints(dir_temp);
        return new Vector2d(dir_temp[0],dir_temp[1]);
    }
}
