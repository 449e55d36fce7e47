package com.alreno.photoscannerpdftrial;

import android.renderscript.Allocation;
import android.renderscript.Double2;
import android.renderscript.RenderScript;

/**
 * Parallelogram kernel: output pixel (x, y) samples the screen point LeftUp + dir1*(x+0.5)/widthNew
 * + dir2*(y+0.5)/heightNew, flipped in y and scaled to input pixels by densityScreenBitmap. Runs in
 * Java over the allocations' RGBA bytes; samples outside the input take the nearest edge pixel.
 */
public class ScriptC_imageConversionParall {
    private Allocation input;
    private Double2 leftUp, dir1, dir2, densityScreenBitmap;
    private int screenHeight, heightOld, widthOld, heightNew, widthNew;

    public ScriptC_imageConversionParall(RenderScript rs) {
    }

    public void setInputAllocation(Allocation input) { this.input = input; }
    public void set_LeftUp(Double2 v) { leftUp = v; }
    public void set_dir1(Double2 v) { dir1 = v; }
    public void set_dir2(Double2 v) { dir2 = v; }
    public void set_densityScreenBitmap(Double2 v) { densityScreenBitmap = v; }
    public void set_screenHeight(int v) { screenHeight = v; }
    public void set_heightOld(int v) { heightOld = v; }
    public void set_widthOld(int v) { widthOld = v; }
    public void set_heightNew(int v) { heightNew = v; }
    public void set_widthNew(int v) { widthNew = v; }

    /** Writes every pixel of aout; ain only marks the launch like the script's root kernel. */
    public void runKernel(Allocation ain, Allocation aout) {
        byte[] src = new byte[widthOld * heightOld * 4];
        input.copyTo(src);
        int w = aout.getType().getX(), h = aout.getType().getY();
        byte[] dst = new byte[w * h * 4];
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                double u = (j + 0.5) / widthNew, v = (i + 0.5) / heightNew;
                double gx = leftUp.x + dir1.x * u + dir2.x * v;
                double gy = leftUp.y + dir1.y * u + dir2.y * v;
                int px = Math.max(0, Math.min(widthOld - 1, (int) (gx * densityScreenBitmap.x)));
                int py = Math.max(0, Math.min(heightOld - 1, (int) ((screenHeight - gy) * densityScreenBitmap.y)));
                System.arraycopy(src, 4 * (px + py * widthOld), dst, 4 * (j + i * w), 4);
            }
        }
        aout.copyFrom(dst);
    }
}
