/*
 * Declares an empty SobelFilter class with no members.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.Sobel;

public class SobelFilter {
}
