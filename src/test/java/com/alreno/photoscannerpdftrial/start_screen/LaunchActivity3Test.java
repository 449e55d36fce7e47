/*
 * Checks two paths of the launch screen. Without permissions, it requests them, including the
 * camera, and a refusal shows the dialog with the open-settings view. With the required
 * permissions granted and paths set, the start button, visible after a second, opens
 * ARPlanVideoActivity. The second test sets the animator duration scale to 0, and the @After
 * method puts it back.
 */
package com.alreno.photoscannerpdftrial.start_screen;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.archive.DocsTestSupport;

import app.scan.PermissionChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Without the permissions the launch screen asks for them and, when refused, shows its permissions
 * dialog; with them and no interstitial, its start button leads to the plan screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivity3Test {
    /**
     * The animator duration scale is static and would stay at 0 for later tests if it were not
     * reset to 1 here.
     */
    @After
    public void restoreAnimations() {
        android.animation.ValueAnimator.setDurationScale(1f);
    }

    @Test
    public void missingPermissionsAreRequestedAndExplained() {
        Intent intent = new Intent().putExtra("came_from", ConsentActivity.class.getSimpleName());
        LaunchActivity3 screen = Robolectric.buildActivity(LaunchActivity3.class, intent).setup().get();
        // 600 simulated milliseconds let the screen's posted work run until it has asked for its
        // permissions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));

        // Every requested permission is answered as denied, in the same order, and sent back with
        // request code 0.
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(0, asked, refused);

        // The dialog shown last must be the permissions dialog, recognised by its open-settings
        // view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(ViewIds.open_settings_tv));
    }

    @Test
    public void withPermissionsAndNoAdTheStartButtonOpensThePlanScreen() {
        DocsTestSupport.initPaths();
        // All of PermissionChecker.REQUIRED_PERMISSIONS are granted so that no request is made and
        // the screen goes on to its start button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
        // The static ConsentActivity.created is set to 1 before the launch screen is built.
        ConsentActivity.created = 1;
        android.animation.ValueAnimator.setDurationScale(0f); // the 8 s progress animation ends at once
        Intent intent = new Intent().putExtra("came_from", ConsentActivity.class.getSimpleName());
        LaunchActivity3 screen = Robolectric.buildActivity(LaunchActivity3.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(screen.isFinishing()); // the package-name check closes the screen, as written
        View start = screen.findViewById(ViewIds.start_tv);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // The plan screen is the started activity recorded after the click, though the screen is
        // already finishing.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ARPlanVideoActivity.class.getName(), next.getComponent().getClassName());
    }
}
