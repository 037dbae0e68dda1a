/*
 * Shows web content in a WebView and hands links it cannot or should not load itself to other apps
 * through intents. onCreate sets up JavaScript, storage, cookies and zoom, then picks the first
 * page: a navigation-page extra under the bundled asset path, the saved WebView state, or the
 * configured content string, in that order. PageWebViewClient records currentUrl and
 * lastRequestedUrl as pages start and links are followed, and both error handling and the refresh
 * item read them. PageChromeClient answers location prompts, keeping a pending callback and origin
 * that onRequestPermissionsResult or the rationale dialog later completes. Lifecycle overrides
 * pause and resume the WebView by reflection, switch cookie syncing, and keep the resumed flag
 * that gates the connection-error dialog.
 */
package com.taltatec.txtlyrics;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.taltatec.txtlyrics.ads.AdPosition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fields are declared throughout the class, several of them below the inner classes that use them;
 * both inner clients read and write these fields through the enclosing activity instance.
 */
public class Html134897 extends AndromoActivity {

    /**
     * Assigned in onCreate, then destroyed and set to null in onRenderProcessGone, which is why
     * later users such as onSaveInstanceState, onKeyDown, refresh and invokeWebViewMethod check it
     * for null first.
     */
    WebView webView;

    int themeId = -1;

    /**
     * Static, so one validator is shared by every instance of this activity.
     */
    private static AndromoActivity.ThemeValidator themeValidator = new AndromoActivity.ThemeValidator();

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen is decided by the shared validator under the
        // "material" key.
        return themeValidator.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html134897_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks the theme as not yet resolved.
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolveTheme(this);
        }

        setToolbarTitle(R.string.Html134897_activity_title);

        // createInstance must run before the CookieSyncManager.getInstance calls in
        // onPageFinished, onPause and onResume, because getInstance throws IllegalStateException
        // until an instance exists.
        CookieSyncManager.createInstance(this);

        // Load the main content of the page
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        // geolocationEnabled starts false; when true, pages may ask for location and the request
        // goes through PageChromeClient.onGeolocationPermissionsShowPrompt.
        if (this.geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Builds the path from the package name, e.g. package com.example gives
        // /data/data/com.example/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies use API 21 methods, so they are set only from
        // that level up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Plugin state is set only above API level 7.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // zoomEnabled drives all four zoom and viewport settings together; display zoom controls
        // stay off, so pinch zoom works without on-screen buttons.
        webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(this.zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        //noinspection Convert2Lambda
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Offers the download URL and its MIME type to any app that views that type; if
                // none exists, the URL goes to IntentUtils.openUrl instead, and an exception from
                // that fallback is not caught here.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, so the check below tests for both
        // null and empty.
        String navigationPage = "";
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.taltatec.txtlyrics.NAVIGATION_PAGE");
        }

        if (navigationPage != null && !navigationPage.equals("")) {
                webView.loadUrl("file:///android_asset/Html134897" + navigationPage);
        } else {
            // A navigation extra takes priority over saved state; restoreState is used only when
            // no extra was given.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Html134897_webview_content));
            }
        }

        // The same ad load is repeated in onDelayedAdLoad.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Pairs with restoreState in onCreate; the null check covers a WebView already torn
            // down after its render process died.
            webView.saveState(outState);
        }
    }

    @SuppressWarnings("unused")
    final class PageChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedSize, long totalUsed, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, e.g. an estimate of 5 MB yields a 10 MB quota,
            // whatever the current quota and total used.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // With geolocation disabled the prompt is denied at once; with it enabled, both fine
            // and coarse permissions must already be granted for an immediate allow.
            if (geolocationEnabled) {
                if (ContextCompat
                        .checkSelfPermission(Html134897.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat
                        .checkSelfPermission(Html134897.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // retain is false, so WebView asks again for the same origin on a later
                    // request.
                    callback.invoke(origin, true, false);
                } else {
                    // Kept so the dialog buttons or onRequestPermissionsResult can answer later; a
                    // second prompt before that answer overwrites the first callback and origin.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // The rationale dialog is shown if either permission needs an explanation;
                    // otherwise the permissions are requested directly.
                    if (
                            ActivityCompat
                                    .shouldShowRequestPermissionRationale(Html134897.this, Manifest.permission.ACCESS_FINE_LOCATION)
                          || ActivityCompat
                                    .shouldShowRequestPermissionRationale(Html134897.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message
                                = getString(R.string.location_permission_request);
                        // Display a dialog with rationale
                        //noinspection Convert2Lambda
                        new AlertDialog.Builder(Html134897.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The positive button reports BUTTON_POSITIVE, so here the
                                        // first branch runs and requests the permissions; the
                                        // negative listener below receives BUTTON_NEGATIVE and
                                        // denies through the pending callback.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat
                                                        .requestPermissions(Html134897.this,
                                                                locationPermissions,
                                                                GEOLOCATION_PERMISSIONS_REQUEST_CODE);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat
                                                        .requestPermissions(Html134897.this,
                                                                locationPermissions,
                                                                GEOLOCATION_PERMISSIONS_REQUEST_CODE);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Dismissing the dialog with Back or a touch outside it
                                        // denies the request the same way as Cancel.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    }
                                })
                                .create().show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat
                                .requestPermissions(Html134897.this,
                                        locationPermissions,
                                        GEOLOCATION_PERMISSIONS_REQUEST_CODE);
                    }
                }
            } else {
                // Denied without asking the user, since geolocation is switched off for this
                // screen.
                callback.invoke(origin, false, false);
            }
        }

    }

    /**
     * Tracks the URL being shown, replaces failed main-frame loads with a blank page and a retry
     * dialog, and decides for each navigation whether the WebView loads it or an intent handles
     * it.
     */
    final class PageWebViewClient extends WebViewClient {

        /**
         * The last URL handled by shouldOverrideUrlLoading; when a navigation to about:blank
         * arrives, it is replayed from here.
         */
        String lastRequestedUrl = "";

        private void handleLoadError(WebView view, String failingUrl) {
            // Only a failure of the main page, the one held in currentUrl, is handled; errors for
            // other resources on the page, which the request-based callback also reports, are
            // ignored here.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // Replaces the error page with a blank one; onPageStarted does not record
                // about:blank, so currentUrl still holds the failed URL for Retry and refresh, and
                // onPageFinished then clears the history.
                view.loadUrl("about:blank");
                // The dialog is skipped while the activity is paused or finishing, so it is never
                // shown for a window that is not visible.
                if (resumed && !Html134897.this.isFinishing()) {
                    //noinspection Convert2Lambda
                    new AlertDialog.Builder(Html134897.this)
                            .setTitle("No Internet connection")
                            .setMessage("Please check your connection and try again.")
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (currentUrl != null) {
                                        // Reads currentUrl when the button is pressed, so a page
                                        // started in the meantime is the one reloaded.
                                        view.loadUrl(currentUrl);
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The WebView is destroyed and dropped; returning true tells the system the crash was
            // handled, so the app process is not killed.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Blank pages are not recorded, so currentUrl keeps the last real page for retry and
            // refresh.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            // The loading flag lets onCreateOptionsMenu start the spinner if the menu is built
            // while this page is still loading.
            loading = true;
            startRefreshAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshMenuItem != null) {
                // Removing the action view stops the refresh spinner started in onPageStarted.
                refreshMenuItem.setActionView(null);
            }
            // Writes the cookies set during the load to storage.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clearing history once the blank page has loaded means Back cannot return to the
                // failed or blank entries.
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error callbacks end in handleLoadError: this form receives the failing URL
            // directly, the request-based form below reads it from the request.
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Delegates to the default, which returns null so the WebView fetches the resource
            // itself.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Request-based form; it parses nothing itself and passes the request URI straight to
            // handleUrlOverride.
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed so nothing loads, and it is still stored as
            // lastRequestedUrl.
            if (url == null || url.equals("")) {
                lastRequestedUrl = url;
                return true;
            } else {
                return handleUrlOverride(view, Uri.parse(url));
            }
        }

        /**
         * Records the URI before trying, so a later about:blank navigation replays it; any
         * exception shows the given message unless the resource id is 0, and handleUrlOverride
         * ignores the returned result and consumes the navigation either way.
         */
        private boolean launchIntentWithAction(final String action, final Uri uri, final int errorMessageResId) {
            lastRequestedUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageResId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Same as launchIntentWithAction, but the intent comes from IntentUtils.createIntent
         * and failure always shows the generic toast.
         */
        private boolean launchIntentForScheme(Uri uri, String scheme) {
            // Records the URI before the attempt, as launchIntentWithAction does.
            lastRequestedUrl = uri.toString();

            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String originalUrlString = uri.toString();

            // Checked before any scheme test, and consumed even when opening fails, in which case
            // a toast shows the display form of the URI.
            if (UriUtils.isAndromoUri(uri)) {
                if (!IntentUtils.openUri(Html134897.this, uri)) {
                    String errorMessage = getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri));
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                lastRequestedUrl = uri.toString();
                return true;

            } else if ("tel".equals(scheme)) {
                // The phone URI is normalized and then passed to IntentUris.rewrite before the
                // dialer is opened.
                launchIntentWithAction(Intent.ACTION_DIAL, IntentUris.rewrite(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                return true;

            } else if (!externalLinksEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchIntentForScheme(IntentUris.rewrite(uri, 5432), scheme);
                return true;

            } else if ("mailto".equals(scheme)) {
                launchIntentWithAction(Intent.ACTION_VIEW, IntentUris.rewrite(uri, 5418), R.string.no_email_clients_configured);
                return true;

            } else if ("geo".equals(scheme)) {
                launchIntentWithAction(Intent.ACTION_VIEW, IntentUris.rewrite(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;

            } else if ("market".equals(scheme)) {
                launchIntentWithAction(Intent.ACTION_VIEW, IntentUris.rewrite(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;

            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentWithAction(Intent.ACTION_VIEW, IntentUris.rewrite(uri, 5383), R.string.no_app_found_to_open_url);
                return true;

            } else if (externalLinksEnabled) {
                Uri intentUri = null;
                String intentUrl = null;

                try {
                    if (UriUtils.isWebUrl(uri)) {
                        // Let the WebView load this URL itself
                        lastRequestedUrl = originalUrlString;
                        return false;

                    } else {
                        intentUri = IntentUris.resolve(uri);
                        intentUrl = intentUri.toString();
                    }

                    // An ActivityNotFoundException only shows a toast and still consumes the link;
                    // any other exception from openUrl is swallowed by the inner catch, and a
                    // failure in IntentUris.resolve by the outer catch, both falling through to
                    // the failure toasts below.
                    try {
                        try {
                            IntentUtils.openUrl(view.getContext(), intentUrl);
                        } catch (ActivityNotFoundException ignored) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastRequestedUrl = intentUrl;
                        return true;

                    } catch (Exception ignored) {
                    }
                } catch (Exception ignored) {
                }

                // Picks the failure message: a web URL is shown abbreviated, a resolved intent URI
                // is shown if resolving got that far, otherwise the original URI; every path
                // records a URL and consumes the link.
                if (UriUtils.isWebUrl(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.abbreviate(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    lastRequestedUrl = originalUrlString;
                } else if (intentUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(intentUri)), Toast.LENGTH_SHORT).show();
                    lastRequestedUrl = intentUrl;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    lastRequestedUrl = originalUrlString;
                }
                return true;

            } else if ("file:///android_asset/webkit/".equals(originalUrlString)) {
                return false;

            } else if ("about:blank".equalsIgnoreCase(originalUrlString)) {

                // Re-handle the last requested URL when it used one of the special schemes,
                // otherwise load it in the WebView
                boolean isIntent = false;
                Uri lastUri = Uri.parse(lastRequestedUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    // These are the custom scheme and the schemes the branches above send to
                    // intents; such URIs are passed through handleUrlOverride again, and anything
                    // else is reloaded in the WebView.
                    isIntent = "andromo".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme);
                }

                if (isIntent) {
                    // lastUri has one of the listed schemes, so it is not about:blank and this
                    // branch is not entered again.
                    handleUrlOverride(view, lastUri);
                } else {
                    view.loadUrl(lastRequestedUrl);
                }
                return true;

            } else {
                // Every other URL is recorded and loaded by the WebView.
                lastRequestedUrl = originalUrlString;
                return false;

            }
        }

    }

    /**
     * Links each requestPermissions call for location to its result in onRequestPermissionsResult.
     */
    private static final int GEOLOCATION_PERMISSIONS_REQUEST_CODE = 1;
    private static String[] locationPermissions
            = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while it is set.
     */
    private boolean resumed;
    /**
     * Last non-blank URL whose load started; handleLoadError and the refresh item read it.
     */
    private String currentUrl;

    private int pendingCode = -1;
    /**
     * Off by default; it decides how sms links and links with other schemes are handled in
     * handleUrlOverride.
     */
    private boolean externalLinksEnabled = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case GEOLOCATION_PERMISSIONS_REQUEST_CODE: {
                // Without a pending callback, for example when no prompt is waiting, the result
                // goes to the superclass.
                if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                    boolean allPermissionsGranted = false;

                    // An empty result array, as when the request is interrupted, counts as denied;
                    // every entry must be granted, so fine granted with coarse denied gives false.
                    if (grantResults.length > 0) {
                        allPermissionsGranted = true;
                        for (int grantResult : grantResults) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                allPermissionsGranted = false;
                                break;
                            }
                        }
                    }

                    // The callback is answered once and then cleared, so a later result cannot
                    // reuse it.
                    pendingGeoCallback.invoke(pendingGeoOrigin, allPermissionsGranted, false);
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    // ================
    // Refresh Handling
    // ------------------------------------------------------------------------

    MenuItem refreshMenuItem;
    /**
     * Set in onPageStarted, cleared in onPageFinished.
     */
    private boolean loading = false;
    
    /**
     * Does nothing until onCreateOptionsMenu has stored the refresh item.
     */
    protected final void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.refresh_progress);
        }
    }

    // ========================
    // Standard Event Overrides
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history and leaves the screen only when the WebView
        // cannot go back or has been destroyed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // ==================
    // Options Menu Stuff
    // ------------------------------------------------------------------------
    
    private boolean geolocationEnabled = false;
    /**
     * Read once in onCreate to set the zoom and viewport options.
     */
    private boolean zoomEnabled = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // The menu can be built after a page has started loading, so the spinner is started here
        // if loading is still true.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (loading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh: {
                if (webView != null) {
                    // currentUrl is used rather than reload because after an error the WebView
                    // shows about:blank, which reload would simply load again.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                // The item is consumed even when the WebView has been destroyed.
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls WebView.onPause by name through reflection; if the call fails, the error is
        // ignored.
        invokeWebViewMethod("onPause");
        // Cookie syncing stops while paused and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
        // With resumed false, load errors no longer open a dialog.
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: the WebView, cookie syncing and the resumed flag are restored.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Loads the ad again into the same layout used in onCreate.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    // ----------------
    // Helper Methods
    // ----------------

    private void invokeWebViewMethod(String methodName) {
        // getMethod finds only public methods with no parameters; a missing method, an access
        // failure or an exception thrown inside the method is swallowed, and nothing happens when
        // the WebView is null.
        if (webView != null) {
            try {
                Method invokee = WebView.class.getMethod(methodName);
                invokee.invoke(webView);
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
    }

    /**
     * Set by PageChromeClient when permission must be asked for, cleared after
     * onRequestPermissionsResult answers; the dialog's cancel paths invoke the callback without
     * clearing these fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
}
