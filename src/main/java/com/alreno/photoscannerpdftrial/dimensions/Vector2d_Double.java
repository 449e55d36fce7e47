/*
 * A double-precision counterpart of Vector2d with public mutable fields. It offers the same
 * pattern of in-place and returning arithmetic, normalization, interpolation and
 * one-unit-tolerance corner comparisons. It also adds scalar division and an L1 norm. Constructors
 * and one subtract overload take a Vector2d, widening its floats to double so the two types can
 * mix.
 */
package com.alreno.photoscannerpdftrial.dimensions;

public class Vector2d_Double {

    public double x, y;

    public Vector2d_Double()
    {
    }

    /**
     * Widens the float fields of p to double; the values are kept exactly.
     */
    public Vector2d_Double(Vector2d p)
    {
        this.x = p.x;
        this.y = p.y;
    }

    public Vector2d_Double(Vector2d_Double p)
    {
        this.x = p.x;
        this.y = p.y;
    }

    public Vector2d_Double(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public Vector2d_Double(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public void setV(final Vector2d_Double p)
    {
        this.x = p.x;
        this.y = p.y;
    }

    public void setV(final double nx, final double ny)
    {
        this.x = nx;
        this.y = ny;
    }

    public Vector2d_Double addReturnVector2d_Double(final Vector2d_Double p)
    {
        return new Vector2d_Double(x + p.x, y + p.y);
    }
    public Vector2d_Double addReturnVector2d_Double(final double nx, final double ny)
    {
        return new Vector2d_Double(x + nx, y + ny);
    }

    public void add(final Vector2d_Double p)
    {
        x += p.x;
        y += p.y;
    }

    public void add(final double nx, final double ny)
    {
        x += nx;
        y += ny;
    }

    public Vector2d_Double subtract(final Vector2d_Double p)
    {
        return new Vector2d_Double(x - p.x, y - p.y);
    }

    public Vector2d_Double subtract(final double nx, final double ny)
    {
        return new Vector2d_Double(x - nx, y - ny);
    }

    /**
     * Mixed-precision subtraction: p's float coordinates are widened before subtracting, and the
     * result is a new double vector.
     */
    public Vector2d_Double subtract(final Vector2d p)
    {
        return new Vector2d_Double(x - p.x, y - p.y);
    }

    public void subtractVoid(final Vector2d_Double p)
    {
        x -= p.x;
        y -= p.y;
    }

    public void multiplyScalar(final double scale)
    {
        x *= scale;
        y *= scale;
    }

    /**
     * Divides both coordinates in place. divideScalarRetVec does the same but returns a new
     * vector.
     */
    public void divideScalar(final double scale)
    {
        x /= scale;
        y /= scale;
    }

    public Vector2d_Double divideScalarRetVec(final double scale)
    {
        return new Vector2d_Double(x / scale, y / scale);
    }

    public Vector2d_Double multiplyScalarRet(final double scale)
    {
        return new Vector2d_Double(x * scale, y * scale);
    }

    public void multiplyScalar(final double scaleX, final double scaleY)
    {
        x *= scaleX;
        y *= scaleY;
    }

    public double scalarMultiplie(final double nx, final double ny)
    {
        return (x * nx + y * ny);
    }

    public double scalarMultiplie(final Vector2d_Double b)
    {
        return x * b.x + y * b.y;
    }

    /**
     * The z component of the planar cross product. Positive when b lies counterclockwise from this
     * vector.
     */
    public double cross(Vector2d_Double b)
    {
        return (x * b.y - b.x * y);
    }

    public double NormSqr()
    {
        return x * x + y * y;
    }

    public double Norm()
    {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * The L1 (Manhattan) norm. For example, (3,-4) gives 7, while Norm gives 5.
     */
    public double NormModule()
    {
        return Math.abs(x) + Math.abs(y);
    }

    public double getTan() {return Math.abs(x / y); }

    /**
     * Squared length exactly 1 is left untouched, so no square root is taken.
     */
    public void normalize()
    {
        final double mod = x * x + y * y;
        if (mod != 1)
        {
            final double k = Math.sqrt(mod);
            x /= k;
            y /= k;
        }
    }
    /**
     * Scales to unit length in place and returns the length it had before. For example, (6,8)
     * becomes (0.6,0.8) and returns 10.
     */
    public double normalizeAndRetLength()
    {
        final double k = Math.sqrt(x * x + y * y);
        x /= k;
        y /= k;
        return k;
    }
    public Vector2d_Double normalizeVector()
    {
        final double k = Math.sqrt(x * x + y * y);
        return new Vector2d_Double(x / k, y / k);
    }

    /**
     * Writes start plus t times (p minus start) into dest. t 0.5 gives the midpoint.
     */
    public void ratioPoint(final Vector2d_Double p, final double t, Vector2d_Double dest) {
        dest.setV(x + (p.x - x) * t, y + (p.y - y) * t);
    }

    /**
     * Same one-unit slack as the float version. This (5,5) against p (4.2,6) is true, since 5 ≤
     * 5.2 and 5 ≤ 7.
     */
    public boolean LessX_LessY(final Vector2d_Double p)
    {
        return x <= p.x + 1 && y <= p.y + 1;
    }

    public boolean MoreX_LessY(final Vector2d_Double p)
    {
        return x >= p.x - 1 && y <= p.y + 1;
    }

    public boolean MoreX_MoreY(final Vector2d_Double p)
    {
        return x >= p.x - 1 && y >= p.y - 1;
    }

    public boolean MoreY_LessX(final Vector2d_Double p)
    {
        return x <= p.x + 1 && y >= p.y - 1;
    }

    /**
     * Requires the one-unit test to pass against each of the three points.
     */
    public boolean LessX_LessY(final Vector2d_Double p1, final Vector2d_Double p2, final Vector2d_Double p3)
    {
        return LessX_LessY(p1) && LessX_LessY(p2) && LessX_LessY(p3);
    }

    public boolean MoreX_LessY(final Vector2d_Double p1, final Vector2d_Double p2, final Vector2d_Double p3)
    {
        return MoreX_LessY(p1) && MoreX_LessY(p2) && MoreX_LessY(p3);
    }

    public boolean MoreX_MoreY(final Vector2d_Double p1, final Vector2d_Double p2, final Vector2d_Double p3)
    {
        return MoreX_MoreY(p1) && MoreX_MoreY(p2) && MoreX_MoreY(p3);
    }

    public boolean MoreY_LessX(final Vector2d_Double p1, final Vector2d_Double p2, final Vector2d_Double p3)
    {
        return MoreY_LessX(p1) && MoreY_LessX(p2) && MoreY_LessX(p3);
    }
}
