/*
 * A base activity that, whenever a layout is set, installs that layout's R.id.toolbar as the
 * support action bar and titles it with the action_back string. A click on the toolbar's first
 * TextView child then finishes the activity. The title setters store the text in title and push it
 * to the action bar. The home item also finishes the activity.
 */
package com.alreno.photoscannerpdftrial;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Базовый класс для activity с добавлением toolbar. Умеет работать с actionBar-ом.
 */

public class ToolbarActivity extends ActivityForPurchases {

    public String title;

    public Toolbar toolbar;
    public TextView toolbar_tv;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                result = true;
                break;
            }
            default: result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout passed here must contain a Toolbar with id toolbar, because the action bar
        // calls below depend on it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().a(true);
        getSupportActionBar().b(true);
        getSupportActionBar().a(4.0f);

        // Must run after setSupportActionBar, since the overridden setTitle writes to the support
        // action bar.
        setTitle(R.string.action_back);

        // Only the first TextView child is used. A subclass that wants a different title-click
        // action replaces this listener after calling setContentView.
        for(int i = 0; i < toolbar.getChildCount(); ++i) {
            View nextChild = toolbar.getChildAt(i);
            if(nextChild instanceof TextView) {
                toolbar_tv = (TextView)nextChild;
                break;
            }
        }
        if(toolbar_tv != null)
            toolbar_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
    }

    public void setTitle(String _title) {
        this.title = _title;
        getSupportActionBar().a(this.title);
    }

    @Override
    public void setTitle(int resid) {
        title = this.getResources().getString(resid);
        getSupportActionBar().a(this.title);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title.toString();
        getSupportActionBar().a(this.title);
    }

}
