/*
 * Builds the start screen's list from the TITLES string resources and maps a tap by position. The
 * first SCREENS.length rows start those screen classes, the next row runs Market306394, and any
 * later row runs Market306405. The two arrays must stay aligned, with the screen titles first in
 * SCREENS order and the store titles after them. Parent names come from the activity_000_classes
 * array, so Up shows only if one of them loads and is not this class.
 */
package com.taltatec.txtlyrics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start: lists the app's screens and its two store links, and opens the one tapped.
 */
public class MainActivity extends AndromoActivity implements AdapterView.OnItemClickListener {
    private static final Class<?>[] SCREENS = {
            Html134867.class, Html134868.class, Html134897.class, Html158016.class, Gallery221245.class
    };
    private static final int[] TITLES = {
            R.string.Html134867_activity_title, R.string.Html134868_activity_title,
            R.string.Html134897_activity_title, R.string.Html158016_activity_title,
            R.string.Gallery221245_activity_title,
            R.string.Market306394_activity_title, R.string.Market306405_activity_title
    };
    private static AndromoActivity.ThemeValidator themeValidator = new AndromoActivity.ThemeValidator();

    @Override
    protected boolean isParentReachable() {
        return themeValidator.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);
        // Titles are resolved once here. The adapter keeps the array's order, and that order is
        // the position onItemClick receives.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with five screens, position 4 opens Gallery221245, 5 runs the first store link,
        // and 6 runs the second.
        if (position < SCREENS.length) {
            ActivityLauncher.start(this, new Intent(this, SCREENS[position]));
        } else if (position == SCREENS.length) {
            new Market306394().runIntent(this);
        } else {
            new Market306405().runIntent(this);
        }
    }
}
