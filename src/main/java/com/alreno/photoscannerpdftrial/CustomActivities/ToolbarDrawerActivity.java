/*
 * Adds a left navigation drawer to the toolbar screen that opens only from the home button.
 * setContentView first runs the toolbar setup. Then setUpDrawer replaces the title's
 * finish-on-click with an ActionBarDrawerToggle and keeps the drawer locked closed, so swiping
 * cannot open it. A home press unlocks the drawer before the toggle opens it, and closing the
 * drawer relocks it. Back presses and onPause close an open drawer, and the toggle's icon is
 * resynced after creation, on resume and on configuration changes.
 */
package com.alreno.photoscannerpdftrial.CustomActivities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.UI.CustomDrawerLayout;

public class ToolbarDrawerActivity extends ToolbarActivity {

    public CustomDrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;

    //Also you need to add this method to handle any configuration changes
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(drawerToggle!=null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }
    //Handling backpress when the drawer is still open
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // With the drawer open, back closes it and consumes the key instead of finishing the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(drawerLayout!=null) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    //==============================================================================================   Toolbar

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        setUpDrawer();
    }


    private void setUpDrawer() {
        // The drawer takes over the toolbar, so tapping the title no longer finishes the screen.
        if (toolbar_tv != null)
            toolbar_tv.setOnClickListener(null);

        // The layout must contain R.id.drawer_layout, because it is dereferenced right away.
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//LOCK_MODE_LOCKED_CLOSED
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                AppData.logError(AppData.logTag, "onDrawerOpened");
            }
            @Override public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                AppData.logError(AppData.logTag, "onDrawerSlide");
            }
            @Override public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Relocking on close undoes the unlock from onOptionsItemSelected, so the next
                // open again needs the home button.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                AppData.logError(AppData.logTag, "onDrawerClosed");
            }

        };
        drawerLayout.setDrawerListener(drawerToggle);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(drawerToggle!=null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(drawerToggle!=null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlocking first lets the toggle open a drawer that is otherwise locked closed;
        // drawerLayout must already be set by setContentView.
        if(item.getItemId()==android.R.id.home){
            if(!drawerLayout.isDrawerOpen(Gravity.LEFT))
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);//LOCK_MODE_UNLOCKED
        }
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // drawerToggle and drawerLayout are set together in setUpDrawer, so a non-null toggle
        // means the layout is there to close.
        if(drawerToggle!=null) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT))
                drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }
}
