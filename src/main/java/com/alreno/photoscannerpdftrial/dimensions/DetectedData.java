package com.alreno.photoscannerpdftrial.dimensions;

import android.view.View;

import georegression.struct.line.LineParametric2D_F32;

import java.util.List;

/**
 * Holds a detected quadrilateral contour with its optional lines, each tied to the image size it
 * was measured in so it can be scaled to a view.
 */
public class DetectedData {
    //ID of corner which nearest to the left-up corner
    int idNearToLeftUp;
    //ID of corner which nearest to the right-up corner
    int idNearToRightUp;
    //ID of corner which nearest to the right-down corner
    int idNearToRightDown;
    //ID of corner which nearest to the left-down corner
    int idNearToLeftDown;

    List<LineParametric2D_F32> _lines;
    /**
     * Exactly four points are read by index, so a contour shorter than four throws in setData.
     */
    Vector2d[] _contour;
    int _widthContourImage;
    int _heightContourtImage;
    int _widthLinesImage;
    int _heightLinesImage;

    public DetectedData(List<LineParametric2D_F32> lines, Vector2d[] contour, int widthImage, int heightImage){
        setData(lines, contour, widthImage, heightImage);
    }

    public List<LineParametric2D_F32> getLines() {
        return _lines;
    }
    public boolean contourIsNull(){
        return _contour==null;
    }
    public void setData(List<LineParametric2D_F32> lines, Vector2d[] contour, int widthImage, int heightImage){
        // A null contour leaves every field unchanged, so an earlier contour, lines and sizes stay
        // in effect.
        if(contour==null) return;

        _widthContourImage=widthImage;
        _heightContourtImage=heightImage;
        // Null lines keep the previous lines and their image size, which scaleLinesToNewView
        // divides by.
        if(lines!=null){
            _lines=lines;
            _widthLinesImage=widthImage;
            _heightLinesImage=heightImage;
        }
        _contour=contour;
        // Each corner of the image frame is matched to its nearest contour point, so
        // idNearToLeftUp etc. do not depend on the order the contour arrived in.
        idNearToLeftUp =IDofNearestTo(new Vector2d(0,0));
        idNearToRightUp =IDofNearestTo(new Vector2d(_widthContourImage,0));
        idNearToRightDown =IDofNearestTo(new Vector2d(_widthContourImage,_heightContourtImage));
        idNearToLeftDown =IDofNearestTo(new Vector2d(0,_heightContourtImage));
    }
    public void setLines(List<LineParametric2D_F32> _lines, int widthImage, int heightImage) {
        this._lines = _lines;
        _widthLinesImage = widthImage;
        _heightLinesImage = heightImage;
    }

    /**
     * Find ID of corner which nearest to the referenced_point
     * @param referenced_point - vector of 2D-point
     * @return ID of corner
     */
    private int IDofNearestTo(Vector2d referenced_point){
        float d_sqr_lu = _contour[0].sqrDistance(referenced_point);
        float d_sqr_ru = _contour[1].sqrDistance(referenced_point);
        float d_sqr_rd = _contour[2].sqrDistance(referenced_point);
        float d_sqr_ld = _contour[3].sqrDistance(referenced_point);
        // Comparisons are non-strict: on a tie the earliest of the nearest points wins, though two
        // ids can still point at the same contour point.
        if(d_sqr_lu<=d_sqr_ru && d_sqr_lu<=d_sqr_rd && d_sqr_lu<=d_sqr_ld) return 0;
        if(d_sqr_ru<=d_sqr_rd && d_sqr_ru<=d_sqr_ld) return 1;
        if(d_sqr_rd<=d_sqr_ld) return 2;
        return 3;
    }

    public void scaleLinesToNewView(View imageView){
        // Scales are per axis; e.g. lines found in a 400x300 image shown in an 800x600 view give
        // sx = sy = 2.
        float sx = (float) imageView.getWidth() / _widthLinesImage;
        float sy = (float) imageView.getHeight() / _heightLinesImage;

        // Points and slopes are scaled in place, so calling this twice scales twice; _lines must
        // be non-null here.
        for(LineParametric2D_F32 l : _lines){
            l.p.x *= sx;
            l.p.y *= sy;

            l.slope.x *= sx;
            l.slope.y *= sy;
        }
    }

    public void scaleContourToNewView(int newWidth, int newHeight, Vector2d offsetVec){
        if(_contour==null) return;
        float sx = (float) newWidth / _widthContourImage;
        float sy = (float) newHeight / _heightContourtImage;

        // Scaling happens before the offset, so offsetVec is in new view pixels and is not itself
        // scaled; like the lines, the contour is changed in place.
        for(int i=0; i<_contour.length; i++){
            _contour[i].multiplyScalar(sx,sy);   //scale
            _contour[i].add(offsetVec);          //move
        }
    }

    public void attachDimensionsAnglesToContour(Vector2d[] src_dst){
        if(_contour==null) return;

        // Output order is always left-up, right-up, right-down, left-down; src_dst must hold four
        // existing vectors, which are overwritten.
        src_dst[0].setV(_contour[idNearToLeftUp]);
        src_dst[1].setV(_contour[idNearToRightUp]);
        src_dst[2].setV(_contour[idNearToRightDown]);
        src_dst[3].setV(_contour[idNearToLeftDown]);
    }
}
