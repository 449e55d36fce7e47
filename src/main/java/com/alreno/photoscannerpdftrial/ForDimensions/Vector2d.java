/*
 * Mutable 2D float vector used both as a point and as a direction, with arithmetic, distance,
 * rotation, interpolation and bounds tests. Most operations come in two forms: void methods that
 * change this instance's x and y in place, and forms that return a new Vector2d and leave this one
 * unchanged (the ...Ret, ...Vector and ...ReturnVector2d variants, subtract, get_center). The
 * quadrant tests (LessX_LessY and related) allow one unit of slack on each axis. Points can be
 * converted to the georegression types used by BoofCV.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Vector2D_F32;

import java.io.Serializable;

public class Vector2d implements Serializable {
    /**
     * Public and mutable, so any in-place method changes the vector for every holder of the same
     * reference.
     */
    public float x, y;

    public Vector2d(){  }
    /**
     * The doubles are narrowed to float, keeping roughly seven significant digits.
     */
    public Vector2d(double x, double y){
        this.x = (float) x; this.y = (float) y;
    }
    public Vector2d(float x, float y){
        this.x = x; this.y = y;
    }


    /**
     * Returns true when the point is outside a W by H pixel grid, not inside it. With W = 100, x =
     * 99.7 truncates to 99 and is inside, while x = 100.0 is outside. Negative x is rejected by x
     * < 0 before the cast.
     */
    public static boolean checkPointPosition(final int W, final int H, final float x, final float y){
        return (x < 0 || (int) x >= W) || (y < 0 || (int) y >= H);
    }

    public static Vector2d get_center(Vector2d a, Vector2d b)
    {
        return new Vector2d((a.x + b.x)*0.5f, (a.y + b.y)*0.5f);
    }

    private float pow2(float x){
        return x*x;
    }

    /**
     * Computes (x cos + y sin, -x sin + y cos) and writes it back into v. With cos = 0 and sin =
     * 1, (1, 0) becomes (0, -1).
     */
    public static void rotate(float cosA, float sinA, Vector2d v){
        float _x = v.x, _y = v.y;
        // Both old coordinates are held in locals first, so the new y is not computed from an x
        // that was already overwritten.
        v.setV(_x*cosA + _y*sinA, -_x*sinA + _y*cosA);
    }

    /**
     * Copies the two fields, so later changes to v do not reach the new vector.
     */
    public Vector2d(Vector2d v){
        this.x = v.x; this.y = v.y;
    }

    public void setV(float x, float y){
        this.x = x; this.y = y;
    }
    public void setV(Vector2d v){
        this.x = v.x; this.y = v.y;
    }
    public void add(Vector2d v){
        this.x += v.x; this.y += v.y;
    }
    public void add(float x, float y){
        this.x += x; this.y += y;
    }
    public Vector2d addReturnVector2d(Vector2d v){ return new Vector2d(this.x + v.x, this.y + v.y); }
    public Vector2d addReturnVector2d(float x, float y){ return new Vector2d(this.x + x, this.y + y); }
    public Vector2d subtract(Vector2d v){ return new Vector2d(this.x - v.x, this.y - v.y); }
    public void subtractVoid(Vector2d v){ this.x -= v.x; this.y -= v.y; }
    public Vector2d subtract(float x, float y){ return new Vector2d(this.x - x, this.y - y); }
    /**
     * A zero vector gives d = 0, and the components become NaN (0/0).
     */
    public void normalize(){
        float d = (float) Math.sqrt(x*x + y*y);
        this.x = x/d; this.y = y/d;
    }
    public Vector2d normalizeVector(){
        float d = (float) Math.sqrt(x*x + y*y);
        return new Vector2d(x/d, y/d);
    }
    /**
     * Returns the length measured before dividing, so one square root yields both the unit
     * direction and the original magnitude.
     */
    public float normalizeAndRetLength(){
        float d = (float) Math.sqrt(x*x + y*y);
        this.x = x/d; this.y = y/d;
        return d;
    }
    /**
     * Rescales to length len. For example, (3, 4) with len 10 becomes (6, 8).
     */
    public Vector2d normalizedByLengthVector(float len){
        float d = (float) Math.sqrt(x*x + y*y);
        return new Vector2d(x*len/d, y*len/d);
    }
    public float length(){
        return (float) Math.sqrt(this.x*this.x + this.y*this.y);
    }
    public void multiplyScalar(float f){
        this.x *= f; this.y *= f;
    }
    public void multiplyScalar(float fx, float fy){
        this.x *= fx; this.y *= fy;
    }
    public Vector2d multiplyScalarRet(float f){ return new Vector2d(this.x*f, this.y*f); }
    public Vector2d multiplyScalarRet(float fx, float fy){ return new Vector2d(this.x*fx, this.y*fy); }
    public void divideScalar(float f){
        this.x /= f; this.y /= f;
    }
    public Vector2d divideScalarRetVec(float f){
        return new Vector2d(this.x / f, this.y / f);
    }
    public float scalarMultiplie(Vector2d v){ return this.x*v.x + this.y*v.y; }
    public float scalarMultiplie(float x, float y){ return this.x*x + this.y*y; }
    public double scalarMultiplie(double x1, double y1){ return x*x1 + y*y1; }
    public float dot(Vector2d v){ return this.x*v.x + this.y*v.y; }
    /**
     * Treats two vectors as equal when they are less than 10 units apart on each axis separately.
     */
    public boolean isEqually(Vector2d v){
        return Math.abs(this.x - v.x) < 10 && Math.abs(this.y - v.y) < 10;
    }
    public float distance(Vector2d v){
        float delta_x = this.x - v.x, delta_y = this.y - v.y;
        return (float) Math.sqrt(delta_x*delta_x + delta_y*delta_y);
    }
    public float distance(float x1, float y1){
        return (float) Math.sqrt(pow2(this.x - x1) + pow2(this.y - y1));
    }
    public float sqrDistance(float x1, float y1){
        return pow2(this.x - x1) + pow2(this.y - y1);
    }
    public float sqrDistance(Vector2d v){
        return pow2(this.x - v.x) + pow2(this.y - v.y);
    }
    /**
     * Dividing by len / module_new gives the vector length module_new. For example, (3, 4) with
     * module_new 10 uses a divisor of 0.5 and becomes (6, 8).
     */
    public void setModule(float module_new){
        float len = length();
        this.x /= len / module_new; this.y /= len / module_new;
    }
    /**
     * Returns the perpendicular (-y, x). For example, (1, 0) becomes (0, 1).
     */
    public Vector2d getNormVector(){
        return new Vector2d(-this.y, this.x);
    }
    public void rotate(float cosA, float sinA){
        float _x = this.x, _y = this.y;
        this.x =  _x*cosA + _y*sinA; this.y = -_x*sinA + _y*cosA;
    }
    /**
     * Computes the same z-component of the 2D cross product as cross. It is positive when v lies
     * counterclockwise of this in y-up axes.
     */
    public float vectorMutliply(Vector2d v){
        return x*v.y - y*v.x;
    }

    public float cross(Vector2d v){  return x * v.y - v.x * y;    }

    /**
     * Linear interpolation toward p2: ratio 0 gives this, 1 gives p2, and 0.5 gives the midpoint.
     * Values outside 0..1 extrapolate.
     */
    public Vector2d ratioPoint(Vector2d p2, float ratio){
        return new Vector2d(this.x + (p2.x - this.x)*ratio, this.y + (p2.y - this.y)*ratio);
    }
    /**
     * Writes the result into container without allocating. Container may be this, because both
     * arguments are evaluated before setV assigns.
     */
    public void ratioPoint(Vector2d p2, float ratio, Vector2d container){
        container.setV(this.x + (p2.x - this.x)*ratio, this.y + (p2.y - this.y)*ratio);
    }
    public void offset(float dx, float dy){
        this.x += dx; this.y += dy;
    }
    public float NormSqr() { return this.x*this.x + this.y*this.y; }
    public float Norm() { return (float) Math.sqrt(this.x*this.x + this.y*this.y); }
    public float lengthSQR(Vector2d input_point) { return (this.x - input_point.x)*(this.x - input_point.x) + (this.y - input_point.y)*(this.y - input_point.y); }
    public float lengthSQR(float x, float y) { return (this.x - x)*(this.x - x) + (this.y - y)*(this.y - y); }
    /**
     * Manhattan length |x| + |y|.
     */
    public float NormModule() { return Math.abs(this.x) + Math.abs(this.y); }
    /**
     * Here the vector is read as an interval [x, y], and the result is its width.
     */
    public float specifical_length() { return this.y - this.x; }
    /**
     * A zero y gives Infinity, or NaN when x is also zero.
     */
    public float getTan(){ return Math.abs(this.x/this.y); };

    /**
     * True when this is at most one unit beyond v on both axes.
     */
    public boolean LessX_LessY(Vector2d v){
        return (this.x <= v.x + 1) && (this.y <= v.y + 1);
    }
    /**
     * True only when the one-unit test passes against all three vectors.
     */
    public boolean LessX_LessY(Vector2d v, Vector2d v1, Vector2d v2){
        return (LessX_LessY(v) && LessX_LessY(v1) && LessX_LessY(v2));
    }
    public boolean MoreX_LessY(Vector2d v){
        return (this.x >= v.x - 1) && (this.y <= v.y + 1);
    }
    public boolean MoreX_LessY(Vector2d v, Vector2d v1, Vector2d v2){
        return (MoreX_LessY(v) && MoreX_LessY(v1) && MoreX_LessY(v2));
    }
    public  boolean MoreX_MoreY(Vector2d v){
        return (this.x >= v.x - 1) && (this.y >= v.y - 1);
    }
    public  boolean MoreX_MoreY(Vector2d v, Vector2d v1, Vector2d v2){
        return (MoreX_MoreY(v) && MoreX_MoreY(v1) && MoreX_MoreY(v2));
    }
    public  boolean MoreY_LessX(Vector2d v){
        return (this.x <= v.x + 1) && (this.y >= v.y - 1);
    }
    public  boolean MoreY_LessX(Vector2d v, Vector2d v1, Vector2d v2){
        return (MoreY_LessX(v) && MoreY_LessX(v1) && MoreY_LessX(v2));
    }
    /**
     * Reads x and y as the bounds of an interval. It returns true when range is below x or above
     * y.
     */
    public boolean check_range(float range){
        return range < this.x || range > this.y;
    }
    public boolean checkPointPosition(final int W, final int H){
        return checkPointPosition(W, H, x, y);
    }

    /**
     * Each call allocates a new georegression object holding the current x and y.
     */
    public Point2D_F32 convertToBoofcvPoint(){
        return new Point2D_F32(x, y);
    }
    public Vector2D_F32 convertToBoofcvVector(){
        return new Vector2D_F32(x, y);
    }

}
