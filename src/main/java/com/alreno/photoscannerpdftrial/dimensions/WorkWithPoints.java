/*
 * Rectifies a photographed quadrangle given as four screen corners. SetBeginSettings finds up to
 * two vanishing points where opposite sides meet and builds a perpendicular frame from them. It
 * then moves the corners into that frame and removes the perspective in place. setDensityImage
 * picks the corner that starts the output grid, sizes the output from the quadrangle's share of
 * the screen and sets the grid step. RUNgetNewImage walks that grid, reapplies the perspective and
 * reads each cell from the bitmap, while the setSettingsToRenderScript overloads pass the same
 * state to GPU scripts. Because all steps share these fields, the first overload and
 * RUNgetNewImage need SetBeginSettings and then setDensityImage to have run.
 */
package com.alreno.photoscannerpdftrial.dimensions;

import android.graphics.Bitmap;
import android.renderscript.Double2;
import android.renderscript.Double4;
import android.renderscript.RenderScript;

import com.alreno.photoscannerpdftrial.ScriptC_imageConversion;
import com.alreno.photoscannerpdftrial.ScriptC_imageConversionParall;

//used for calculations and work with canvas points (in perspective and alignment functions)
public class WorkWithPoints {


    /**
     * Quadrangle corners in order; SetBeginSettings fills them and then rewrites them in place,
     * first into the new frame and then with perspective removed, so later methods see corrected
     * coordinates.
     */
    private final Vector2d_Double _Nodes[]=new Vector2d_Double[4];
    /**
     * Set when both pairs of opposite sides are within EpsParall of parallel; SetBeginSettings
     * then returns before any vanishing point or frame is built.
     */
    public boolean isAreParallelogramm;
    /**
     * XPointSch marks that sides 1 and 2 meet (VPoint1) and YPointSch that sides 3 and 4 meet
     * (VPoint2); both stay false only in the parallelogram case, and together they select the
     * perspective formula in every later step.
     */
    boolean XPointSch,YPointSch;
    /**
     * Cosines between adjacent unit sides: cos1 pairs l1 with l4, cos2 l4 with l2, cos3 l2 with
     * l3, cos4 l3 with l1.
     */
    double cos1,cos2,cos3,cos4;
    double lenL1,lenL2,lenL3,lenL4;
    /**
     * Line constants: each point p on the line through side i satisfies (-li.y, li.x)·p + Ci = 0,
     * with li the unit direction; used to intersect sides and to drop perpendiculars.
     */
    double C1,C2,C3,C4;
    /**
     * Unit side directions l1 = N0−N1, l2 = N2−N3, l3 = N0−N3, l4 = N1−N2, so l1/l2 and l3/l4 are
     * the two opposite-side pairs.
     */
    Vector2d_Double l1=new Vector2d_Double(),l2=new Vector2d_Double(),l3=new Vector2d_Double(),l4=new Vector2d_Double();
    /**
     * Tolerance on the cross product of two opposite unit sides, the sine of the angle between
     * them, below which the pair counts as parallel.
     */
    private final double EpsParall =0.017f;
    private final double EpsNull =1.0;
    /**
     * Distances from NewOriginCS to VPoint1 and VPoint2, used as the denominators of both
     * perspective maps.
     */
    private double X0,Y0;
    Vector2d_Double leftUp= new Vector2d_Double();
    private Vector2d_Double NewOriginCS;
    int idLeftUp;
    /**
     * Two rows whose columns are the unit axes, so it maps new-frame coordinates (a,b) to the
     * screen offset a·VPoint1 + b·VPoint2.
     */
    private Vector2d_Double[] matrixToGlobalCS;
    /**
     * Vanishing points in screen coordinates while SetBeginSettings works; afterwards they hold
     * the unit axes of the new frame.
     */
    private Vector2d_Double VPoint1,VPoint2;
    /**
     * Target pixel count of the output image, derived from the quadrangle's area.
     */
    private double S;
    /**
     * x of the vertical line on which the origin is placed when two vanishing points exist.
     */
    private double XcenterScreen;
    private int scrWidth,scrHeight;
    public int NewPictureHeight,NewPictureWidth;
    private int OldPictureHeight,OldPictureWidth;
    /**
     * Output pixels in row-major order; allocated only by setDensityImage(false) and released by
     * ClearRGB.
     */
    int[] NewRGB;
    private Vector2d_Double stepForGrid;//step between neighbouring cells of the new image grid
    Vector2d_Double densityOldImage; //old image size to screen size ratio
    /**
     * Size of one output pixel in corrected-frame units.
     */
    private Vector2d_Double density;
    private double aspectDimensionsImage;
    /**
     * Requested aspect ratio; the methods below may invert or replace it to match the measured
     * quadrangle.
     */
    private double currentFormat;
    public int xPixelsSize,yPixelsSize;

    //setting some additional settings, needed for processing in renderscript (computations by gpu) using different algorithm of acceleration, derived from cpu
    public void setSettingsToRenderScript(ScriptC_imageConversion script, RenderScript rs){
        // Reads NewOriginCS and matrixToGlobalCS from SetBeginSettings and stepForGrid and leftUp
        // from setDensityImage, so both must have run first; the Double4 packs the two matrix rows
        // in order.
        Double2 newOriginCS = new Double2(NewOriginCS.x, NewOriginCS.y);
        Double4 matrixToGlobalCS_ = new Double4(
                matrixToGlobalCS[0].x, matrixToGlobalCS[0].y,
                matrixToGlobalCS[1].x,matrixToGlobalCS[1].y
        );
        Double2 stepForGrid = new Double2(this.stepForGrid.x, this.stepForGrid.y);
        Double2 leftUp_ = new Double2(this.leftUp.x, this.leftUp.y);

        Double2 densityOldImage = new Double2(this.densityOldImage.x, this.densityOldImage.y);

        // The setters are passed the same state the CPU path uses.
        script.set_X0(this.X0);
        script.set_Y0(this.Y0);
        script.set_NewOrigin(newOriginCS);
        script.set_matrixToGlobSC(matrixToGlobalCS_);
        script.set_stepForGrid(stepForGrid);
        script.set_LeftUp(leftUp_);
        script.set_heigthNewImage(NewPictureHeight);
        script.set_widthNewImage(NewPictureWidth);
        script.set_heigthOldImage(OldPictureHeight);
        script.set_widthOldImage(OldPictureWidth);
        script.set_screenWidth(scrWidth);
        script.set_screenHeigth(scrHeight);
        script.set_densityOldImage(densityOldImage);

        // Mode 0 means both vanishing points, 1 only the Y one, and 2 is sent whenever YPointSch
        // is false.
        int algorithm_type;
        if (XPointSch && YPointSch) {
            algorithm_type = 0;//Perspective
        } else if (YPointSch) {
            algorithm_type = 1;
        } else {
            algorithm_type = 2;
        }
        script.set_perspectiveMode(algorithm_type);
    }

    //setting some additional settings, needed for processing in renderscript (computations by gpu) using different algorithm of acceleration, derived from cpu
    public void setSettingsToRenderScript(ScriptC_imageConversionParall script, RenderScript rs, Vector2d[] mapping_){

        // Passes corner mapping_[0] and the edge vectors from it to corners 1 and 3; mapping_[2]
        // is not read.
        script.set_LeftUp(new Double2(mapping_[0].x,mapping_[0].y));

        Vector2d_Double
                u = new Vector2d_Double(mapping_[1].subtract(mapping_[0])),// ~ mapping_[1]-mapping_[0]
                v = new Vector2d_Double(mapping_[3].subtract(mapping_[0]));// ~ mapping_[3]-mapping_[0]

        //compute target (optimal/ideal) format of image and compare with given (current) format
        if(Math.abs((lenL1+lenL2)/(lenL3+lenL4)-currentFormat)>0.01f){
            // Reached when (lenL1+lenL2)/(lenL3+lenL4), from the last setParametersMarkersAngles
            // call, is more than 0.01 from currentFormat; a match with its inverse flips the
            // format, anything else replaces it. E.g. sides 200,200,100,100 give 2, so a format of
            // 0.5 flips to 2 and 1.5 becomes 2.
            if(Math.abs((lenL3+lenL4)/(lenL1+lenL2)-currentFormat)<0.01f){
                currentFormat=1/currentFormat;
            }else{
                currentFormat=(lenL1+lenL2)/(lenL3+lenL4);
            }
        }
        //set dimensions of resultive bitmap/image
        double lW=Math.sqrt(S*currentFormat);
        // Width is sqrt(S·f) and height S/width, so width·height ≈ S and width/height = f; S=5000,
        // f=2 gives 100 by 50.
        xPixelsSize=(int)lW;
        yPixelsSize=(int)(S/lW);
        NewPictureWidth=xPixelsSize;
        NewPictureHeight=yPixelsSize;

        script.set_dir1(new Double2(u.x,u.y));

        script.set_dir2(new Double2(v.x,v.y));

        script.set_screenHeight(scrHeight);
        script.set_heightOld(OldPictureHeight);
        script.set_widthOld(OldPictureWidth);

        script.set_heightNew(NewPictureHeight);
        script.set_widthNew(NewPictureWidth);

        // Screen-to-bitmap scale per axis, e.g. a 1000-pixel-wide bitmap on a 500-wide screen
        // gives 2.
        Double2 densityOldImage = new Double2( (double)OldPictureWidth/scrWidth, (double)OldPictureHeight/scrHeight );
        script.set_densityScreenBitmap(densityOldImage);
    }

    //input point is in Screen Coordinates, but output (target) point - in new Global CS.
    private void GetNewCSVector(Vector2d_Double point){
        // Shifts the point so NewOriginCS becomes zero, then projects it onto the unit axes; since
        // the axes are perpendicular, this is the inverse of the matrixToGlobalCS step.
        point.subtractVoid(NewOriginCS);
        point. setV( VPoint1.scalarMultiplie(point),VPoint2.scalarMultiplie(point));
    }

    //input point is in new Global CS, but output - in Screen Coordinates CS.
    private void PerspectiveConversion_AndReturnToOldCS(Vector2d_Double v){
        // Divides by 1 + x/X0 + y/Y0, the exact inverse of returnPerspectiveConversion, then turns
        // the point back with matrixToGlobalCS and shifts by the origin to get screen coordinates.
        v.divideScalar(1+v.x/X0+v.y/Y0);//perspective
        v.setV(matrixToGlobalCS[0].scalarMultiplie(v),matrixToGlobalCS[1].scalarMultiplie(v));
        v.add(NewOriginCS);
    }
    private void PerspectiveConversion_AndReturnToOldCS_ForPointSchX(Vector2d_Double v){
        // Same as above without the y term, for frames with only VPoint1; Y0 is not read.
        v.divideScalar(1+v.x/X0);//perspective
        v.setV(matrixToGlobalCS[0].scalarMultiplie(v),matrixToGlobalCS[1].scalarMultiplie(v));
        v.add(NewOriginCS);
    }private void PerspectiveConversion_AndReturnToOldCS_ForPointSchY(Vector2d_Double v){
        // Same as above without the x term, for frames with only VPoint2; X0 is not read.
        v.divideScalar(1+v.y/Y0);//perspective
        v.setV(matrixToGlobalCS[0].scalarMultiplie(v),matrixToGlobalCS[1].scalarMultiplie(v));
        v.add(NewOriginCS);
    }

    //just getting left-upper node of rotated rectangle

    private void SearchLeftUpNode(){
        // The signs of the unit axes VPoint2.y and VPoint1.x choose one of four comparisons; each
        // node is tested against the other three in index order, and the first that passes goes to
        // leftUp with its index in idLeftUp. If none passes, both keep their previous values.
        if(VPoint2.y>0){
            if(VPoint1.x<0){
                int i=0;
                if(_Nodes[i].MoreX_MoreY(_Nodes[1],_Nodes[2],_Nodes[3])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}++i;
                if(_Nodes[i].MoreX_MoreY(_Nodes[0],_Nodes[2],_Nodes[3])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}++i;
                if(_Nodes[i].MoreX_MoreY(_Nodes[1],_Nodes[0],_Nodes[3])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}++i;
                if(_Nodes[i].MoreX_MoreY(_Nodes[0],_Nodes[1],_Nodes[2])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}
            }else{
                int i=0;
                if(_Nodes[i].MoreY_LessX(_Nodes[1],_Nodes[2],_Nodes[3])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}++i;
                if(_Nodes[i].MoreY_LessX(_Nodes[0],_Nodes[2],_Nodes[3])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}++i;
                if(_Nodes[i].MoreY_LessX(_Nodes[1],_Nodes[0],_Nodes[3])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}++i;
                if(_Nodes[i].MoreY_LessX(_Nodes[0],_Nodes[1],_Nodes[2])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}
            }
        }else{
            if(VPoint1.x<0){
                int i=0;
                if(_Nodes[i].MoreX_LessY(_Nodes[1],_Nodes[2],_Nodes[3])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}++i;
                if(_Nodes[i].MoreX_LessY(_Nodes[0],_Nodes[2],_Nodes[3])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}++i;
                if(_Nodes[i].MoreX_LessY(_Nodes[1],_Nodes[0],_Nodes[3])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}++i;
                if(_Nodes[i].MoreX_LessY(_Nodes[0],_Nodes[1],_Nodes[2])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}
            }else{
                int i=0;
                if(_Nodes[i].LessX_LessY(_Nodes[1],_Nodes[2],_Nodes[3])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}++i;
                if(_Nodes[i].LessX_LessY(_Nodes[0],_Nodes[2],_Nodes[3])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}++i;
                if(_Nodes[i].LessX_LessY(_Nodes[1],_Nodes[0],_Nodes[3])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}++i;
                if(_Nodes[i].LessX_LessY(_Nodes[0],_Nodes[1],_Nodes[2])){
                    leftUp.setV(_Nodes[i]);idLeftUp=i;return;}
            }
        }
    }


    //convert points vector( _Nodes[] ) for to new Global Coordinate System, but still in global CS
    private void setRectToNewCS(Vector2d_Double[] _nodes){
        // Callers pass _Nodes itself, so the corners are overwritten in place.
        GetNewCSVector(_nodes[0]);
        GetNewCSVector(_nodes[1]);
        GetNewCSVector(_nodes[2]);
        GetNewCSVector(_nodes[3]);
    }
    //checks that every side of the quadrangle is nearly axis-aligned after perspective transform
    private Exception correctionRect(){
        // Runs on corners with perspective removed; a side fails when it changes by more than 1 in
        // both x and y, and the first failing side makes the method return, not throw, a new
        // Exception, while null means all four passed. E.g. a side from (0,0) to (100,0.5) passes,
        // one to (100,3) fails.
        Vector2d_Double v1=new Vector2d_Double( _Nodes[0].subtract(_Nodes[1]) );
        Vector2d_Double v2=new Vector2d_Double( _Nodes[1].subtract(_Nodes[2]) );
        Vector2d_Double v3=new Vector2d_Double( _Nodes[2].subtract(_Nodes[3]) );
        Vector2d_Double v4=new Vector2d_Double( _Nodes[3].subtract(_Nodes[0]) );
        if( Math.abs(v1.x)>1 && Math.abs(v1.y)>1 ){
            return new Exception();
        }
        if( Math.abs(v2.x)>1 && Math.abs(v2.y)>1 ){
            return new Exception();
        }
        if( Math.abs(v3.x)>1 && Math.abs(v3.y)>1 ){
            return new Exception();
        }
        if( Math.abs(v4.x)>1 && Math.abs(v4.y)>1 ){
            return new Exception();
        }
        return null;
    }

    /**
     * True only when all four adjacent-side cosines are below the same threshold in absolute
     * value, so every corner is near a right angle.
     */
    private boolean isSimilarToRectangle(){
        boolean similar=false;

        if(Math.abs(cos1)<0.12186934340514748
                &&
                Math.abs(cos2)<0.12186934340514748
                &&
                Math.abs(cos3)<0.12186934340514748
                &&
                Math.abs(cos4)<0.12186934340514748
                )similar=true;
        return similar;
    }

    //Trivial Reverse perspective function
    private void returnPerspectiveConversion(Vector2d_Double v){
        // With X0=Y0=100, (50,0) is divided by 0.5 to give (100,0), and the forward map's factor
        // 1+100/100=2 brings it back to (50,0); points where x/X0+y/Y0 reaches 1 have no finite
        // image.
        v.divideScalar(1-v.x/X0-v.y/Y0);
    }

    //Trivial Reverse perspective function by x only
    private void returnPerspectiveConversion_X(Vector2d_Double v){
        v.divideScalar(1-v.x/X0);
    }

    //Trivial Reverse perspective function by y only
    private void returnPerspectiveConversion_Y(Vector2d_Double v){
        v.divideScalar(1-v.y/Y0);
    }

    //computes side directions, lengths, angle cosines and line constants of the quadrangle
    private void setParametersMarkersAngles(){
        // normalizeAndRetLength turns each side into a unit vector and gives back its length for
        // the matching lenL field.
        l1.setV(_Nodes[0].subtract(_Nodes[1]));l2.setV(_Nodes[2].subtract(_Nodes[3]));l3.setV(_Nodes[0].subtract(_Nodes[3]));l4.setV(_Nodes[1].subtract(_Nodes[2]));

        lenL1=l1.normalizeAndRetLength();
        lenL2=l2.normalizeAndRetLength();
        lenL3=l3.normalizeAndRetLength();
        lenL4=l4.normalizeAndRetLength();

        cos1=l1.scalarMultiplie(l4);
        cos2=l4.scalarMultiplie(l2);
        cos3=l2.scalarMultiplie(l3);
        cos4=l3.scalarMultiplie(l1);

        // Ci = −Nk·(−li.y, li.x) with Nk a corner on side i, so the normal form vanishes on that
        // side's line.
        C1= -_Nodes[0].scalarMultiplie(-l1.y,l1.x);
        C2= -_Nodes[2].scalarMultiplie(-l2.y,l2.x);
        C3= -_Nodes[0].scalarMultiplie(-l3.y,l3.x);
        C4= -_Nodes[2].scalarMultiplie(-l4.y,l4.x);
    }

    private void setRectAfterPerspectiveConversion(Vector2d_Double[] _nodes){
        // Uses the same flag choice as sampling, so each corner gets the exact inverse of the map
        // later applied to grid points.
        if(XPointSch&&YPointSch){
            returnPerspectiveConversion(_nodes[0]);
            returnPerspectiveConversion(_nodes[1]);
            returnPerspectiveConversion(_nodes[2]);
            returnPerspectiveConversion(_nodes[3]);
        }else if(XPointSch){
            returnPerspectiveConversion_X(_nodes[0]);
            returnPerspectiveConversion_X(_nodes[1]);
            returnPerspectiveConversion_X(_nodes[2]);
            returnPerspectiveConversion_X(_nodes[3]);
        }else{
            returnPerspectiveConversion_Y(_nodes[0]);
            returnPerspectiveConversion_Y(_nodes[1]);
            returnPerspectiveConversion_Y(_nodes[2]);
            returnPerspectiveConversion_Y(_nodes[3]);
        }
    }

    /**
     * After this, RUNgetNewImage needs another setDensityImage(false) before it can write.
     */
    public void ClearRGB (){
        NewRGB =null;
    }

    //getting image without perspective by "trivial" inverse algorithm
    public void RUNgetNewImage(Bitmap bitmap){

        // Needs setDensityImage(false) so NewRGB exists and leftUp and stepForGrid are set; row i,
        // column j samples its cell centre leftUp + step·(j+0.5, i+0.5).
        Vector2d_Double point=new Vector2d_Double();
        double y;
        int i=0,j;

        if(XPointSch&&YPointSch){
            for(i=0; i<NewPictureHeight; ++i) {
                for (j=0; j < NewPictureWidth; ++j) {
                    point=leftUp.addReturnVector2d_Double(stepForGrid.x * (j+0.5f), stepForGrid.y * (i+0.5f));
                    PerspectiveConversion_AndReturnToOldCS(point);
                    // Screen y is flipped against scrHeight before scaling to bitmap rows;
                    // Bitmap.getPixel throws IllegalArgumentException if the scaled point falls
                    // outside the bitmap.
                    y=scrHeight-point.y;
                    NewRGB[j + i * NewPictureWidth]=bitmap.getPixel((int)(point.x*densityOldImage.x),(int)(y*densityOldImage.y));
                }

            }
        }else if(XPointSch){

            for(i=0; i<NewPictureHeight; ++i) {
                for (j=0; j < NewPictureWidth; ++j) {
                    point=leftUp.addReturnVector2d_Double(stepForGrid.x * (j+0.5f), stepForGrid.y * (i+0.5f));
                    PerspectiveConversion_AndReturnToOldCS_ForPointSchX(point);
                    y=scrHeight-point.y;
                    NewRGB[j + i * NewPictureWidth]=bitmap.getPixel((int)(point.x*densityOldImage.x),(int)(y*densityOldImage.y));
                }

            }
        }else{
            for(i=0; i<NewPictureHeight; ++i) {
                for (j=0; j < NewPictureWidth; ++j) {
                    point=leftUp.addReturnVector2d_Double(stepForGrid.x * (j+0.5f), stepForGrid.y * (i+0.5f));
                    PerspectiveConversion_AndReturnToOldCS_ForPointSchY(point);
                    y=scrHeight-point.y;
                    NewRGB[j + i * NewPictureWidth]=bitmap.getPixel((int)(point.x*densityOldImage.x),(int)(y*densityOldImage.y));
                }

            }
        }
    }


//finds vanishing points and the new coordinate system for the given quadrangle
    public Exception SetBeginSettings(Vector2d v1, Vector2d v2, Vector2d v3, Vector2d v4, double XcenterScreen_, int oldW, int oldH, int scrWidth_, int scrHeight_, double currentFormat_){
        // Both flags are cleared because the branches below set only the ones that apply.
        XPointSch=false;
        YPointSch=false;
        currentFormat=currentFormat_;

        OldPictureWidth=oldW;OldPictureHeight=oldH;
        scrWidth=scrWidth_; scrHeight=scrHeight_;
        densityOldImage = new Vector2d_Double( (double)oldW/scrWidth, (double)oldH/scrHeight );
        matrixToGlobalCS=new Vector2d_Double[2];
        XcenterScreen=XcenterScreen_;

        _Nodes[0]=new Vector2d_Double(v1);
        _Nodes[1]=new Vector2d_Double(v2);
        _Nodes[2]=new Vector2d_Double(v3);
        _Nodes[3]=new Vector2d_Double(v4);

        setParametersMarkersAngles();//angles and other data

        // Same array as _Nodes, so work through either name changes both.
        Vector2d_Double[] _nodes=_Nodes;

        // Area of the quadrangle from its diagonals (Bretschneider form): S = sqrt(4·p²·q² −
        // (b²+d²−a²−c²)²)/4, with p, q the diagonals v1–v3 and v2–v4 and a..d the side lengths.
        // For a 100x50 rectangle p²=q²=12500 and the squared term is 15000², so
        // S = sqrt(4·12500² − 15000²)/4 = 5000.
        S=Math.sqrt(4*(v1.subtract(v3)).lengthSqr()*(v2.subtract(v4)).lengthSqr()
                -Math.pow(lenL3*lenL3+lenL4*lenL4-lenL1*lenL1-lenL2*lenL2,2))/4;
        // S becomes the quadrangle's share of the screen; below 1 that share of the bitmap's
        // pixels is the target, otherwise the whole bitmap. E.g. 5000 units on a 500x400 screen is
        // 0.025, so a 2000x1600 bitmap gives S=80000.
        S/=scrWidth_*scrHeight_;
        if(S<1)S=(int)(OldPictureWidth*OldPictureHeight*S); else S= OldPictureWidth*OldPictureHeight;

        double scalarMulVPoint1NewCS,scalarMulVPoint2NewCS;
        // Cross products of the unit opposite sides, the sine of their angle: near zero means that
        // pair is parallel and has no finite vanishing point.
        scalarMulVPoint1NewCS=l1.y*l2.x-l2.y*l1.x;scalarMulVPoint2NewCS=l3.y*l4.x-l4.y*l3.x;

        //averaging to justify
        Vector2d_Double avCenter= _nodes[0].addReturnVector2d_Double( _nodes[1]).addReturnVector2d_Double( _nodes[2]).addReturnVector2d_Double( _nodes[3]);
        avCenter.divideScalar(4);

        isAreParallelogramm=false;
        if(Math.abs(scalarMulVPoint1NewCS)<EpsParall&&Math.abs(scalarMulVPoint2NewCS)<EpsParall) {
            isAreParallelogramm=true;
            // Forces an exact parallelogram by moving corner 2 to N1 + (N3 − N0); if it lands
            // below y=0 it is clamped to 0 and corner 3's y rises by the same amount. The lenL
            // values still describe the corners as given.
            _Nodes[2].setV(_Nodes[1].addReturnVector2d_Double(_Nodes[3].subtract(_Nodes[0])));
            if(_Nodes[2].y<0) {
                _Nodes[3].y -= _Nodes[2].y;
                _Nodes[2].y = 0;
            }
            // Returns with both flags false; VPoint1, VPoint2 and NewOriginCS are not set by this
            // call.
            return null;
        }



        // Only sides 1 and 2 parallel, so only sides 3 and 4 meet and only VPoint2 exists.
        if(Math.abs(scalarMulVPoint1NewCS)<EpsParall){
            YPointSch=true;
            if(lenL1>=lenL2){
                // N3 = N2 + lenL2·l1 makes side 2 exactly antiparallel to side 1 while keeping its
                // length and corner 2; the parameters are then recomputed from the corrected
                // corner.
                _Nodes[3].setV(_Nodes[2].addReturnVector2d_Double(l1.multiplyScalarRet(lenL2)));
                setParametersMarkersAngles();
                // Intersection of the lines through sides 3 and 4 by Cramer's rule on their normal
                // forms.
                VPoint2 =new Vector2d_Double((C4*l3.x-C3*l4.x)/(l3.x*l4.y-l3.y*l4.x),(C3*l4.y-C4*l3.y)/(l3.y*l4.x-l4.y*l3.x));
                double projection=VPoint2.scalarMultiplie(l1);
                // Foot of the perpendicular from VPoint2 onto side 1's line, projection·l1 −
                // C1·(−l1.y, l1.x), with NormSqr 1 for the unit l1; VPoint1 lies one unit further
                // along that line, so the axes are perpendicular and X0 becomes 1.
                NewOriginCS=new Vector2d_Double(l1.scalarMultiplie( projection,C1)/l1.NormSqr(), l1.scalarMultiplie( -C1,projection)/l1.NormSqr() );
                VPoint1 =new Vector2d_Double( NewOriginCS.addReturnVector2d_Double( l1));
            }
            else{
                // Side 1 is the shorter here, so N1 = N0 + lenL1·l2 makes it antiparallel to side
                // 2, and the origin is dropped onto side 2's line.
                _Nodes[1].setV(_Nodes[0].addReturnVector2d_Double(l2.multiplyScalarRet(lenL1)));
                setParametersMarkersAngles();
                VPoint2 = new Vector2d_Double((C4*l3.x-C3*l4.x)/(l3.x*l4.y-l3.y*l4.x),(C3*l4.y-C4*l3.y)/(l3.y*l4.x-l4.y*l3.x));
                double projection=VPoint2.scalarMultiplie(l2);
                NewOriginCS=new Vector2d_Double(l2.scalarMultiplie( projection,C2)/l2.NormSqr(), l2.scalarMultiplie( -C2,projection)/l2.NormSqr() );
                VPoint1 =new Vector2d_Double( NewOriginCS.addReturnVector2d_Double( l2));
            }
        }else if(Math.abs(scalarMulVPoint2NewCS)<EpsParall){
            // Only sides 3 and 4 parallel: VPoint1, where sides 1 and 2 meet, is the only
            // vanishing point, and the same construction runs with the pairs swapped.
            XPointSch=true;
            if(lenL3>=lenL4){
                _Nodes[1].setV(_Nodes[2].addReturnVector2d_Double(l3.multiplyScalarRet(lenL4)));
                setParametersMarkersAngles();
                VPoint1 =new Vector2d_Double((C2*l1.x-C1*l2.x)/(l1.x*l2.y-l1.y*l2.x),
                        (C1*l2.y-C2*l1.y)/(l1.y*l2.x-l2.y*l1.x));
                double projection=VPoint1.scalarMultiplie(l3);
                NewOriginCS=new Vector2d_Double(l3.scalarMultiplie( projection,C3)/l3.NormSqr(), l3.scalarMultiplie( -C3,projection)/l3.NormSqr() );
                VPoint2 =new Vector2d_Double( NewOriginCS.addReturnVector2d_Double( l3));
            }
            else{
                _Nodes[0].setV(_Nodes[3].addReturnVector2d_Double(l4.multiplyScalarRet(lenL3)));
                setParametersMarkersAngles();
                VPoint1 =new Vector2d_Double((C2*l1.x-C1*l2.x)/(l1.x*l2.y-l1.y*l2.x),
                        (C1*l2.y-C2*l1.y)/(l1.y*l2.x-l2.y*l1.x));
                double projection=VPoint1.scalarMultiplie(l4);
                NewOriginCS=new Vector2d_Double(l4.scalarMultiplie( projection,C4)/l4.NormSqr(), l4.scalarMultiplie( -C4,projection)/l4.NormSqr() );
                VPoint2 =new Vector2d_Double( NewOriginCS.addReturnVector2d_Double( l4));
            }
        }else{

            XPointSch=true; YPointSch=true;

            VPoint1 =new Vector2d_Double((C2*l1.x-C1*l2.x)/(l1.x*l2.y-l1.y*l2.x),
                    (C1*l2.y-C2*l1.y)/(l1.y*l2.x-l2.y*l1.x));
            VPoint2 =new Vector2d_Double((C4*l3.x-C3*l4.x)/(l3.x*l4.y-l3.y*l4.x),
                    (C3*l4.y-C4*l3.y)/(l3.y*l4.x-l4.y*l3.x));
            double delta;
            // The origin O is sought on x = XcenterScreen with (VPoint1 − O)·(VPoint2 − O) = 0;
            // expanding gives y² − (V1.y+V2.y)y + (V1.x−xc)(V2.x−xc) + V1.y·V2.y = 0, and delta is
            // its discriminant.
            delta = (VPoint1.x-XcenterScreen)*(VPoint2.x-XcenterScreen)+VPoint1.y*VPoint2.y;
            delta*=4;
            delta=(VPoint1.y+VPoint2.y)*(VPoint1.y+VPoint2.y)-delta;


            if(delta<0){
                // No real root: takes the midpoint of the two points plus half their difference
                // turned by a right angle, a point on the circle with them as diameter, so the
                // axes stay perpendicular but the origin leaves the centre line.
                NewOriginCS=new Vector2d_Double((VPoint1.x+VPoint2.x+VPoint1.y-VPoint2.y)/2,(-VPoint1.x+VPoint2.x+VPoint1.y+VPoint2.y)/2);}
            else{
                delta=Math.sqrt(delta);
                // Both non-negative: reordered so VPoint1 has the smaller y, and the smaller root
                // is taken.
                if(VPoint1.y>=0&&VPoint2.y>=0){
                    if(VPoint1.y>VPoint2.y){
                        Vector2d_Double t=new Vector2d_Double(VPoint2);
                        VPoint2.setV(VPoint1);
                        VPoint1.setV(t);
                    }
                    NewOriginCS=new Vector2d_Double(XcenterScreen,(VPoint1.y+VPoint2.y-delta)/2);
                }else if(VPoint1.y<=0&&VPoint2.y<=0) {
                    if(VPoint1.y<VPoint2.y){
                        Vector2d_Double t=new Vector2d_Double(VPoint2);
                        VPoint2.setV(VPoint1);
                        VPoint1.setV(t);
                    }
                    NewOriginCS=new Vector2d_Double(XcenterScreen,(VPoint1.y+VPoint2.y+delta)/2);
                }else{

                    Vector2d_Double vR1,vR2;
                    // Mixed signs: getTan of each point seen from the corner average decides, and
                    // after any swap the larger root always goes with VPoint1.y ≥ 0 and the
                    // smaller with VPoint1.y ≤ 0.
                    vR1=VPoint1.subtract(avCenter);
                    vR2=VPoint2.subtract(avCenter);

                    if(VPoint1.y>=0&&VPoint2.y<=0){
                        if(vR2.getTan()<1&&vR1.getTan()>1)
                            NewOriginCS=new Vector2d_Double(XcenterScreen,(VPoint1.y+VPoint2.y+delta)/2);
                        else {

                            Vector2d_Double t = new Vector2d_Double(VPoint2);
                            VPoint2.setV(VPoint1);
                            VPoint1.setV(t);
                            NewOriginCS = new Vector2d_Double(XcenterScreen, (VPoint1.y + VPoint2.y - delta) / 2);
                        }
                    }
                    else if(VPoint1.y<=0&&VPoint2.y>=0) {
                        if(vR1.getTan()<1&&vR2.getTan()>1) {

                            Vector2d_Double t = new Vector2d_Double(VPoint2);
                            VPoint2.setV(VPoint1);
                            VPoint1.setV(t);
                            NewOriginCS = new Vector2d_Double(XcenterScreen, (VPoint1.y + VPoint2.y + delta) / 2);
                        }
                        else
                            NewOriginCS=new Vector2d_Double(XcenterScreen,(VPoint1.y+VPoint2.y-delta)/2);
                    }
                }
            }
        }


        // From here both points are offsets from the origin, whose lengths become X0 and Y0 and
        // whose directions become the unit axes.
        VPoint1.subtractVoid(NewOriginCS);VPoint2.subtractVoid(NewOriginCS);


        X0 = VPoint1.Norm();
        VPoint1.normalize();
        Y0 = VPoint2.Norm();
        VPoint2.normalize();

        matrixToGlobalCS[0]=new Vector2d_Double(VPoint1.x,VPoint2.x);
        matrixToGlobalCS[1]=new Vector2d_Double(VPoint1.y,VPoint2.y);

        // Corners move into the new frame and then lose their perspective; the result of
        // correctionRect is what this method returns.
        setRectToNewCS(_nodes);

        setRectAfterPerspectiveConversion(_nodes);
        return correctionRect();

    }
    public int[] getRGB(){
        return NewRGB;
    }




    public void setDensityImage(boolean get_image_without_magic_algorithm){
        double l1,l2,lW,lH;
        // Needs the frame from SetBeginSettings, since SearchLeftUpNode and the step signs read
        // VPoint1 and VPoint2 as unit axes.
        SearchLeftUpNode();

        //getting sizes for image with perpetctive correction
        switch (idLeftUp) {
            case 0:
                // For corner k the neighbours are k±1 mod 4; the one within 1 in y gives l1, the
                // horizontal side, the other gives l2.
                if (Math.abs(leftUp.y - _Nodes[1].y)<1) {
                    l1 = leftUp.subtract(_Nodes[1]).Norm();
                    l2 = leftUp.subtract(_Nodes[3]).Norm();
                } else {
                    l1 = leftUp.subtract(_Nodes[3]).Norm();
                    l2 = leftUp.subtract(_Nodes[1]).Norm();
                }
                break;
            case 1:
                if (Math.abs(leftUp.y - _Nodes[2].y)<1) {
                    l1 = leftUp.subtract(_Nodes[2]).Norm();
                    l2 = leftUp.subtract(_Nodes[0]).Norm();
                } else {
                    l1 = leftUp.subtract(_Nodes[0]).Norm();
                    l2 = leftUp.subtract(_Nodes[2]).Norm();
                }
                break;
            case 2:
                if (Math.abs(leftUp.y - _Nodes[3].y)<1) {
                    l1 = leftUp.subtract(_Nodes[3]).Norm();
                    l2 = leftUp.subtract(_Nodes[1]).Norm();
                } else {
                    l1 = leftUp.subtract(_Nodes[1]).Norm();
                    l2 = leftUp.subtract(_Nodes[3]).Norm();
                }
                break;
            case 3:
                if (Math.abs(leftUp.y - _Nodes[0].y)<1) {
                    l1 = leftUp.subtract(_Nodes[0]).Norm();
                    l2 = leftUp.subtract(_Nodes[2]).Norm();
                } else {
                    l1 = leftUp.subtract(_Nodes[2]).Norm();
                    l2 = leftUp.subtract(_Nodes[0]).Norm();
                }
                break;
            default:
                l1 = 0;
                l2 = 0;
                break;
        }

        // Vertical over horizontal side length of the corrected quadrangle.
        double aspectDimensions =l2/l1;

        //compute target (optimal/ideal) format of image and compare with given (current) format
        if(( currentFormat >1&& aspectDimensions <1)||( currentFormat <1&& aspectDimensions >1)){
            // Inverted when it and aspectDimensions lie on opposite sides of 1, e.g. format 2 with
            // aspect 0.5 becomes 0.5; a value of exactly 1 on either side leaves it unchanged.
            currentFormat =1/ currentFormat;
        }

        //set dimensions of resultive bitmap/image
        lW=Math.sqrt(S* currentFormat);
        // lW·lH = S, and below lH becomes the width and lW the height, so the format acts as
        // height over width here; S=5000, format 2 gives a 50-wide, 100-high image.
        lH=S/lW;
        if(get_image_without_magic_algorithm){
            xPixelsSize=(int)lH;
            yPixelsSize=(int)lW;
            NewPictureWidth=xPixelsSize;
            NewPictureHeight=yPixelsSize;
        }else{
            // (int)(lW·lH) is never below (int)lW·(int)lH for these non-negative sizes, so the
            // array covers every index RUNgetNewImage writes.
            NewRGB =new int[(int)(lW*lH)];
            NewPictureWidth=(int)lH;NewPictureHeight=(int)lW;
            xPixelsSize=NewPictureWidth;
            yPixelsSize=NewPictureHeight;
        }

        // Measured horizontal and vertical sides divided across the output width and height.
        density=new Vector2d_Double(l1/NewPictureWidth,l2/NewPictureHeight);

        // The step signs follow the same VPoint2.y and VPoint1.x tests that chose leftUp in
        // SearchLeftUpNode.
        if(VPoint2.y>0){
            if(VPoint1.x>0)
                stepForGrid=new Vector2d_Double(density.x,-density.y);
            else
                stepForGrid=new Vector2d_Double(-density.x,-density.y);
        }else {
            if(VPoint1.x>0)
                stepForGrid=new Vector2d_Double(density.x,density.y);
            else
                stepForGrid=new Vector2d_Double(-density.x,density.y);
        }

    }

}
