/*
 * Rectifies a perspective-distorted quadrilateral picked on screen into an upright rectangular
 * image. SetBeginSettings takes the four corners and finds the vanishing point of each pair of
 * opposite sides that is not parallel. It builds perpendicular axes on those points and maps the
 * corners through the inverse perspective, so they become an axis-aligned rectangle.
 * setDensityImage then picks the start corner, the output size and the sampling step, and that
 * state goes either to a RenderScript script through setSettingsToRenderScript or to
 * RUNgetNewImage, which samples the bitmap on the CPU into NewRGB. Calls must follow that order,
 * since each later method reads fields that the earlier ones fill.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import static java.lang.Math.abs;
import static java.lang.Math.sqrt;

import android.graphics.Bitmap;
import android.renderscript.Double2;
import android.renderscript.Double4;
import android.renderscript.RenderScript;

import com.alreno.photoscannerpdftrial.ScriptC_imageConversion;
import com.alreno.photoscannerpdftrial.ScriptC_imageConversionParall;

/**
 * All state between calls lives in mutable fields, so one instance handles one quadrilateral at a
 * time, and each SetBeginSettings call overwrites the previous one's state.
 */
public class WorkWithPoints {

    /**
     * XPointSch is set when lines AB and CD meet and YPointSch when lines AD and BC meet; together
     * they choose which perspective formula every later step uses.
     */
    boolean XPointSch, YPointSch;
    /**
     * True only when both pairs of opposite sides are within EpsParall of parallel;
     * SetBeginSettings then returns early without building vanishing points or axes.
     */
    public boolean isAreParallelogramm;
    /**
     * Origin of the rectified coordinate system, in screen coordinates.
     */
    private Vector2d_Double NewOriginCS;
    private double X0, Y0;//длины новых направляющих осей
    /**
     * These start as the two vanishing points in screen coordinates; by the end of
     * SetBeginSettings they hold the unit X and Y axis directions measured from NewOriginCS.
     */
    private Vector2d_Double VPoint1, VPoint2;
    /**
     * Two rows whose dot products with a point (a, b) give a*VPoint1 + b*VPoint2, turning
     * rectified coordinates back into screen offsets from NewOriginCS.
     */
    private Vector2d_Double[]  matrixToGlobalCS;
    public int NewPictureWidth, NewPictureHeight;
    private int OldPictureWidth, OldPictureHeight;
    private int screenWidth, screenHeigth;
    /**
     * density is rectified-space distance per output pixel; stepForGrid is that density with signs
     * chosen from the axis directions.
     */
    private Vector2d_Double stepForGrid, density;
    /**
     * Corner the output grid starts from, in rectified coordinates; idLeftUp is its index in
     * _Nodes.
     */
    Vector2d_Double leftUp = new Vector2d_Double();
    /**
     * Target aspect ratio; setDensityImage and the parallel overload of setSettingsToRenderScript
     * may invert or replace it, and the change persists into later calls.
     */
    private double currentFormat;
    public int xPixelsSize, yPixelsSize;
    private double XcenterScreen;//для SetBeginSettings
    /**
     * Output pixels in row-major order, sized by setDensityImage(false) and filled by
     * RUNgetNewImage.
     */
    int[] NewRGB;

    /**
     * Bitmap pixels per screen unit along x and y, used to turn screen positions into bitmap pixel
     * indices.
     */
    Vector2d_Double densityOldImage;


    /**
     * EpsParall bounds the cross product of two unit edge directions, that is the sine of their
     * angle, when treating sides as parallel; EpsNull is the coordinate tolerance for treating an
     * edge as horizontal or vertical.
     */
    private double EpsParall = 0.017f, EpsNull = 1.0;
    int idLeftUp;
    /**
     * Pixel count of the output image: the quadrilateral's share of the screen area times the
     * bitmap area.
     */
    private double S;
    private double aspectDimensionsImage;



    /**
     * Corners A, B, C, D in order, rewritten in place by SetBeginSettings: first in screen
     * coordinates, finally in rectified ones.
     */
    private Vector2d_Double[] _Nodes = new Vector2d_Double[4];
    /**
     * Edge 1 is A−B, edge 2 is C−D, edge 3 is A−D and edge 4 is B−C, so 1/2 and 3/4 are opposite
     * sides; each becomes a unit vector and its length goes to lengthL1..4.
     */
    Vector2d_Double edgeVector1 = new Vector2d_Double(), edgeVector2 = new Vector2d_Double(), edgeVector3 = new Vector2d_Double(), edgeVector4 = new Vector2d_Double();
    double cos1, cos2, cos3, cos4;
    double lineOffset1, lineOffset2, lineOffset3, lineOffset4;
    double lengthL1, lengthL2, lengthL3, lengthL4;

    /**
     * Recomputes every edge quantity from _Nodes; it must run again whenever a node moves, since
     * the vanishing-point formulas read these fields.
     */
    private void setParametersMarkersAngles() {
        edgeVector1.setV(_Nodes[0].subtract(_Nodes[1]));
        edgeVector2.setV(_Nodes[2].subtract(_Nodes[3]));
        edgeVector3.setV(_Nodes[0].subtract(_Nodes[3]));
        edgeVector4.setV(_Nodes[1].subtract(_Nodes[2]));

        lengthL1 = edgeVector1.normalizeAndRetLength();

        lengthL2 = edgeVector2.normalizeAndRetLength();

        lengthL3 = edgeVector3.normalizeAndRetLength();

        lengthL4 = edgeVector4.normalizeAndRetLength();

        // The edges are unit vectors by now, so each dot product is directly the cosine between
        // adjacent sides.
        cos1 = edgeVector1.scalarMultiplie(edgeVector4);//cos between vectors 1 and 4
        cos2 = edgeVector4.scalarMultiplie(edgeVector2);//cos between vectors 4 and 2
        cos3 = edgeVector2.scalarMultiplie(edgeVector3);//cos between vectors 2 and 3
        cos4 = edgeVector3.scalarMultiplie(edgeVector1);//cos between vectors 3 and 1

        lineOffset1 = -_Nodes[0].scalarMultiplie(-edgeVector1.y, edgeVector1.x);
        lineOffset2 = -_Nodes[2].scalarMultiplie(-edgeVector2.y, edgeVector2.x);
        lineOffset3 = -_Nodes[0].scalarMultiplie(-edgeVector3.y, edgeVector3.x);
        lineOffset4 = -_Nodes[2].scalarMultiplie(-edgeVector4.y, edgeVector4.x);
    }

    public WorkWithPoints() {

    }

    /**
     * Returns null when the corners rectify into an axis-aligned rectangle, or the unthrown
     * Exception from correctionRect when they do not; the parallelogram case always returns null.
     */
    public Exception SetBeginSettings(Vector2d A, Vector2d B,
                                    Vector2d C, Vector2d D,
                                    double XcenterScreen,
                                    int PictureW, int PictureH,
                                    int ScreenW, int ScreenH, double currentForm) {
        XPointSch = false;
        YPointSch = false;

        this.currentFormat = currentForm;

        OldPictureWidth = PictureW;
        OldPictureHeight = PictureH;
        screenWidth = ScreenW;
        screenHeigth = ScreenH;
        // Example: a 4000x3000 bitmap shown on a 1000x750 screen gives 4 bitmap pixels per screen
        // unit on both axes.
        densityOldImage = new Vector2d_Double((double)OldPictureWidth/screenWidth, (double)OldPictureHeight/screenHeigth );

        matrixToGlobalCS = new Vector2d_Double[2];
        this.XcenterScreen = XcenterScreen;

        _Nodes[0] = new Vector2d_Double(A);
        _Nodes[1] = new Vector2d_Double(B);
        _Nodes[2] = new Vector2d_Double(C);
        _Nodes[3] = new Vector2d_Double(D);

        setParametersMarkersAngles();

        // Area from the two diagonals AC and BD and the squared side lengths, as a quarter of a
        // square root; the lengths come from the setParametersMarkersAngles call just above, so
        // that call must come first.
        S = Math.sqrt(4.0f*A.subtract(C).NormSqr()*B.subtract(D).NormSqr() - Math.pow(lengthL1*lengthL1+lengthL2*lengthL2-lengthL3*lengthL3-lengthL4*lengthL4,2));
        S = S / 4.0f;

        S= S / (screenWidth*screenHeigth);

        // Example: 250,000 square screen units on a 1000x1000 screen gives 0.25, and with a
        // 4000x3000 bitmap S becomes 3,000,000 pixels; a share of 1 or more is capped at the whole
        // bitmap.
        if (S < 1.0)
            S = (int)(S * (OldPictureWidth*OldPictureHeight));
        else
            S = (OldPictureWidth * OldPictureHeight);

        // Cross products of unit vectors along opposite sides, Z1 for AB and CD and Z2 for AD and
        // BC; a magnitude near zero means that pair has no finite vanishing point.
        double Z1 = edgeVector1.x * edgeVector2.y - edgeVector1.y * edgeVector2.x,
                Z2 = edgeVector3.x * edgeVector4.y - edgeVector3.y * edgeVector4.x;

        // Centroid of the corners, used only to choose between roots when the vanishing points lie
        // on opposite sides of y = 0.
        Vector2d_Double center = new Vector2d_Double(_Nodes[0].addReturnVector2d_Double(_Nodes[1]).addReturnVector2d_Double(_Nodes[2]).addReturnVector2d_Double(_Nodes[3]));
        center.divideScalar(4.0);

        isAreParallelogramm = false;

        if (abs(Z1) < EpsParall && abs(Z2) < EpsParall) {//1-ый случай --- параллелограмм
            isAreParallelogramm = true;
            // Rebuilds C as B + (D − A) so the shape is an exact parallelogram; if C falls below y
            // = 0, D is raised by the same amount and C is clamped to 0.
            _Nodes[2].setV( _Nodes[1].addReturnVector2d_Double(_Nodes[3].subtract(_Nodes[0])));
            if (_Nodes[2].y < 0.0) {
                _Nodes[3].y -= _Nodes[2].y;
                _Nodes[2].y = 0.0;
            }
            return null;
        }
        else {
            // Only AD and BC meet, so there is one vanishing point and the new Y axis points
            // toward it.
            if (abs(Z1) < EpsParall) {//2-ая подпроблема + подсчет коэффицентов от строк до главной обработки
                YPointSch = true;
                // The longer of AB and CD is kept; the shorter is rebuilt from its other end along
                // the longer side's direction with its own length, so both become exactly parallel
                // before the intersection is taken.
                if (lengthL1 >= lengthL2) {

                    _Nodes[3].setV( _Nodes[2].addReturnVector2d_Double(edgeVector1.multiplyScalarRet(lengthL2)) );
                    setParametersMarkersAngles();
                    // Intersection of lines AD and BC by Cramer's rule on their two line
                    // equations.
                    VPoint2 = new Vector2d_Double((double) (lineOffset4*edgeVector3.x - lineOffset3*edgeVector4.x)/(edgeVector3.x * edgeVector4.y - edgeVector3.y*edgeVector4.x),
                            (double)(edgeVector4.y*lineOffset3 - lineOffset4*edgeVector3.y)/(edgeVector3.y * edgeVector4.x - edgeVector4.y*edgeVector3.x));
                    double px =  VPoint2.scalarMultiplie(edgeVector1);
                    // Foot of the perpendicular from VPoint2 to line AB: px*e1 − c1*n lies on the
                    // line and shares VPoint2's projection px along e1, so the axis to VPoint2 is
                    // perpendicular to AB.
                    NewOriginCS = new Vector2d_Double(edgeVector1.scalarMultiplie(px, lineOffset1) / edgeVector1.NormSqr(),
                            edgeVector1.scalarMultiplie(-lineOffset1, px) / edgeVector1.NormSqr());
                    // One unit along AB from the origin; after the subtraction below this is the
                    // unit X axis and X0 is 1.
                    VPoint1 = new Vector2d_Double(NewOriginCS.addReturnVector2d_Double(edgeVector1));
                }
                else {
                    // Mirrored construction: B is rebuilt from A along CD's direction, and the
                    // origin is dropped onto line CD instead.
                    _Nodes[1].setV( _Nodes[0].addReturnVector2d_Double(edgeVector2.multiplyScalarRet(lengthL1)) );
                    setParametersMarkersAngles();
                    VPoint2 = new Vector2d_Double( (double)(lineOffset4*edgeVector3.x - lineOffset3*edgeVector4.x)/(edgeVector3.x * edgeVector4.y - edgeVector3.y*edgeVector4.x),
                            (double)(edgeVector4.y*lineOffset3 - lineOffset4*edgeVector3.y)/(edgeVector3.y * edgeVector4.x - edgeVector4.y*edgeVector3.x) );
                    double px =  VPoint2.scalarMultiplie(edgeVector2);
                    NewOriginCS = new Vector2d_Double(edgeVector2.scalarMultiplie( px, lineOffset2 ) / edgeVector2.NormSqr(),
                            edgeVector2.scalarMultiplie( -lineOffset2, px ) / edgeVector2.NormSqr());
                    VPoint1 = new Vector2d_Double(NewOriginCS.addReturnVector2d_Double(edgeVector2));
                }
            }
            else
            if (abs(Z2) < EpsParall) {//3-ая подпроблема + подсчет коэффицентов от строк до главной обработки

                XPointSch = true;
                // Mirror of the case above with roles swapped: AB and CD meet at VPoint1 on the
                // new X axis, AD and BC are made exactly parallel, and the origin is the foot of
                // the perpendicular from VPoint1 onto the longer of them.
                if (lengthL3 >= lengthL4) {

                    // BC is rebuilt from C along AD's direction, keeping its own length.
                    _Nodes[1].setV( _Nodes[2].addReturnVector2d_Double(edgeVector3.multiplyScalarRet(lengthL4)) );
                    setParametersMarkersAngles();
                    VPoint1 = new Vector2d_Double((double) (lineOffset2*edgeVector1.x - lineOffset1*edgeVector2.x)/(edgeVector1.x * edgeVector2.y - edgeVector1.y*edgeVector2.x),
                            (double)(edgeVector2.y*lineOffset1 - lineOffset2*edgeVector1.y)/(edgeVector1.y * edgeVector2.x - edgeVector2.y*edgeVector1.x));
                    double px =  VPoint1.scalarMultiplie(edgeVector3);
                    NewOriginCS = new Vector2d_Double(edgeVector3.scalarMultiplie( px, lineOffset3 ) / edgeVector3.NormSqr(),
                            edgeVector3.scalarMultiplie( -lineOffset3, px ) / edgeVector3.NormSqr());
                    VPoint2 = new Vector2d_Double(NewOriginCS.addReturnVector2d_Double(edgeVector3));
                } else {

                    // AD is rebuilt from D along BC's direction, keeping its own length.
                    _Nodes[0].setV(_Nodes[3].addReturnVector2d_Double(edgeVector4.multiplyScalarRet(lengthL3)));
                    setParametersMarkersAngles();
                    VPoint1 = new Vector2d_Double((double) (lineOffset2*edgeVector1.x - lineOffset1*edgeVector2.x)/(edgeVector1.x * edgeVector2.y - edgeVector1.y*edgeVector2.x),
                            (double)(edgeVector2.y*lineOffset1 - lineOffset2*edgeVector1.y)/(edgeVector1.y * edgeVector2.x - edgeVector2.y*edgeVector1.x));
                    double px =  VPoint1.scalarMultiplie(edgeVector4);
                    NewOriginCS = new Vector2d_Double(edgeVector4.scalarMultiplie( px, lineOffset4 ) / edgeVector4.NormSqr(),
                            edgeVector4.scalarMultiplie( -lineOffset4, px ) / edgeVector4.NormSqr());
                    VPoint2 = new Vector2d_Double(NewOriginCS.addReturnVector2d_Double(edgeVector4));
                }
            } else {
                // Neither pair is parallel, so both vanishing points exist and both perspective
                // terms apply later.
                XPointSch = true;
                YPointSch = true;
                double y1 = (double)(edgeVector2.y*lineOffset1 - lineOffset2*edgeVector1.y)/(edgeVector1.y * edgeVector2.x - edgeVector2.y*edgeVector1.x),
                y2 = (double)(edgeVector4.y*lineOffset3 - lineOffset4*edgeVector3.y)/(edgeVector3.y * edgeVector4.x - edgeVector4.y*edgeVector3.x);
                VPoint1 = new Vector2d_Double((double) (lineOffset2*edgeVector1.x - lineOffset1*edgeVector2.x)/(edgeVector1.x * edgeVector2.y - edgeVector1.y*edgeVector2.x),
                        y1);
                VPoint2 = new Vector2d_Double((double) (lineOffset4*edgeVector3.x - lineOffset3*edgeVector4.x)/(edgeVector3.x * edgeVector4.y - edgeVector3.y*edgeVector4.x),
                        y2);
                // The origin is sought on the line x = XcenterScreen at height t where (VPoint1 −
                // O)·(VPoint2 − O) = 0, keeping the axes perpendicular; this gives t² − b·t + c =
                // 0. Example: points (−100, 50) and (300, 50) with XcenterScreen 100 give b = 100,
                // c = −37500, d2 = 160000, roots 250 and −150.
                final double b = y1+y2, c = (VPoint1.x - XcenterScreen)*(VPoint2.x - XcenterScreen) + y1*y2;
                double d2 = b*b-4.0*c;

                if (d2 < 0.0) {
                    // No real root: the vertical line misses the circle with VPoint1–VPoint2 as
                    // diameter, so the origin becomes the segment's midpoint plus half the segment
                    // turned a quarter turn, which still sees both points at a right angle.
                    NewOriginCS = new Vector2d_Double((VPoint1.x + VPoint2.x + VPoint1.y - VPoint2.y) / 2.0,
                            (-VPoint1.x + VPoint2.x + VPoint1.y + VPoint2.y) / 2.0);
                }
                else if (VPoint1.y >= 0.0 && VPoint2.y >= 0.0) {
                    // Both at or above y = 0: VPoint1 is made the lower one and the smaller root
                    // is taken.
                    if (VPoint1.y > VPoint2.y) {
                        Vector2d_Double T = new Vector2d_Double(VPoint2);
                        VPoint2.setV(VPoint1);
                        VPoint1.setV(T);
                    }
                    NewOriginCS = new Vector2d_Double(XcenterScreen, (b - sqrt(d2)) / 2.0);
                }
                else if (VPoint1.y <= 0.0 && VPoint2.y <= 0.0) {
                    // Both at or below y = 0: VPoint1 is made the one nearer zero and the larger
                    // root is taken.
                    if (VPoint1.y < VPoint2.y) {
                        Vector2d_Double T = new Vector2d_Double(VPoint2);
                        VPoint2.setV(VPoint1);
                        VPoint1.setV(T);
                    }
                    NewOriginCS = new Vector2d_Double(XcenterScreen, (b + sqrt(d2)) / 2.0);
                }
                else {

                    // Vanishing points on opposite sides of y = 0: how their directions from the
                    // centroid compare through getTan against 1.0 decides which becomes the X axis
                    // and which root is used.
                    Vector2d_Double S1 = VPoint1.subtract(center), S2 = VPoint2.subtract(center);

                    if (VPoint1.y >= 0.0 && VPoint2.y <= 0.0) {
                        if (S2.getTan() < 1.0 && S1.getTan() > 1.0) {
                            NewOriginCS = new Vector2d_Double(XcenterScreen, (b + sqrt(d2)) / 2.0);
                        }
                        else {
                            Vector2d_Double T = new Vector2d_Double(VPoint2);
                            VPoint2.setV(VPoint1);
                            VPoint1.setV(T);
                            NewOriginCS = new Vector2d_Double(XcenterScreen, (b - sqrt(d2)) / 2.0);
                        }
                    } else
                    if (VPoint1.y <= 0.0 && VPoint2.y >= 0.0) {
                        if (S1.getTan() < 1.0 && S2.getTan() > 1.0) {
                            Vector2d_Double T = new Vector2d_Double(VPoint2);
                            VPoint2.setV(VPoint1);
                            VPoint1.setV(T);
                            NewOriginCS = new Vector2d_Double(XcenterScreen, (b + sqrt(d2)) / 2.0);
                        }
                        else {
                            NewOriginCS = new Vector2d_Double(XcenterScreen, (b - sqrt(d2)) / 2.0);
                        }
                    }

                }


            }

        }

        // Turns both vanishing points into vectors from the origin; their lengths X0 and Y0 are
        // where the inverse perspective divisor reaches zero.
        VPoint1.subtractVoid ( NewOriginCS );
        VPoint2.subtractVoid ( NewOriginCS );

        X0 = VPoint1.Norm();
        VPoint1.normalize();


        Y0 = VPoint2.Norm();
        VPoint2.normalize();

        // Rows hold the x parts and y parts of the two unit axes; because the axes are
        // perpendicular in every branch, this undoes the projection GetNewCSVector applies.
        matrixToGlobalCS[0] = new Vector2d_Double(VPoint1.x, VPoint2.x);
        matrixToGlobalCS[1] = new Vector2d_Double(VPoint1.y, VPoint2.y);

        // Corners go into the rectified system first, then through the inverse perspective, and
        // correctionRect checks the outcome.
        setRectToNewCS(_Nodes);
        setRectAfterPerspectiveConversion(_Nodes);

        Exception q = correctionRect();

        return q;
    }

    /**
     * Each edge of the closed loop of transformed corners must stay within EpsNull in x or in y;
     * the first edge that moves more than EpsNull in both yields a new, unthrown Exception,
     * otherwise null.
     */
    private Exception correctionRect() {
        Vector2d_Double M0 = new Vector2d_Double(_Nodes[0].subtract(_Nodes[1])), M1 = new Vector2d_Double(_Nodes[1].subtract(_Nodes[2])), M2 = new Vector2d_Double(_Nodes[2].subtract(_Nodes[3])), M3 = new Vector2d_Double(_Nodes[3].subtract(_Nodes[0]));
        if ( (abs(M0.x) > EpsNull && abs(M0.y) > EpsNull) )
        {
            return new Exception();
        }
        if ( (abs(M1.x) > EpsNull && abs(M1.y) > EpsNull) )
        {
            return new Exception();
        }
        if ( (abs(M2.x) > EpsNull && abs(M2.y) > EpsNull) )
        {
            return new Exception();
        }
        if ( (abs(M3.x) > EpsNull && abs(M3.y) > EpsNull) )
        {
            return new Exception();
        }
        return null;
    }


    /**
     * Needs SetBeginSettings to have built the axes, since SearchLeftUpNode and the step signs
     * read VPoint1 and VPoint2; isParallel skips allocating NewRGB.
     */
    public void setDensityImage(boolean isParallel) {
        double w1, w2;
        SearchLeftUpNode();
        switch (idLeftUp) {
            case 0:
                // The neighbour at nearly the same height as leftUp gives the horizontal side w1,
                // the other neighbour gives w2.
                if (abs(leftUp.y - _Nodes[1].y) < EpsNull) {
                    w1 = leftUp.subtract(_Nodes[1]).Norm(); w2 = leftUp.subtract(_Nodes[3]).Norm();
                } else {
                    w1 = leftUp.subtract(_Nodes[3]).Norm(); w2 = leftUp.subtract(_Nodes[1]).Norm();
                }
                break;
            case 1:
                if (abs(leftUp.y - _Nodes[2].y) < EpsNull) {
                    w1 = leftUp.subtract(_Nodes[2]).Norm(); w2 = leftUp.subtract(_Nodes[0]).Norm();
                } else {
                    w1 = leftUp.subtract(_Nodes[0]).Norm(); w2 = leftUp.subtract(_Nodes[2]).Norm();
                }
                break;
            case 2:
                if (abs(leftUp.y - _Nodes[3].y) < EpsNull) {
                    w1 = leftUp.subtract(_Nodes[3]).Norm(); w2 = leftUp.subtract(_Nodes[1]).Norm();
                } else {
                    w1 = leftUp.subtract(_Nodes[1]).Norm(); w2 = leftUp.subtract(_Nodes[3]).Norm();
                }
                break;
            case 3:
                if (abs(leftUp.y - _Nodes[0].y) < EpsNull) {
                    w1 = leftUp.subtract(_Nodes[0]).Norm(); w2 = leftUp.subtract(_Nodes[2]).Norm();
                } else {
                    w1 = leftUp.subtract(_Nodes[2]).Norm(); w2 = leftUp.subtract(_Nodes[0]).Norm();
                }
                break;
            // idLeftUp only ever holds 0 to 3, so this branch is not reached; zeros here would
            // make format 0/0, which is NaN and fails both tests below.
            default:
                w1 = 0.0;
                w2 = 0.0;
                break;
        }

        double format = w2/w1;
        // Flips the requested ratio onto the same side of 1 as the measured sides; for example,
        // 0.75 against a measured 1.4 becomes about 1.33.
        if( (currentFormat > 1.0 && format < 1.0) || (currentFormat < 1.0 && format > 1.0) )
            currentFormat = 1.0 / currentFormat;

        // Picks sides whose product is S and whose ratio w2/w1 is currentFormat. Example: S =
        // 3,000,000 and ratio 1.5 give w2 ≈ 2121.3 and w1 ≈ 1414.2, a 1414x2121 output.
        double w2_True = sqrt(currentFormat*S);
        double w1_True = S / w2_True;

        if (isParallel) {
            xPixelsSize = (int)w1_True;yPixelsSize = (int)w2_True;
            NewPictureWidth = xPixelsSize;NewPictureHeight = yPixelsSize;
        }
        else {
            // Sized from the unrounded product, which is never below the truncated width times
            // height, so the row-major fill in RUNgetNewImage stays in range.
            NewRGB = new int[(int) (w2_True * w1_True)];
            NewPictureWidth = (int)w1_True;NewPictureHeight = (int)w2_True;
            xPixelsSize = NewPictureWidth;yPixelsSize = NewPictureHeight;
        }

        // Rectified-space distance covered by one output pixel along each side.
        density = new Vector2d_Double(w1/NewPictureWidth, w2/NewPictureHeight);

        // Step signs come from the directions of the unit axes, using the same four cases as
        // SearchLeftUpNode.
        if (VPoint2.y > 0.0) {
            if (VPoint1.x > 0.0)
                stepForGrid = new Vector2d_Double(density.x, -density.y);
            else
                stepForGrid = new Vector2d_Double(-density.x, -density.y);
        }
        else {
            if (VPoint1.x > 0.0)
                stepForGrid = new Vector2d_Double(density.x, density.y);
            else
                stepForGrid = new Vector2d_Double(-density.x, density.y);
        }

    }

    /**
     * True when every corner cosine is below the threshold in magnitude.
     */
    private boolean isSimilarToRectangle() {
        return abs(cos1) < 0.12186934340514748 && abs(cos2) < 0.12186934340514748 && abs(cos3) < 0.12186934340514748 && abs(cos4) < 0.12186934340514748;
    }


    private void setRectToNewCS(Vector2d_Double[] Rect1) {
        GetNewCSVector(Rect1[0]);
        GetNewCSVector(Rect1[1]);
        GetNewCSVector(Rect1[2]);
        GetNewCSVector(Rect1[3]);
    }
    private void setRectAfterPerspectiveConversion(Vector2d_Double[] Rect1) {
        if (XPointSch && YPointSch) {
            returnPerspectiveConversion(Rect1[0]);
            returnPerspectiveConversion(Rect1[1]);
            returnPerspectiveConversion(Rect1[2]);
            returnPerspectiveConversion(Rect1[3]);
        }
        else if (XPointSch) {
            returnPerspectiveConversion_X(Rect1[0]);
            returnPerspectiveConversion_X(Rect1[1]);
            returnPerspectiveConversion_X(Rect1[2]);
            returnPerspectiveConversion_X(Rect1[3]);
        } else {
            returnPerspectiveConversion_Y(Rect1[0]);
            returnPerspectiveConversion_Y(Rect1[1]);
            returnPerspectiveConversion_Y(Rect1[2]);
            returnPerspectiveConversion_Y(Rect1[3]);
        }
    }

    /**
     * Shifts the point to NewOriginCS and replaces it with its projections onto the two unit axes.
     */
    private void GetNewCSVector(Vector2d_Double Node) {
        Node.subtractVoid( NewOriginCS );
        double p1 = VPoint1.scalarMultiplie(Node);
        double p2 = VPoint2.scalarMultiplie(Node);
        Node.setV(p1, p2);
    }

    /**
     * Inverse of the division in PerspectiveConversion_AndReturnToOldCS. Example: X0 = 100, Y0 =
     * 200 and point (50, 0) give C = 0.5 and result (100, 0); the forward step divides by 1 + 1
     * and returns (50, 0).
     */
    private void returnPerspectiveConversion(Vector2d_Double A) {
        double C = 1.0 - (double)A.x/X0 - (double)A.y/Y0;
        A.divideScalar(C);
    }

    /**
     * Single-vanishing-point forms: only the X distance, or below only the Y distance, enters the
     * divisor.
     */
    private void returnPerspectiveConversion_X(Vector2d_Double A) {
        A.divideScalar(1.0 - (double)A.x/X0);
    }

    private void returnPerspectiveConversion_Y(Vector2d_Double A) {
        A.divideScalar(1.0- (double)A.y/Y0);
    }

    /**
     * Maps a rectified point forward: divides by 1 + x/X0 + y/Y0, then matrixToGlobalCS turns it
     * back to screen axes and NewOriginCS is added.
     */
    private void PerspectiveConversion_AndReturnToOldCS(Vector2d_Double A) {

        //Perspective
        double disp = (double)A.x/X0 + 1.0 + (double)A.y/Y0;
        A.divideScalar(disp);
        //Return
        double p1 = matrixToGlobalCS[0].scalarMultiplie(A);
        double p2 = matrixToGlobalCS[1].scalarMultiplie(A);
        A.setV(p1, p2);
        A.add ( NewOriginCS );

    }

    /**
     * Forward map for the X-only case, with only the X term in the divisor.
     */
    private void PerspectiveConversion_AndReturnToOldCS_ForPointSchX(Vector2d_Double A) {

        //Perspective
        double disp = 1.f + (double)A.x/X0;
        A.divideScalar(disp);
        //Return
        double p1 = matrixToGlobalCS[0].scalarMultiplie(A);
        double p2 = matrixToGlobalCS[1].scalarMultiplie(A);
        A.setV(p1, p2);
        A.add ( NewOriginCS );

    }

    /**
     * Forward map for the Y-only case, with only the Y term in the divisor.
     */
    private void PerspectiveConversion_AndReturnToOldCS_ForPointSchY(Vector2d_Double A) {

        //Perspective

        double disp = 1.f + (double)A.y/Y0;
        A.divideScalar(disp);
        //Return
        double p1 = matrixToGlobalCS[0].scalarMultiplie(A);
        double p2 = matrixToGlobalCS[1].scalarMultiplie(A);
        A.setV(p1, p2);
        A.add ( NewOriginCS );

    }

    /**
     * Picks the start corner by the sign of the Y axis's y part and the X axis's x part; in each
     * case the first node meeting the predicate wins, and if none does, leftUp and idLeftUp keep
     * their previous values.
     */
    private void SearchLeftUpNode() {
        if (VPoint2.y > 0.0) {
            if (VPoint1.x < 0.0) {//направление на лево
                if (_Nodes[0].MoreX_MoreY(_Nodes[1], _Nodes[2], _Nodes[3])) {
                    leftUp.setV(_Nodes[0]);idLeftUp = 0;
                } else
                if (_Nodes[1].MoreX_MoreY(_Nodes[0], _Nodes[2], _Nodes[3])) {
                    leftUp.setV(_Nodes[1]);idLeftUp = 1;
                } else
                if (_Nodes[2].MoreX_MoreY(_Nodes[1], _Nodes[0], _Nodes[3])) {
                    leftUp.setV(_Nodes[2]);idLeftUp = 2;
                } else
                if (_Nodes[3].MoreX_MoreY(_Nodes[0], _Nodes[1], _Nodes[2])) {
                    leftUp.setV(_Nodes[3]);idLeftUp = 3;
                }
            }
            else {//направление на право
                if (_Nodes[0].MoreY_LessX(_Nodes[1], _Nodes[2], _Nodes[3])) {
                    leftUp.setV(_Nodes[0]);idLeftUp = 0;
                } else
                if (_Nodes[1].MoreY_LessX(_Nodes[0], _Nodes[2], _Nodes[3])) {
                    leftUp.setV(_Nodes[1]);idLeftUp = 1;
                } else
                if (_Nodes[2].MoreY_LessX(_Nodes[1], _Nodes[0], _Nodes[3])) {
                    leftUp.setV(_Nodes[2]);idLeftUp = 2;
                } else
                if (_Nodes[3].MoreY_LessX(_Nodes[0], _Nodes[1], _Nodes[2])) {
                    leftUp.setV(_Nodes[3]);idLeftUp = 3;
                }
            }
        }
        else {
            if (VPoint1.x < 0.0) {
                if (_Nodes[0].MoreX_LessY(_Nodes[1], _Nodes[2], _Nodes[3])) {
                    leftUp.setV(_Nodes[0]);idLeftUp = 0;
                } else
                if (_Nodes[1].MoreX_LessY(_Nodes[0], _Nodes[2], _Nodes[3])) {
                    leftUp.setV(_Nodes[1]);idLeftUp = 1;
                } else
                if (_Nodes[2].MoreX_LessY(_Nodes[1], _Nodes[0], _Nodes[3])) {
                    leftUp.setV(_Nodes[2]);idLeftUp = 2;
                } else
                if (_Nodes[3].MoreX_LessY(_Nodes[0], _Nodes[1], _Nodes[2])) {
                    leftUp.setV(_Nodes[3]);idLeftUp = 3;
                }
            }
            else {
                if (_Nodes[0].LessX_LessY(_Nodes[1], _Nodes[2], _Nodes[3])) {
                    leftUp.setV(_Nodes[0]);idLeftUp = 0;
                } else
                if (_Nodes[1].LessX_LessY(_Nodes[0], _Nodes[2], _Nodes[3])) {
                    leftUp.setV(_Nodes[1]);idLeftUp = 1;
                } else
                if (_Nodes[2].LessX_LessY(_Nodes[1], _Nodes[0], _Nodes[3])) {
                    leftUp.setV(_Nodes[2]);idLeftUp = 2;
                } else
                if (_Nodes[3].LessX_LessY(_Nodes[0], _Nodes[1], _Nodes[2])) {
                    leftUp.setV(_Nodes[3]);idLeftUp = 3;
                }
            }
        }

    }

    /**
     * Drops the reference to the output pixels; getRGB returns null until setDensityImage(false)
     * allocates again.
     */
    public void ClearRGB() {
        NewRGB = null;
    }

    /**
     * Copies the rectification state into the script's globals; call after SetBeginSettings and
     * setDensityImage, since leftUp and stepForGrid come from the latter.
     */
    public void setSettingsToRenderScript(ScriptC_imageConversion script, RenderScript rs) {

        Double2 NewOriginVec = new Double2(NewOriginCS.x, NewOriginCS.y);
        // Flattened row by row as (VPoint1.x, VPoint2.x, VPoint1.y, VPoint2.y).
        Double4 matrixToGlobalCSVec = new Double4(matrixToGlobalCS[0].x, matrixToGlobalCS[0].y, matrixToGlobalCS[1].x, matrixToGlobalCS[1].y);
        Double2 stepForGridVec = new Double2(stepForGrid.x, stepForGrid.y);
        Double2 leftUpVec = new Double2(leftUp.x, leftUp.y);
        Double2 densityImageVec = new Double2(densityOldImage.x, densityOldImage.y);

        script.set_X0 ( X0 );
        script.set_Y0 ( Y0 );

        script.set_NewOrigin ( NewOriginVec );
        script.set_matrixToGlobSC ( matrixToGlobalCSVec );
        script.set_stepForGrid ( stepForGridVec );
        script.set_LeftUp ( leftUpVec );

        script.set_heigthNewImage( NewPictureHeight );
        script.set_widthNewImage( NewPictureWidth );
        script.set_heigthOldImage( OldPictureHeight );
        script.set_widthOldImage( OldPictureWidth );
        script.set_screenWidth( screenWidth );
        script.set_screenHeigth( screenHeigth );
        script.set_densityOldImage(densityImageVec);

        // The fallback 2 also covers the case with neither flag set, as after the parallelogram
        // branch.
        long perspectiveMode = 2;//XPointSch && YPointSch - 0; YPointSch - 1; XPointSch - 2;
        if (XPointSch && YPointSch) {
            perspectiveMode = 0;
        }
        else if (YPointSch) {
            perspectiveMode = 1;
        } else {
            perspectiveMode = 2;
        }

        script.set_perspectiveMode( perspectiveMode );

    }

    /**
     * Setup for the parallelogram case: the script gets the screen corner points_screen[0] and the
     * edge vectors from it to points_screen[1] and points_screen[3], so no vanishing points or
     * axes are involved.
     */
    public void setSettingsToRenderScript(ScriptC_imageConversionParall script, RenderScript rs, Vector2d[] points_screen) {

        script.set_LeftUp(new Double2(points_screen[0].x, points_screen[0].y));
        Vector2d_Double dir1 = new Vector2d_Double(points_screen[1].subtract(points_screen[0]));
        Vector2d_Double dir2 = new Vector2d_Double(points_screen[3].subtract(points_screen[0]));

        // Keeps currentFormat when the measured ratio (AB + CD)/(AD + BC) is within 0.01 of it,
        // inverts it when the reciprocal matches, otherwise uses the measured ratio; the lengths
        // are those computed before C was adjusted.
        if (Math.abs(((double)lengthL1+lengthL2)/(lengthL3+lengthL4)-currentFormat)<0.01f)
            currentFormat = currentFormat;
        else if (Math.abs(((double)lengthL3+lengthL4)/(lengthL1+lengthL2)-currentFormat)<0.01f)
            currentFormat = 1.f/currentFormat;
        else
            currentFormat = ((double)lengthL1+lengthL2)/(lengthL3+lengthL4);

        double w2_True = sqrt(currentFormat*S);
        double w1_True = S / w2_True;

        // Width takes the w2 side here, unlike setDensityImage. Example: side sums 300 and 200
        // give ratio 1.5, and S = 3,000,000 then yields a 2121x1414 output.
        xPixelsSize = (int)w2_True;yPixelsSize = (int)w1_True;
        NewPictureWidth = xPixelsSize;NewPictureHeight = yPixelsSize;

        script.set_dir1(new Double2(dir1.x, dir1.y));
        script.set_dir2(new Double2(dir2.x, dir2.y));
        script.set_screenHeight((int)screenHeigth);
        script.set_heightOld((int)OldPictureHeight);
        script.set_widthOld((int)OldPictureWidth);

        script.set_heightNew((int)NewPictureHeight);
        script.set_widthNew((int)NewPictureWidth);

        // Same bitmap-per-screen scale as densityOldImage, computed again from the stored sizes.
        script.set_densityScreenBitmap(new Double2((double)OldPictureWidth/screenWidth, (double)OldPictureHeight/screenHeigth));

    }

    /**
     * CPU counterpart of the script: fills NewRGB in row-major order and needs
     * setDensityImage(false) first, since NewRGB is only allocated there.
     */
    public void RUNgetNewImage(Bitmap OLDImage) {

        Vector2d_Double A = new Vector2d_Double();
        int color;

        if (XPointSch && YPointSch) {
            int k = 0;
            for (int y = 0; y < NewPictureHeight; ++y) {
                for (int x = 0; x < NewPictureWidth; ++x) {
                    // Sample position is the centre of output pixel (x, y), stepped from leftUp in
                    // rectified space.
                    A = leftUp.addReturnVector2d_Double(stepForGrid.x * (x + 0.5f), stepForGrid.y * (y + 0.5f));
                    PerspectiveConversion_AndReturnToOldCS(A);

                    // Screen y is flipped against screenHeigth before scaling to bitmap pixels;
                    // getPixel throws IllegalArgumentException if the mapped point lands outside
                    // the bitmap.
                    A.y = screenHeigth - A.y;
                    color = OLDImage.getPixel((int) (A.x * densityOldImage.x), (int) (A.y * densityOldImage.y));
                    NewRGB[k] = color;
                    ++k;
                }
            }
        }
        else {
            // The single-vanishing-point branches differ only in which forward perspective helper
            // they apply.
            if (XPointSch) {
                int k = 0;
                for (int y = 0; y < NewPictureHeight; ++y) {
                    for (int x = 0; x < NewPictureWidth; ++x) {
                        A = leftUp.addReturnVector2d_Double(stepForGrid.x * (x + 0.5f), stepForGrid.y * (y + 0.5f));
                        PerspectiveConversion_AndReturnToOldCS_ForPointSchX(A);

                        A.y = screenHeigth - A.y;
                        color = OLDImage.getPixel((int) (A.x * densityOldImage.x), (int) (A.y * densityOldImage.y));
                        NewRGB[k] = color;
                        ++k;
                    }
                }
            } else {
                int k = 0;
                for (int y = 0; y < NewPictureHeight; ++y) {
                    for (int x = 0; x < NewPictureWidth; ++x) {
                        A = leftUp.addReturnVector2d_Double(stepForGrid.x * (x + 0.5f), stepForGrid.y * (y + 0.5f));
                        PerspectiveConversion_AndReturnToOldCS_ForPointSchY(A);

                        A.y = screenHeigth - A.y;
                        color = OLDImage.getPixel((int) (A.x * densityOldImage.x), (int) (A.y * densityOldImage.y));
                        NewRGB[k] = color;
                        ++k;
                    }
                }
            }
        }

    }

    /**
     * Returns the field itself, so the caller shares the array with this object.
     */
    public int[] getRGB() {
        return NewRGB;
    }

}
