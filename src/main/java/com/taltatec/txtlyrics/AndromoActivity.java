/*
 * Supplies the shared lifecycle of the app's screens. onCreate asks the subclass for its layout,
 * installs the layout's toolbar as the action bar when enabled, and shows the Up arrow when a
 * parent is reachable. Up comes in as the menu's home item. A detail screen just finishes; any
 * other screen starts the first loadable parent class with clear-top and single-top flags, then
 * finishes. ThemeValidator and navigateUp share findParent, so the arrow appears only where Up has
 * somewhere to go.
 */
package com.taltatec.txtlyrics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of every screen. The layout's Toolbar is the action bar, and Up leads to the first parent
 * screen that exists. The analytics names are declared for the screens; no analytics service is
 * part of the app, so nothing sends them.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract void setContentView();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    /**
     * Called when an ad may be loaded after the screen has started. No ad network is part of the
     * app, so nothing signals it.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass's layout must be in place before the toolbar lookup below, or findViewById
        // finds nothing.
        setContentView();
        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        // With no toolbar installed and no action bar from the theme, getSupportActionBar gives
        // null, and the arrow step is skipped.
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
            return true;
        }
        // Items other than home fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A detail screen goes back to the screen that opened it. Any other screen opens the first
     * parent class that exists, reusing it if it is already in the task.
     */
    private void navigateUp() {
        if (!isDetailActivity()) {
            Class<?> parent = ThemeValidator.findParent(this);
            if (parent != null) {
                Intent intent = new Intent(this, parent);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
        // finish runs on every path. With clear-top the reused parent comes to the front and this
        // screen leaves the stack; a screen whose parent was not found simply closes.
        finish();
    }

    /**
     * Tells whether a screen has a parent to go Up to.
     */
    public static class ThemeValidator {
        /**
         * True when one of the screen's parent classes exists and is not the screen itself. The
         * theme names the style whose toolbar draws the Up arrow.
         */
        public boolean isReachable(AndromoActivity activity, String theme) {
            return findParent(activity) != null;
        }

        static Class<?> findParent(AndromoActivity activity) {
            // Names are tried in array order, so the first one that loads and differs from this
            // screen wins.
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    Class<?> parent = Class.forName(name);
                    // Skipping the screen's own class keeps a parent list that names the current
                    // screen from relaunching it; the next name is tried instead.
                    if (parent != activity.getClass()) {
                        return parent;
                    }
                } catch (ClassNotFoundException e) {
                    // Not part of this build: try the next one.
                }
            }
            return null;
        }
    }
}
