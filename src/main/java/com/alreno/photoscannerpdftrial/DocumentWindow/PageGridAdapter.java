/*
 * Empty ToolbarDrawerActivity subclass; all behavior comes from the parent activity.
 */
package com.alreno.photoscannerpdftrial.DocumentWindow;

import com.alreno.photoscannerpdftrial.CustomActivities.ToolbarDrawerActivity;

public class PageGridAdapter extends ToolbarDrawerActivity {
}
