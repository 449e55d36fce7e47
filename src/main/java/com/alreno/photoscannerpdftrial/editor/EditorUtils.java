/*
 * A final class with no fields or methods, so it offers nothing to call.
 */
package com.alreno.photoscannerpdftrial.editor;

public final class EditorUtils {
}
