/*
 * Collects the link actions of the app's screens: viewing URLs with a fallback and a toast,
 * opening screens named by andromo: links through reflection, and building sms intents. It also
 * asks the package manager which store installed the app, so market links go to that store. The
 * installer and wallpaper checks reach the package manager through the static application
 * instance, so they need AndromoApplication to have been created.
 */
package com.taltatec.txtlyrics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.UserManager;
import android.widget.Toast;

public class IntentUtils {
    static final String PLAY_STORE_INSTALLER = "com.android.vending";
    static final String AMAZON_INSTALLER = "com.amazon.venezia";

    /**
     * Views the URL in whichever app takes it. Throws ActivityNotFoundException when none does.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the screen that an andromo: link names by its class name, as in andromo:Html134868 or
     * andromo://Html134868. False when no screen of the app has that name.
     */
    public static boolean openUri(Activity activity, Uri uri) {
        String name = uri.getSchemeSpecificPart().replaceFirst("^//", "").replaceFirst("/.*$", "");
        try {
            // The name is prefixed with the app's package name, so a link can only load classes
            // under that package.
            Class<?> screen = Class.forName(activity.getPackageName() + "." + name);
            // Classes in the package that are not activities are turned down before any intent is
            // built.
            if (!Activity.class.isAssignableFrom(screen)) {
                return false;
            }
            ActivityLauncher.start(activity, new Intent(activity, screen));
            return true;
        } catch (ClassNotFoundException | ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The intent for an sms: or smsto: link: smsto: opens a message to the number, sms: views it.
     */
    public static Intent createIntent(Uri uri, String scheme) {
        // Any other scheme, null included, gives ACTION_VIEW.
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /**
     * True when this device lets no app set the wallpaper: its policy restricts the user.
     */
    public static boolean isWallpaperRestricted() {
        UserManager userManager = (UserManager) AndromoApplication.getInstance().getSystemService(Context.USER_SERVICE);
        return userManager.hasUserRestriction(UserManager.DISALLOW_SET_WALLPAPER);
    }

    private static String getInstaller() {
        Context context = AndromoApplication.getInstance();
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * True when the Amazon Appstore installed the app.
     */
    public static boolean isAmazonBuild() {
        return AMAZON_INSTALLER.equals(getInstaller());
    }

    /**
     * True when a store other than Google Play and the Amazon Appstore installed the app.
     */
    public static boolean isAlternateStoreBuild() {
        String installer = getInstaller();
        // A null installer, when none is recorded, does not count as an alternate store.
        return installer != null && !installer.equals(PLAY_STORE_INSTALLER) && !installer.equals(AMAZON_INSTALLER);
    }

    /**
     * The app id that a details?id=... sublink names, or "" when it names none.
     */
    public static String getAmazonAppId(String sublink) {
        if (!sublink.startsWith("details?")) {
            return "";
        }
        String id = Uri.parse("market://" + sublink).getQueryParameter("id");
        return id == null ? "" : id;
    }

    /**
     * The market link for the sublink when the store that installed the app opens it, else "".
     */
    public static String getAlternateStoreLink(Context context, String sublink) {
        String link = "market://" + sublink;
        // The intent is pinned to the installer's package, so the link is returned only if that
        // store itself handles it. With a null installer no package is set and any app may match.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(getInstaller());
        return intent.resolveActivity(context.getPackageManager()) != null ? link : "";
    }

    /**
     * Views the uri, or the fallback when no app takes the uri. A toast tells when neither opens.
     */
    public static void openWithFallback(Context context, String uri, String fallbackUri) {
        try {
            openUrl(context, uri);
        } catch (ActivityNotFoundException e) {
            try {
                // Only a missing handler for the first uri leads here; other exceptions propagate
                // to the caller.
                openUrl(context, fallbackUri);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
