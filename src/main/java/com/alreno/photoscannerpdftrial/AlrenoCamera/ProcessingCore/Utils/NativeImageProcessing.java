/*
 * Resamples single-byte-per-pixel images, stored row by row, with nearest-neighbour sampling. One
 * method fills one output array, and the other spreads the output over a grid of equal tiles. A
 * fixed 3x3 Gaussian weight table is built once in a static block.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.Utils;

public class NativeImageProcessing {
	/**
	 * 3x3 weights in row order (1 2 1 / 2 4 2 / 1 2 1) divided by 16, so they sum to 1.
	 */
	static float[] gaussianKernel = new float[9];
	int[] neighborhood = new int[9];
	static
	{
		gaussianKernel[0] = 1.0f/16;
		gaussianKernel[1] = 2.0f/16;
		gaussianKernel[2] = 1.0f/16;
		gaussianKernel[3] = 2.0f/16;
		gaussianKernel[4] = 4.0f/16;
		gaussianKernel[5] = 2.0f/16;
		gaussianKernel[6] = 1.0f/16;
		gaussianKernel[7] = 2.0f/16;
		gaussianKernel[8] = 1.0f/16;
	}

	/**
	 * Each output pixel takes the source pixel at column floor(x*srcW/dstW) and row
	 * floor(y*srcH/dstH). For example, 640x480 to 320x240 maps dst (x=3, y=5) to source row 10,
	 * column 6, index 10*640+6 = 6406; dst needs dstW*dstH bytes.
	 */
	public static void scaleImageNearestNeighbor_JAVA(int srcW, int srcH, int dstW, int dstH, byte[] src, byte[] dst)
	{
		float srcW_per_dstW = (float)srcW / dstW;
		float srcH_per_dstH = (float)srcH / dstH;
		float srcIndex_X, srcIndex_Y, srcIndex_3D;
		int dstIndex = 0;

		for (int y = 0; y < dstH; y++) {
			for (int x = 0; x < dstW; x++) {
				srcIndex_X = x * srcW_per_dstW;
				srcIndex_Y = (int) (y * srcH_per_dstH) * srcW;
				srcIndex_3D = srcIndex_Y + srcIndex_X;

				dst[dstIndex++] = src[(int) (srcIndex_3D)];
			}
		}
	}


	/**
	 * Scales like the method above but splits the output into cellsX by cellsY tiles, each stored
	 * row-major in its own dst array. Rows and columns past the last whole tile are left out.
	 */
	public void scaleImageNearestNeighborWithSubdivisionOfImage_JAVA(int srcW, int srcH, int dstW, int dstH, int cellsX, int cellsY, byte[] src, byte[][] dst)
	{
		float srcW_per_dstW = (float)srcW / dstW;
		float srcH_per_dstH = (float)srcH / dstH;
		float srcIndex_X, srcIndex_Y, srcIndex_3D;
		int dimX = dstW / cellsX;
		int dimY = dstH / cellsY;
		int dstOuterX, dstOuterY, cellIndex;
		int dstIndex;

		for (int y = 0; y < dimY * cellsY; y++) {
			dstOuterY = y / dimY;
			for (int x = 0; x < dimX * cellsX; x++) {
				srcIndex_X = x * srcW_per_dstW;
				srcIndex_Y = (int) (y * srcH_per_dstH) * srcW;
				srcIndex_3D = srcIndex_Y + srcIndex_X;

				dstOuterX = x / dimX;
				// With dimX=33, dimY=20 and cellsX=3, pixel x=40, y=10 falls in tile 0*3+1 = 1, at
				// index 10*33+7 = 337; each tile array needs dimX*dimY bytes.
				cellIndex = dstOuterY * cellsX + dstOuterX;

				// index inside the cell
				dstIndex = (y - dstOuterY * dimY) * dimX + (x - dstOuterX * dimX);
				dst[cellIndex][dstIndex] = src[(int) (srcIndex_3D)];
			}
		}
	}

}
