/*
 * Asks the package manager, through the static application context, whether the ACTION_ATTACH_DATA
 * chooser or the system's ACTION_SET_WALLPAPER picker has a handler, and can start the picker.
 */
package com.taltatec.txtlyrics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The ways this device offers to set a wallpaper besides the "set as" chooser.
 */
public class WallpaperSupport {
    /**
     * True when an app takes a photo through the "set as" chooser.
     */
    public static boolean isPickerPreferred() {
        Context context = AndromoApplication.getInstance();
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * True when the system has a wallpaper picker of its own.
     */
    public static boolean hasAlternative() {
        Context context = AndromoApplication.getInstance();
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void openAlternative(Activity activity) {
        // Check hasAlternative first: with no handler, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
