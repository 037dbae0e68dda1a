/*
 * Looks up the manifest's theme for the current activity through its component name, and turns the
 * missing-activity exception into 0, which names no resource.
 */
package com.taltatec.txtlyrics;

import android.app.Activity;
import android.content.pm.PackageManager;

public class ThemeResolver {
    /**
     * The theme resource of the activity as the manifest gives it (the application's theme when
     * the activity has none of its own), or 0 when the activity is not in the manifest.
     */
    public static int resolveTheme(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
