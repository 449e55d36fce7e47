/*
 * A mutable 2D float point and vector used for plane geometry. Most operations come in two forms:
 * one changes this object's public x and y in place, the other leaves it alone and returns a new
 * Vector2d. Because of this, a vector shared between callers sees every in-place change. Besides
 * arithmetic, it offers corner-style comparisons with a one-unit tolerance, checks against a w by
 * h area, and conversion to georegression point and vector types.
 */
package com.alreno.photoscannerpdftrial.dimensions;

import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Vector2D_F32;

import java.io.Serializable;

public class Vector2d implements Serializable {

    public float x, y;

    public Vector2d()
    {
    }

    public Vector2d(Vector2d p)
    {
        this.x = p.x;
        this.y = p.y;
    }

    public Vector2d(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Narrows doubles to float, so precision beyond float is lost.
     */
    public Vector2d(double x, double y)
    {
        this.x = (float) x;
        this.y = (float) y;
    }

    public void setV(final Vector2d p)
    {
        this.x = p.x;
        this.y = p.y;
    }

    public void setV(final float nx, final float ny)
    {
        this.x = nx;
        this.y = ny;
    }

    public Vector2d addReturnVector2d(final Vector2d p)
    {
        return new Vector2d(x + p.x, y + p.y);
    }
    public Vector2d addReturnVector2d(final float nx, final float ny)
    {
        return new Vector2d(x + nx, y + ny);
    }

    public void add(final Vector2d p)
    {
        x += p.x;
        y += p.y;
    }

    public void add(final float nx, final float ny)
    {
        x += nx;
        y += ny;
    }

    public Vector2d subtract(final Vector2d p)
    {
        return new Vector2d(x - p.x, y - p.y);
    }

    public Vector2d subtract(final float nx, final float ny)
    {
        return new Vector2d(x - nx, y - ny);
    }

    public void offset(final float nx, final float ny)
    {
        x += nx;
        y += ny;
    }

    public void subtractVoid(final Vector2d p)
    {
        x -= p.x;
        y -= p.y;
    }

    /**
     * Rotates by the angle whose cosine and sine are given, turning clockwise in y-up axes. For
     * example, (1,0) with cos 0 and sin 1 becomes (0,-1). The original x is held in tx because the
     * new y still needs it after x is overwritten.
     */
    public void rotate(final float cos_, final float sin_)
    {
        final float tx = x, ty = y;
        x = tx * cos_ + ty * sin_;
        y = -tx * sin_ + ty * cos_;
    }

    /**
     * Same rotation as the instance form, applied to v through setV.
     */
    public static void rotate(final float cos_, final float sin_, Vector2d v)
    {
        final float tx = v.x, ty = v.y;
        v.setV(tx * cos_ + ty * sin_, -tx * sin_ + ty * cos_);
    }

    public void multiplyScalar(final float scale)
    {
        x *= scale;
        y *= scale;
    }

    public Vector2d multiplyScalarRet(final float scale)
    {
        return new Vector2d(x * scale, y * scale);
    }

    public void multiplyScalar(final float scaleX, final float scaleY)
    {
        x *= scaleX;
        y *= scaleY;
    }

    public Vector2d multiplyScalarRet(final float scaleX, final float scaleY)
    {
        return new Vector2d(x * scaleX, y * scaleY);
    }

    public float dot(final Vector2d p)
    {
        return (x * p.x + y * p.y);
    }

    public float scalarMultiply(final float nx, final float ny)
    {
        return (x * nx + y * ny);
    }

    public float scalarMultiply(final Vector2d b)
    {
        return x * b.x + y * b.y;
    }

    // the same products under the spelling that other callers use
    public float scalarMultiplie(final Vector2d b) { return scalarMultiply(b); }
    public float scalarMultiplie(final float nx, final float ny) { return scalarMultiply(nx, ny); }

    /**
     * The z component of the 3D cross product. Its sign tells which side of this vector b lies on.
     * vectorMutliply computes the same value.
     */
    public float cross(Vector2d b)
    {
        return (x * b.y - b.x * y);
    }

    public float distance(Vector2d p)
    {
        return (float) Math.sqrt(sqrDistance(p));
    }

    private float pow2(final float v) {
        return v*v;
    }

    public float distance(final float nx, final float ny)
    {
        return (float) Math.sqrt(sqrDistance(nx, ny));
    }

    public float sqrDistance(Vector2d p)
    {
        return pow2(x - p.x) + pow2(y - p.y);
    }

    public float sqrDistance(final float nx, final float ny)
    {
        return pow2(x - nx) + pow2(y - ny);
    }

    /**
     * Perpendicular turned a quarter counterclockwise: (1,0) becomes (0,1). The length is
     * unchanged.
     */
    public Vector2d getNormVector()
    {
        return new Vector2d(-y, x);
    }

    public float length()
    {
        return (float) Math.sqrt(x * x + y * y);
    }

    public float lengthSqr()
    {
        return x * x + y * y;
    }
    public float Norm() { return length(); }
    public float NormSqr() { return lengthSqr(); }

    /**
     * Absolute ratio of x to y.
     */
    public float getTan() {return Math.abs(x / y); }

    /**
     * A zero vector stays zero rather than being divided by zero. Squared length exactly 1 skips
     * the square root. For example, (3,4) gives mod 25 and k 5, which yields (0.6,0.8).
     */
    public void normalize()
    {
        final float mod = x * x + y * y;
        if (mod == 0)
        {
            x = 0;
            y = 0;
        }
        else if (mod != 1)
        {
            final float k = (float) Math.sqrt(mod);
            x /= k;
            y /= k;
        }
    }
    public float normalizeAndRetLength()
    {
        final float k = (float) Math.sqrt(x * x + y * y);
        x /= k;
        y /= k;
        return k;
    }

    public Vector2d normalizeVector()
    {
        final float k = (float) Math.sqrt(x * x + y * y);
        return new Vector2d(x / k, y / k);
    }

    public static Vector2d get_center(final Vector2d a, final Vector2d b){ return new Vector2d(0.5f * (a.x + b.x), 0.5f * (a.y + b.y)); }

    /**
     * Linear interpolation: t 0 gives start, t 1 gives end, and values outside 0 to 1 extrapolate.
     * For example, start (0,0), end (10,4) and t 0.25 give (2.5,1).
     */
    public static Vector2d ratioPoint(final Vector2d start, final Vector2d end, final float t) { return new Vector2d(start.x + (end.x - start.x) * t, start.y + (end.y - start.y) * t); }

    /**
     * Writes the interpolated point into dest, so no new object is allocated.
     */
    public void ratioPoint(final Vector2d p, final float t, Vector2d dest) {
        dest.setV(x + (p.x - x) * t, y + (p.y - y) * t);
    }

    public Vector2d ratioPoint(Vector2d p, float t) {
        return new Vector2d(this.x + (p.x - this.x) * t, this.y + (p.y - this.y) * t);
    }

    public void ratioPointVoid(Vector2d p, float t) {
        x = x + (p.x - x) * t;
        y = y + (p.y - y) * t;
    }

    /**
     * Returns y minus x, the span when x and y hold a range's lower and upper ends.
     */
    public float specifical_length() { return y - x; }

    public Point2D_F32 convertToBoofcvPoint(){ return new Point2D_F32(x,y); }

    public float vectorMutliply(Vector2d b) { return x * b.y - y * b.x; }

    public static Vector2d zero() {return new Vector2d(0,0); }

    /**
     * Allows one unit of slack on each axis. For example, this (10,10) against p (9.5,9) is true,
     * since 10 ≤ 10.5 and 10 ≤ 10.
     */
    public boolean LessX_LessY(final Vector2d p)
    {
        return x <= p.x + 1 && y <= p.y + 1;
    }

    public boolean MoreX_LessY(final Vector2d p)
    {
        return x >= p.x - 1 && y <= p.y + 1;
    }

    public boolean MoreX_MoreY(final Vector2d p)
    {
        return x >= p.x - 1 && y >= p.y - 1;
    }

    public boolean MoreY_LessX(final Vector2d p)
    {
        return x <= p.x + 1 && y >= p.y - 1;
    }

    /**
     * True only when the one-unit test holds against each of the three points.
     */
    public boolean LessX_LessY(final Vector2d p1, final Vector2d p2, final Vector2d p3)
    {
        return LessX_LessY(p1) && LessX_LessY(p2) && LessX_LessY(p3);
    }

    public boolean MoreX_LessY(final Vector2d p1, final Vector2d p2, final Vector2d p3)
    {
        return MoreX_LessY(p1) && MoreX_LessY(p2) && MoreX_LessY(p3);
    }

    public boolean MoreX_MoreY(final Vector2d p1, final Vector2d p2, final Vector2d p3)
    {
        return MoreX_MoreY(p1) && MoreX_MoreY(p2) && MoreX_MoreY(p3);
    }

    public boolean MoreY_LessX(final Vector2d p1, final Vector2d p2, final Vector2d p3)
    {
        return MoreY_LessX(p1) && MoreY_LessX(p2) && MoreY_LessX(p3);
    }

    /**
     * Tolerance is strictly less than 0.1 on each axis independently.
     */
    public boolean isEqually(Vector2d v) { return (Math.abs(x-v.x) < 0.1f && Math.abs(y - v.y) < 0.1f); };

    // true when the point lies outside a w x h area
    public static boolean checkPointPosition(final int w, final int h, final float x, final float y)
    {
        // The x < 0 test runs before the int cast because the cast truncates toward zero. For
        // example, -0.5 casts to 0 and would otherwise count as inside. With w 100, x 99.7 casts
        // to 99 and is inside, while 100.2 is outside.
        return x < 0 || (int)x >= w || y < 0 || (int)y >= h;
    }
    public boolean checkPointPosition(final int w, final int h)
    {
        return x < 0 || (int)x >= w || y < 0 || (int)y >= h;
    }

    /**
     * True when value is below x or above y; the ends themselves count as inside.
     */
    public boolean check_range(float value) { return value < x || value > y; }

    public Vector2D_F32 convertToBoofcvVector(){ return new Vector2D_F32(x,y); }

    @Override
    public String toString()
    {
        return "[x; y] = [" + x + "; " + y + "]";
    }
}
