/*
 * Page rectangles in PDF points for the PDF library: Letter and Legal use 72 points per inch (8.5
 * x 11 in = 612 x 792), while A3 to A5 multiply millimetres by factor, e.g. A4 = 630 x 891.
 */
package com.alreno.photoscannerpdftrial.Settings;

import com.lowagie.text.Rectangle;
import com.lowagie.text.RectangleReadOnly;

public class PageSizeAlreno{

    /**
     * Read only while the class initializes, so changing it later does not resize A3, A4 or A5.
     */
    public static float factor = 3.f;
    public static final Rectangle BUSINESS_CARD = new RectangleReadOnly(550, 850); // in points
    public static final Rectangle LETTER = new RectangleReadOnly(612, 792);

    public static final Rectangle LEGAL = new RectangleReadOnly(612, 1008);

    public static final Rectangle A3 = new RectangleReadOnly(297 * factor, 420 * factor);

    public static final Rectangle A4 = new RectangleReadOnly(210 * factor, 297 * factor);

    public static final Rectangle A5 = new RectangleReadOnly(148 * factor, 210 * factor);

}
