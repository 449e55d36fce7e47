package com.alreno.photoscannerpdftrial;

import android.renderscript.Allocation;
import android.renderscript.Double2;
import android.renderscript.Double4;
import android.renderscript.RenderScript;

/**
 * Perspective-removal kernel (the GPU form of WorkWithPoints.RUNgetNewImage): every output pixel is
 * a grid point from LeftUp stepped by stepForGrid, taken through the forward perspective, turned
 * back to screen axes by matrixToGlobSC and NewOrigin, flipped in y and scaled to input pixels.
 * perspectiveMode 0 uses both vanishing points, 1 only Y0, 2 only X0. Runs in Java over the
 * allocations' RGBA bytes; samples outside the input take the nearest edge pixel.
 */
public class ScriptC_imageConversion {
    private Allocation input;
    private double X0, Y0;
    private Double2 newOrigin, stepForGrid, leftUp, densityOldImage;
    private Double4 matrixToGlobSC;
    private int heigthNewImage, widthNewImage, heigthOldImage, widthOldImage, screenWidth, screenHeigth;
    private long perspectiveMode;

    public ScriptC_imageConversion(RenderScript rs) {
    }

    public void setInputAllocation(Allocation input) { this.input = input; }
    public void set_X0(double v) { X0 = v; }
    public void set_Y0(double v) { Y0 = v; }
    public void set_NewOrigin(Double2 v) { newOrigin = v; }
    public void set_matrixToGlobSC(Double4 v) { matrixToGlobSC = v; }
    public void set_stepForGrid(Double2 v) { stepForGrid = v; }
    public void set_LeftUp(Double2 v) { leftUp = v; }
    public void set_heigthNewImage(int v) { heigthNewImage = v; }
    public void set_widthNewImage(int v) { widthNewImage = v; }
    public void set_heigthOldImage(int v) { heigthOldImage = v; }
    public void set_widthOldImage(int v) { widthOldImage = v; }
    public void set_screenWidth(int v) { screenWidth = v; }
    public void set_screenHeigth(int v) { screenHeigth = v; }
    public void set_densityOldImage(Double2 v) { densityOldImage = v; }
    public void set_perspectiveMode(long v) { perspectiveMode = v; }

    /** Writes every pixel of aout; ain only marks the launch like the script's root kernel. */
    public void runKernel(Allocation ain, Allocation aout) {
        byte[] src = new byte[widthOldImage * heigthOldImage * 4];
        input.copyTo(src);
        int w = aout.getType().getX(), h = aout.getType().getY();
        byte[] dst = new byte[w * h * 4];
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                double x = leftUp.x + stepForGrid.x * (j + 0.5), y = leftUp.y + stepForGrid.y * (i + 0.5);
                double d;
                if (perspectiveMode == 0) d = 1 + x / X0 + y / Y0;
                else if (perspectiveMode == 1) d = 1 + y / Y0;
                else d = 1 + x / X0;
                x /= d;
                y /= d;
                double gx = matrixToGlobSC.x * x + matrixToGlobSC.y * y + newOrigin.x;
                double gy = matrixToGlobSC.z * x + matrixToGlobSC.w * y + newOrigin.y;
                copyPixel(src, (int) (gx * densityOldImage.x), (int) ((screenHeigth - gy) * densityOldImage.y), dst, j + i * w);
            }
        }
        aout.copyFrom(dst);
    }

    private void copyPixel(byte[] src, int px, int py, byte[] dst, int to) {
        px = Math.max(0, Math.min(widthOldImage - 1, px));
        py = Math.max(0, Math.min(heigthOldImage - 1, py));
        System.arraycopy(src, 4 * (px + py * widthOldImage), dst, 4 * to, 4);
    }
}
