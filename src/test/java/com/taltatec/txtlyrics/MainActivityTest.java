/*
 * Checks the launcher screen: its title, the seven rows it lists in order, and that tapping each
 * of the first five rows starts the screen class expected for it. The title and rows are also
 * printed so a run's output shows what the launcher displayed.
 */
package com.taltatec.txtlyrics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts the launcher, prints what its screen shows, and opens each screen with a tap. */
    @Test
    public void listsTheScreensAndOpensTheTappedOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.list);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        String[] entries = new String[list.getCount()];
        // The list's adapter yields the row labels as strings, which the cast relies on.
        for (int i = 0; i < entries.length; i++) {
            entries[i] = (String) list.getItemAtPosition(i);
            System.out.println("  " + entries[i]);
        }
        assertEquals("TXT Lyrics", activity.getSupportActionBar().getTitle());
        org.junit.Assert.assertArrayEquals(new String[]{"Lyrics 1", "Lyrics 2", "Lyrics 3", "Lyrics 4", "Photos",
                "Rate this app", "More apps"}, entries);

        // Only the first five rows start screens by class; the last two rows are store links
        // checked elsewhere.
        Class<?>[] screens = {Html134867.class, Html134868.class, Html134897.class, Html158016.class, Gallery221245.class};
        for (int i = 0; i < screens.length; i++) {
            // Each tap's intent is taken from the queue at once, so the next tap's check cannot
            // see an earlier intent.
            list.performItemClick(null, i, i);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
