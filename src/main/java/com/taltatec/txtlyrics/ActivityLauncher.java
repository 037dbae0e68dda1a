/*
 * Routes a screen launch through one static call, which hands the intent to the given activity's
 * startActivity.
 */
package com.taltatec.txtlyrics;

import android.app.Activity;
import android.content.Intent;

public class ActivityLauncher {
    /**
     * Starts a screen of the app from the given one.
     */
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
