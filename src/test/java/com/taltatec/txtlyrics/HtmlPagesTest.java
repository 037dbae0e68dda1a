/*
 * Runs every HTML screen reached from the launcher through the same Robolectric checks, one
 * parameter set per screen: its name, which prefixes its asset folder and string resources, and
 * its position in the launcher list. Each test opens the screen by tapping that list position and
 * building whatever activity class the resulting intent names. It then drives the screen's WebView
 * client, chrome client, download listener, menu and keys directly, and reads the outcome from the
 * shadows. Shadow queues such as the next started activity and the latest toast are read straight
 * after the action that fills them, because later actions consume or replace them.
 */
package com.taltatec.txtlyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

/** The four HTML pages, each run through the same tests: their code differs in all but logic. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HtmlPagesTest {
    /**
     * The display name makes each run report the screen it tested; the integer must match the
     * screen's row in the launcher list, with rows 0 to 3 in the same order.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> pages() {
        return Arrays.asList(new Object[][]{
                {"Html134867", 0}, {"Html134868", 1}, {"Html134897", 2}, {"Html158016", 3}});
    }

    /**
     * Prefix of the screen's asset folder and of its string resource names.
     */
    private final String name;
    /**
     * Row in the launcher list whose tap opens this screen.
     */
    private final int entry;

    public HtmlPagesTest(String name, int entry) {
        this.name = name;
        this.entry = entry;
    }

    /** Taps the page's entry in the launcher and starts the screen that the tap asks for. */
    private ActivityController<AndromoActivity> openFromLauncher(Bundle savedState) {
        // setupActivity takes the launcher through create, start and resume, so its list is filled
        // before the tap.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.list);
        // No row view is passed; the position and the id are both the row index.
        list.performItemClick(null, entry, entry);
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees
        // only activities started since the last one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return openWith(intent, savedState);
    }

    /**
     * The class name read from the intent is only known at run time, so the loaded class is cast
     * without a check.
     */
    @SuppressWarnings("unchecked")
    private ActivityController<AndromoActivity> openWith(Intent intent, Bundle savedState) {
        try {
            // Loading the class named in the intent, instead of one chosen from the name, also
            // checks which activity the launcher row really starts.
            Class<AndromoActivity> screen = (Class<AndromoActivity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<AndromoActivity> controller = Robolectric.buildActivity(screen, intent);
            // The same saved state goes to both create and postCreate, so restore code in either
            // callback runs on recreation; null means a fresh start.
            controller.create(savedState).start().postCreate(savedState).resume().visible();
            // Work the screen posts while starting, such as the first page load, only runs once
            // the main looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            return controller;
        } catch (ClassNotFoundException e) {
            // A missing class fails the test instead of making every caller declare a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.webView1);
    }

    private String string(String resourceName) {
        // The resource is found by name because its name depends on the parameter; a name with no
        // resource gives id 0, and getString then throws and fails the test.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(resourceName, "string", "com.taltatec.txtlyrics");
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void opensFromTheLauncherWithItsTitleAndPageAndGoesUpBack() throws Exception {
        AndromoActivity page = openFromLauncher(null).get();
        ActionBar actionBar = page.getSupportActionBar();
        // The title comes from a per-screen string named after the screen, for example the one
        // ending in _activity_title for the first screen.
        assertEquals(string(name + "_activity_title"), actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("file:///android_asset/" + name + "/index.html", shadowOf(webView(page)).getLastLoadedUrl());
        // open throws when the asset is missing, which is why this test declares Exception; it
        // proves the loaded file ships in the assets, not only that its URL was requested.
        assertNotNull(page.getAssets().open(name + "/index.html"));

        // The home item is the up arrow; the screen must go back to the launcher and finish
        // itself.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void loadsTheNamedPageOrTheSavedStateWhenRecreated() {
        // The intent is aimed at the class of a screen opened from the launcher, so the same
        // parameterized screen is started with an extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), openFromLauncher(null).get().getClass());
        // The extra's path is appended to the screen's asset folder, so this one loads two.html
        // there instead of index.html.
        intent.putExtra("com.taltatec.txtlyrics.NAVIGATION_PAGE", "/two.html");
        AndromoActivity named = openWith(intent, null).get();
        assertEquals("file:///android_asset/" + name + "/two.html", shadowOf(webView(named)).getLastLoadedUrl());

        ActivityController<AndromoActivity> controller = openFromLauncher(null);
        // A history entry stands in for the user having moved to other.html before the screen is
        // destroyed.
        shadowOf(webView(controller.get())).pushEntryToHistory("file:///android_asset/" + name + "/other.html");
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The bundle must hold the framework's view state, which carries the WebView's saved state
        // across recreation.
        assertTrue(saved.containsKey("android:viewHierarchyState"));
        // Recreating with the saved bundle must restore the visited page instead of loading
        // index.html again.
        AndromoActivity recreated = openWith(controller.getIntent(), saved).get();
        assertEquals("file:///android_asset/" + name + "/other.html", shadowOf(webView(recreated)).getLastLoadedUrl());
    }

    @Test
    public void refreshShowsProgressWhileLoadingAndReloadsTheFailedPage() {
        AndromoActivity page = openFromLauncher(null).get();
        WebView view = webView(page);
        WebViewClient client = shadowOf(view).getWebViewClient();
        MenuItem refresh = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        assertEquals("Refresh", refresh.getTitle());
        String url = "https://example.com/lyrics";

        // While a page loads, the refresh item shows an action view, and it loses it when loading
        // finishes.
        client.onPageStarted(view, url, null);
        assertNotNull(refresh.getActionView());
        client.onPageFinished(view, url);
        assertNull(refresh.getActionView());

        // An error for the URL being loaded blanks the WebView.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        // Refresh must load the URL that failed, not the blank page shown in its place.
        assertTrue(page.onOptionsItemSelected(refresh));
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughThePageHistoryBeforeLeaving() {
        AndromoActivity page = openFromLauncher(null).get();
        ShadowWebView webView = shadowOf(webView(page));
        // With history to go back to, Back steps the WebView back once and the screen stays open.
        webView.setCanGoBack(true);
        pressBack(page);
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(page.isFinishing());

        // With no history left, goBack is not called again and Back closes the screen.
        webView.setCanGoBack(false);
        pressBack(page);
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(page.isFinishing());

        // The renderer died and took the WebView with it: Back still leaves.
        AndromoActivity crashed = openFromLauncher(null).get();
        WebView view = webView(crashed);
        // The render-process-gone callback is given a null detail; Back must still finish the
        // screen afterwards.
        shadowOf(view).getWebViewClient().onRenderProcessGone(view, null);
        pressBack(crashed);
        assertTrue(crashed.isFinishing());
    }

    private static void pressBack(Activity page) {
        // Both the down and the up event are sent, because the platform's Back handling tracks the
        // down and acts on the up.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The looper is idled so that anything Back posts has run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linksGoWhereTheirSchemeSays() {
        AndromoActivity page = openFromLauncher(null).get();
        WebView view = webView(page);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A tel link is handed to the dialer, and the client returns true so the WebView does not
        // load it.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:+1 (555) 123-4567"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Spaces, brackets and dashes are dropped from the number and the leading plus is kept, so
        // the dialled number is +15551234567.
        assertEquals("+15551234567", dial.getData().getSchemeSpecificPart());
        // The WebView's blank page after a hand-off repeats the hand-off.
        assertTrue(client.shouldOverrideUrlLoading(view, "about:blank"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());

        // Each pair is a link and the intent action it must start with; smsto is the only scheme
        // that uses SENDTO, and each link must reach the intent unchanged.
        String[][] handOffs = {{"smsto:5551234", Intent.ACTION_SENDTO}, {"sms:5551234", Intent.ACTION_VIEW},
                {"mailto:band@example.com", Intent.ACTION_VIEW}, {"geo:52.5,13.4", Intent.ACTION_VIEW},
                {"market://details?id=com.example", Intent.ACTION_VIEW}, {"vnd.youtube:abc123", Intent.ACTION_VIEW}};
        for (String[] handOff : handOffs) {
            assertTrue(client.shouldOverrideUrlLoading(view, handOff[0]));
            Intent started = shadowOf(page).getNextStartedActivity();
            assertEquals(handOff[1], started.getAction());
            assertEquals(handOff[0], started.getDataString());
        }

        // An andromo link names a screen class, which is started directly.
        assertTrue(client.shouldOverrideUrlLoading(view, "andromo:Gallery221245"));
        assertEquals(Gallery221245.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // A name with no matching screen is still consumed: nothing starts and a toast names the
        // link.
        assertTrue(client.shouldOverrideUrlLoading(view, "andromo:NoSuchScreen"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("Unable to open andromo:NoSuchScreen", ShadowToast.getTextOfLatestToast());

        // Web and asset links return false so the WebView loads them itself, and they start
        // nothing.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/lyrics"));
        assertFalse(client.shouldOverrideUrlLoading(view, "file:///android_asset/" + name + "/two.html"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aLinkThatNoAppTakesShowsTheScreensToast() {
        AndromoActivity page = openFromLauncher(null).get();
        WebView view = webView(page);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // From here on, startActivity fails unless the package manager knows an activity for the
        // intent, and no such activity is registered.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        String[][] toasts = {{"tel:5551234", "No dialer app is available."},
                {"sms:5551234", "No app found to open the link."},
                {"mailto:band@example.com", "No email app is set up."},
                {"geo:52.5,13.4", "No app found to open the map location."},
                {"market://details?id=com.example", "No app found to open the store link."},
                {"vnd.youtube:abc123", "No app found to open the link."}};
        for (String[] toast : toasts) {
            assertTrue(client.shouldOverrideUrlLoading(view, toast[0]));
            // Each scheme has its own failure toast, with sms and vnd.youtube sharing the general
            // one; the link is the assertion message, so a failure names the link.
            assertEquals(toast[0], toast[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aFailedLoadOfTheCurrentPageBlanksItAndOffersRetry() {
        ActivityController<AndromoActivity> controller = openFromLauncher(null);
        WebView view = webView(controller.get());
        WebViewClient client = shadowOf(view).getWebViewClient();
        String url = "https://example.com/lyrics";
        client.onPageStarted(view, url, null);

        // An error for a resource of the page, not the page being loaded, leaves the page alone
        // and shows no dialog.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://example.com/cover.png");
        assertEquals("file:///android_asset/" + name + "/index.html", shadowOf(view).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());

        // An error for the URL that onPageStarted reported blanks the page and raises the retry
        // dialog.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please check your connection and try again.",
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Retry reloads the URL that failed; the looper is idled because the click is handled on
        // it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        // Not in front: the page is blanked, and no dialog offers anything.
        controller.pause();
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        // The latest dialog is still the retry dialog closed by the click; it must not be showing,
        // which proves no new dialog appeared while the screen was paused.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void geolocationIsDeniedWithoutAskingAndAStrayPermissionResultIsPassedOn() {
        AndromoActivity page = openFromLauncher(null).get();
        // An array is used because the anonymous callback can only write through a final
        // reference.
        final Object[] answer = new Object[2];
        shadowOf(webView(page)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example.com",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answer[0] = origin;
                        answer[1] = allow;
                    }
                });
        assertEquals("https://maps.example.com", answer[0]);
        assertEquals(false, answer[1]);
        // The request is refused through the callback straight away, and no location permission is
        // asked for.
        assertNull(shadowOf(page).getLastRequestedPermission());

        // A result for a request the screen never made must be absorbed without closing the
        // screen.
        page.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertFalse(page.isFinishing());
    }

    @Test
    public void aDownloadOpensInAViewerOfItsTypeElseAsAUrl() {
        AndromoActivity page = openFromLauncher(null).get();
        android.webkit.DownloadListener download = shadowOf(webView(page)).getDownloadListener();
        String url = "https://example.com/lyrics.pdf";
        // By default any intent starts, so the first try, a viewer intent with both URL and MIME
        // type, goes through.
        download.onDownloadStart(url, "agent", "attachment", "application/pdf", 1000);
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(url, viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());

        // Only a browser, which takes the URL but no type.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The only app takes https VIEW links with no MIME type in its filter, so an intent
        // carrying the PDF type cannot resolve to it.
        android.content.ComponentName browser = new android.content.ComponentName("org.example.browser", "org.example.browser.Browser");
        org.robolectric.shadows.ShadowPackageManager packageManager = shadowOf(page.getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);
        // With the typed viewer intent unresolvable, the download falls back to an intent with the
        // URL alone.
        download.onDownloadStart(url, "agent", "attachment", "application/pdf", 1000);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(url, opened.getDataString());
        assertNull(opened.getType());
    }
}
