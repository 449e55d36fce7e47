/*
 * Keeps a list of detected lines and a four-point contour, each with the image size it was
 * measured in, and caches which contour point lies nearest each image corner. setData stores the
 * contour and picks those four indices once. scaleContourToNewView and scaleLinesToNewView then
 * rewrite the stored points in place, and attachDimensionsAnglesToContour copies the scaled points
 * out through the cached indices. setLines can replace the lines alone, which is why lines and
 * contour keep separate sizes.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import android.view.View;

import georegression.struct.GeoTuple2D_F32;
import georegression.struct.line.LineParametric2D_F32;

import java.util.List;

public class DetectedData {
    List<LineParametric2D_F32> _lines;
    Vector2d [] _contour;

    /**
     * Indices into _contour, set by setData; scaling moves the points but does not recompute
     * these.
     */
    int idNearToLeftUp, idNearToRightUp, idNearToRightDown, idNearToLeftDown;
    int _widthContourImage, _heightContourtImage;
    int _widthLinesImage, _heightLinesImage;

    public DetectedData(List<LineParametric2D_F32> _lines, Vector2d[] _contour, int _widthImage, int _heightImage) {
        this.setData(_lines, _contour, _widthImage, _heightImage);
    }

    /**
     * Compares squared distances, which rank the same as real distances without a square root, and
     * reads exactly indices 0 to 3. Example: contour (10,10),(90,12),(88,70),(5,75) with reference
     * (100,0) gives 8200, 244, 5044 and 14650, so 1 is returned.
     */
    private int IDofNearestTo(final Vector2d refCoord) {
        float D1 = _contour[0].sqrDistance(refCoord);
        float D2 = _contour[1].sqrDistance(refCoord);
        float D3 = _contour[2].sqrDistance(refCoord);
        float D4 = _contour[3].sqrDistance(refCoord);
        if (D1 < D2 && D1 < D3 && D1 < D4) return 0;
        else if (D2 < D1 && D2 < D3 && D2 < D4) return 1;
        else if (D3 < D1 && D3 < D2 && D3 < D4) return 2;
        else return 3;
    }

    public void setData(List<LineParametric2D_F32> lines, final Vector2d[] contour,
                        int widthImage, int heightImage) {
        // A null contour leaves every field as it was, so after construction with one,
        // contourIsNull reports true.
        if(contour==null) return;

        _widthContourImage = widthImage;
        _heightContourtImage = heightImage;
        // Lines and their size change only when lines are given, so lines set earlier stay paired
        // with their own size.
        if(lines!=null){
            _lines = lines;
            _widthLinesImage = widthImage;
            _heightLinesImage = heightImage;
        }
        _contour = contour;
        idNearToLeftUp = IDofNearestTo(new Vector2d(0f,0f));
        idNearToRightUp = IDofNearestTo(new Vector2d(_widthContourImage,0f));
        idNearToRightDown = IDofNearestTo(new Vector2d(_widthContourImage,_heightContourtImage));
        idNearToLeftDown = IDofNearestTo(new Vector2d(0f,_heightContourtImage));
    }

    public void setLines(List<LineParametric2D_F32> lines, int widthImage, int heightImage) {
        _lines = lines;
        _widthLinesImage = widthImage;
        _heightLinesImage = heightImage;
    }

    /**
     * Maps from the size given to setData onto _width by _height, then shifts by translate. Points
     * change in place and the stored size does not, so a second call scales again: going from
     * 1000x800 to 500x400 uses 0.5 on each axis, and (200,100) becomes (100,50) plus translate.
     */
    public void scaleContourToNewView(int _width, int _height, Vector2d translate) {
        if(_contour==null) return;

        float xScale = (float)_width / (float)_widthContourImage;
        float yScale = (float)_height / (float)_heightContourtImage;
        for (int i = 0; i < _contour.length; i++) {
            _contour[i].multiplyScalar(xScale, yScale);
            _contour[i].add(translate);
        }
    }

    public void scaleLinesToNewView(View _v) {
        float xScale = (float)_v.getWidth() / (float)_widthLinesImage;
        float yScale = (float)_v.getHeight() / (float)_heightLinesImage;
        // Scaling both the point and the direction per axis maps every point p + t*slope onto the
        // scaled line, so each line stays a line in view coordinates; as with the contour, this
        // happens in place.
        for (LineParametric2D_F32 line : _lines) {
            GeoTuple2D_F32 p = line.p;
            p.x *= xScale;
            p.y *= yScale;
            GeoTuple2D_F32 slope = line.slope;
            slope.x *= xScale;
            slope.y *= yScale;
        }
    }

    public List<LineParametric2D_F32> getLines() {
        return _lines;
    }

    /**
     * dimAngles needs four existing elements, filled left-up, right-up, right-down, left-down;
     * nothing is written when no contour is set.
     */
    public void attachDimensionsAnglesToContour(Vector2d [] dimAngles) {
        if(_contour==null) return;

        dimAngles[0].setV(_contour[idNearToLeftUp]);
        dimAngles[1].setV(_contour[idNearToRightUp]);
        dimAngles[2].setV(_contour[idNearToRightDown]);
        dimAngles[3].setV(_contour[idNearToLeftDown]);
    }

    public boolean contourIsNull(){
        return _contour==null;
    }
}
