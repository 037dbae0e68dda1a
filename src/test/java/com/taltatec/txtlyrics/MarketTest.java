/*
 * Checks the two store-link rows of the launcher and the store link class behind them. Which link
 * is started depends on the app's installer package and on which activities the package manager
 * knows: the store's own link by default, a web page when only a browser can take it, and another
 * scheme or a toast for other installers. A store link can also be run directly with its sublink
 * string swapped out, to check how different sublink forms are turned into links.
 */
package com.taltatec.txtlyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * A fresh launcher for each test, so an installer or registered app set in one test does not
     * reach another.
     */
    private MainActivity main;

    @Before
    public void startTheLauncher() {
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /** Taps the launcher's entry and answers the activity it started. */
    private Intent tap(int entry) {
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, entry, entry);
        // Answers null when the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Only activities that the package manager knows start, and the one app is of this package. */
    private void onlyApp(String packageName, String scheme) {
        // Once activities are checked, any intent that no registered filter matches fails to
        // start.
        shadowOf(main.getApplication()).checkActivities(true);
        // The component's class name is only there to make a component; a second call for the same
        // package adds another filter to the one component, so both schemes are then taken.
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Runs Market306394's link as if its sublink were the given one. */
    private Intent runWithSublink(final String sublink) {
        Resources real = main.getResources();
        final Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                // Only the sublink resource is swapped; every other string comes from the real
                // resources.
                return id == R.string.Market306394_sublink ? sublink : super.getString(id);
            }
        };
        // The link is run against a context whose application context carries the swapped
        // resources, so the sublink is read through that application context for the override to
        // take effect.
        final Context application = new ContextWrapper(main.getApplication()) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        // The outer wrapper passes startActivity on to the launcher, so the started intent shows
        // up in the launcher's shadow.
        new Market306394().runIntent(new ContextWrapper(main) {
            @Override
            public Context getApplicationContext() {
                return application;
            }
        });
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachLinkOpensTheStoreOrElseItsWebPage() {
        // Rows 5 and 6 are the two store links; with every intent allowed, each opens the store's
        // own market link.
        assertEquals("market://details?id=com.taltatec.txtlyrics", tap(5).getDataString());
        assertEquals("market://developer?id=Taltatec", tap(6).getDataString());

        // When only an http browser is known, each link falls back to the store's web page under
        // the same path.
        onlyApp("org.example.browser", "http");
        assertEquals("http://play.google.com/store/apps/details?id=com.taltatec.txtlyrics", tap(5).getDataString());
        assertEquals("http://play.google.com/store/apps/developer?id=Taltatec", tap(6).getDataString());
    }

    @Test
    public void theWebPageFollowsTheFormOfTheSublink() {
        onlyApp("org.example.browser", "https");
        // With an https browser the sublink gives an https page; after the http filter is added as
        // well, a sublink of the search form gives an http page.
        assertEquals("https://play.google.com/store/apps/dev?id=123", runWithSublink("dev?id=123").getDataString());
        onlyApp("org.example.browser", "http");
        assertEquals("http://play.google.com/store/search?q=lyrics", runWithSublink("search?q=lyrics").getDataString());
    }

    @Test
    public void anAmazonInstallOpensTheAppIdOfTheSublinkOrSaysItHasNone() {
        // Under this installer the links use the amzn scheme and the app id alone.
        main.getPackageManager().setInstallerPackageName(main.getPackageName(), "com.amazon.venezia");
        assertEquals("amzn://apps/com.taltatec.txtlyrics", tap(5).getDataString());
        // The id is taken from the sublink's query and the other parameters are dropped, so
        // details?id=com.example&hl=en opens that id's page.
        assertEquals("amzn://apps/com.example", runWithSublink("details?id=com.example&hl=en").getDataString());

        // The developer link and a sublink with no id parameter have no app id to open, so nothing
        // starts and a toast says so.
        assertNull(tap(6));
        assertEquals("Unable to open the store link.", ShadowToast.getTextOfLatestToast());
        // The toast shadow is reset so that the second check cannot pass on the first toast.
        ShadowToast.reset();
        assertNull(runWithSublink("details?hl=en"));
        assertEquals("Unable to open the store link.", ShadowToast.getTextOfLatestToast());

        onlyApp("org.example.browser", "http");
        // When only an http browser is known, the link falls back to the web page for the same app
        // id.
        assertEquals("http://www.amazon.com/gp/mas/dl/com.taltatec.txtlyrics", tap(5).getDataString());
    }

    @Test
    public void anotherStoresInstallOpensTheLinkOnlyWhenThatStoreTakesIt() {
        // With an unknown installer and every intent allowed, tapping starts nothing and shows no
        // toast.
        main.getPackageManager().setInstallerPackageName(main.getPackageName(), "org.example.store");
        assertNull(tap(5));
        assertNull(ShadowToast.getLatestToast());

        onlyApp("org.example.store", "market");
        // Once that installer's own package takes market links, the market link opens.
        assertEquals("market://details?id=com.taltatec.txtlyrics", tap(5).getDataString());
    }
}
