/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.alreno.photoscannerpdftrial.Utils;

public class RenderscriptManager {
}
