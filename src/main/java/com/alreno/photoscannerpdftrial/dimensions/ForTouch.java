/*
 * Bundles the state of one touch gesture: the previous position and movement deltas, ids of the
 * nearest corner and centre, timing, and flags for what the gesture may do or is doing.
 */
package com.alreno.photoscannerpdftrial.dimensions;

public class ForTouch{
    public Vector2d oldTouchPos = new Vector2d();
    public Vector2d deltaTranslation = new Vector2d();
    public Vector2d dr = new Vector2d();

    public int ID_nearAngle;
    public int ID_nearCenter;
    public boolean isAngleNearlyCenter;

    public boolean isActive, isFindLine;
    public boolean canTouchMove = true;

    public int index;
    public long timeTouch = 0, startTimeTouch=0;

    public boolean canChangeID = true, canSetZoomRegime_X=false, canSetZoomRegime_Y=false;
    public boolean isScaleTextArea = false, isMoveTextArea=false, isMoveMarker = false;
    public Vector2d forScale = new Vector2d();

    /**
     * Restores the field defaults, but leaves index, isAngleNearlyCenter and forScale as they
     * were.
     */
    public void clearValues(){
        oldTouchPos.setV(0f,0f);
        deltaTranslation.setV(0f,0f);
        dr.setV(0f,0f);
        ID_nearAngle=0;
        ID_nearCenter=0;
        timeTouch=0;
        startTimeTouch=0;
        isActive=false;
        isFindLine=false;
        canTouchMove = true;
        canChangeID = true;
        canSetZoomRegime_X=false;
        canSetZoomRegime_Y=false;
        isScaleTextArea = false;
        isMoveTextArea = false;
        isMoveMarker = false;
    }
}
