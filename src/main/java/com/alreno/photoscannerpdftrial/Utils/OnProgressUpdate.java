/*
 * Callback interface that receives a single integer progress or iteration value.
 */
package com.alreno.photoscannerpdftrial.Utils;

public interface OnProgressUpdate { public void onProgressUpdate(int iteration);}
