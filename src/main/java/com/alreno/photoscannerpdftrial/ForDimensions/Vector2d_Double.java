/*
 * Double-precision counterpart of Vector2d for computations that need more than float accuracy. It
 * keeps the same split between in-place void methods and methods that return a new instance, and
 * the same one-unit slack in its quadrant tests. Float Vector2d values come in through a
 * constructor and a subtract overload, and there is no conversion back to float.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

public class Vector2d_Double {
    /**
     * Public and mutable, so in-place methods affect every holder of the same reference.
     */
    public double x, y;

    public Vector2d_Double(){  }

    public Vector2d_Double(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Vector2d_Double(float x, float y) {
        this.x = (double) x;
        this.y = (double) y;
    }

    /**
     * Widening each float to double is exact, so the copy has the same value as v.
     */
    public Vector2d_Double(Vector2d v){
        this.x = v.x;
        this.y = v.y;
    }

    public Vector2d_Double(Vector2d_Double v){
        this.x = v.x;
        this.y = v.y;
    }

    public void setV(Vector2d_Double v){
        this.x = v.x;
        this.y = v.y;
    }
    public void setV(double x, double y){
        this.x = x;
        this.y = y;
    }

    public void add(Vector2d_Double v){
        this.x += v.x;
        this.y += v.y;
    }
    public void add(double x, double y){
        this.x += x;
        this.y += y;
    }

    public Vector2d_Double addReturnVector2d_Double(Vector2d_Double v){ return new Vector2d_Double(this.x + v.x, this.y + v.y); }
    public Vector2d_Double addReturnVector2d_Double(double x, double y){ return new Vector2d_Double(this.x + x, this.y + y); }

    public Vector2d_Double subtract(Vector2d_Double v){ return new Vector2d_Double(this.x - v.x, this.y - v.y); }
    /**
     * Mixed subtraction: the float vector's components widen to double, and the result is a
     * Vector2d_Double.
     */
    public Vector2d_Double subtract(Vector2d v){ return new Vector2d_Double(this.x - v.x, this.y - v.y); }
    public Vector2d_Double subtract(double x, double y){ return new Vector2d_Double(this.x - x, this.y - y); }
    public void subtractVoid(Vector2d_Double v){
        this.x -= v.x;
        this.y -= v.y;
    }
    /**
     * A zero vector divides by d = 0, and the components become NaN.
     */
    public void normalize(){
        double d = Math.sqrt(x*x + y*y);
        this.x = x/d;
        this.y = y/d;
    }
    public Vector2d_Double normalizeVector(){
        double d = Math.sqrt(x*x + y*y);
        return new Vector2d_Double(x/d, y/d);
    }
    /**
     * Returns the length from before normalization, so the caller gets the magnitude and the unit
     * direction from one square root.
     */
    public double normalizeAndRetLength(){
        double d = Math.sqrt(x*x + y*y);
        this.x = x/d;
        this.y = y/d;
        return d;
    }
    public void multiplyScalar(double f){
        this.x *= f; this.y *= f;
    }
    public void multiplyScalar(double fx, double fy){
        this.x *= fx; this.y *= fy;
    }
    public Vector2d_Double multiplyScalarRet(double f){ return new Vector2d_Double(this.x*f, this.y*f); }
    public void divideScalar(double f){
        this.x /= f; this.y /= f;
    }
    public Vector2d_Double divideScalarRetVec(double f){
        return new Vector2d_Double(this.x / f, this.y / f);
    }
    public double scalarMultiplie(Vector2d_Double v){ return this.x*v.x + this.y*v.y; }
    public double scalarMultiplie(double x, double y){ return this.x*x + this.y*y; }

    /**
     * Z-component of the 2D cross product. It is positive when v lies counterclockwise of this in
     * y-up axes.
     */
    public double cross(Vector2d_Double v){  return x * v.y - v.x * y;    }

    /**
     * Stores this + (p2 - this) * ratio in container. Container may be this or p2, because both
     * arguments are computed before setV assigns.
     */
    public void ratioPoint(Vector2d_Double p2, double ratio, Vector2d_Double container){
        container.setV(this.x + (p2.x - this.x)*ratio, this.y + (p2.y - this.y)*ratio);
    }
    public double NormSqr() { return this.x*this.x + this.y*this.y; }
    public double Norm() { return Math.sqrt(this.x*this.x + this.y*this.y); }

    public double NormModule() { return Math.abs(this.x) + Math.abs(this.y); }

    /**
     * Zero y gives Infinity, or NaN when x is also zero.
     */
    public double getTan(){ return Math.abs(this.x/this.y); };

    /**
     * True when this is at most one unit beyond v on each axis.
     */
    public boolean LessX_LessY(Vector2d_Double v){
        return (this.x <= v.x + 1) && (this.y <= v.y + 1);
    }
    /**
     * Requires the one-unit test to hold against all three arguments.
     */
    public boolean LessX_LessY(Vector2d_Double v, Vector2d_Double v1, Vector2d_Double v2){
        return (LessX_LessY(v) && LessX_LessY(v1) && LessX_LessY(v2));
    }
    public boolean MoreX_LessY(Vector2d_Double v){
        return (this.x >= v.x - 1) && (this.y <= v.y + 1);
    }
    public boolean MoreX_LessY(Vector2d_Double v, Vector2d_Double v1, Vector2d_Double v2){
        return (MoreX_LessY(v) && MoreX_LessY(v1) && MoreX_LessY(v2));
    }
    public  boolean MoreX_MoreY(Vector2d_Double v){
        return (this.x >= v.x - 1) && (this.y >= v.y - 1);
    }
    public  boolean MoreX_MoreY(Vector2d_Double v, Vector2d_Double v1, Vector2d_Double v2){
        return (MoreX_MoreY(v) && MoreX_MoreY(v1) && MoreX_MoreY(v2));
    }
    public  boolean MoreY_LessX(Vector2d_Double v){
        return (this.x <= v.x + 1) && (this.y >= v.y - 1);
    }
    public  boolean MoreY_LessX(Vector2d_Double v, Vector2d_Double v1, Vector2d_Double v2){
        return (MoreY_LessX(v) && MoreY_LessX(v1) && MoreY_LessX(v2));
    }
}
