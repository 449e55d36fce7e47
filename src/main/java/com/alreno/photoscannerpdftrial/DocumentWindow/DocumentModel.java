/*
 * Declares an empty class with no fields or methods.
 */
package com.alreno.photoscannerpdftrial.DocumentWindow;

public class DocumentModel {
}
