/*
 * With no ad ready, the continue button on the plan screen must open CameraAlrenoActivity. The
 * camera must be started with its came_from set and a doc_path that exists as a folder, and the
 * plan screen must finish.
 */
package com.alreno.photoscannerpdftrial.start_screen;

import android.content.Intent;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.archive.DocsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start button's screen when no ad is ready: continuing opens the camera on a new document. */
@RunWith(RobolectricTestRunner.class)
public class ARPlanVideoActivityTest {
    @Test
    public void continueOpensTheCameraOnANewDocument() {
        DocsTestSupport.initPaths(); // storage paths, set up by the launch screen before
        ARPlanVideoActivity screen = Robolectric.buildActivity(ARPlanVideoActivity.class).setup().get();

        screen.findViewById(R.id.continue_button).performClick();

        // The recorded start is read, not run. The doc_path it carries must already be a folder on
        // disk, so the folder is created before the camera opens.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraAlrenoActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(ARPlanVideoActivity.class.getSimpleName(), camera.getStringExtra("came_from"));
        assertTrue(new File(camera.getStringExtra("doc_path")).isDirectory());
        assertTrue(screen.isFinishing());
    }
}
