/*
 * Shows web content in a WebView screen, opens non-web links in other apps, and handles load
 * errors, location permission and the refresh spinner. onCreate sets up the WebView with the two
 * inner clients and picks the first page from an intent extra, from saved state or from a string
 * resource. The web client keeps currentUrl (the page being shown) and lastUrl (the last link it
 * handled). After a failure it swaps the page for about:blank, and when about:blank itself is
 * navigated, handleUrl reloads or relaunches lastUrl. The chrome client parks a pending
 * geolocation request in fields that onRequestPermissionsResult answers and clears, while
 * pageLoading and refreshItem let the page callbacks and the options menu start the spinner in
 * either order.
 */
package com.taltatec.txtlyrics;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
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
import android.view.MenuInflater;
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

public class Html158016 extends AndromoActivity {

    /**
     * Set true in onResume and false in onPause; showRetryOnError opens its dialog only while this
     * is true.
     */
    private boolean resumed;
    /**
     * True between onPageStarted and onPageFinished, so a menu created mid-load can still start
     * the spinner.
     */
    private boolean pageLoading = false;
    WebView webView;
    /**
     * The last URL whose load started, never about:blank; Refresh and Retry reload it, and load
     * errors count only when they are for this URL.
     */
    private String currentUrl;
    /**
     * Null until onCreateOptionsMenu runs, so every use checks it first.
     */
    MenuItem refreshItem;

    /**
     * While false, onCreate leaves WebView geolocation off and the chrome client denies every
     * prompt at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch for all five zoom and viewport settings applied in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * The geolocation request that is waiting on the rationale dialog or the system prompt;
     * onRequestPermissionsResult answers it and then clears both fields.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    private int textColor = -1;

    /**
     * Both permissions are always requested together with request code 1, the code that
     * onRequestPermissionsResult looks for.
     */
    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker declared further down, passing this activity and
        // the fixed key "material".
        return reachabilityChecker.isReachable(this, "material");
    }

    /**
     * Chrome client that enlarges web database quotas and answers the page's geolocation prompts.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the estimate, so some further growth fits without another callback;
            // for example, an estimate of 5 MB gives a quota of 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Checks run in order: feature off means deny; both permissions held means allow;
            // otherwise a rationale dialog or the system prompt. Each invoke passes retain as
            // false, so the WebView asks again on later requests from the same origin.
            if (geolocationEnabled) {
                // Already granted, allow right away
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(Html158016.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(Html158016.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Both permissions must already be granted; if either is missing, the code
                    // goes on to request both.
                    callback.invoke(origin, true, false);
                    return;
                }

                // Remember what we're waiting on
                geoCallback = callback;
                // The answer comes back later in onClick, onCancel or onRequestPermissionsResult,
                // which read these fields. A second prompt that arrives before the first is
                // answered replaces them.
                geoOrigin = origin;

                // Do we need an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html158016.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Html158016.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String message = getString(R.string.location_permission_request);

                    // One listener serves both buttons. OK starts the system request, whose result
                    // arrives in onRequestPermissionsResult; Cancel denies at once.
                    DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case Dialog.BUTTON_POSITIVE:
                                    // Prompt the user once explanation has been shown
                                    ActivityCompat.requestPermissions(Html158016.this, locationPermissions, 1);
                                    break;
                                case Dialog.BUTTON_NEGATIVE:
                                    // Send an empty deny
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                            }
                        }
                    };

                    // Set up our dialog
                    new AlertDialog.Builder(Html158016.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, onClick)
                            .setNegativeButton(android.R.string.cancel, onClick)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                // Dismissing with Back or a tap outside is treated like Cancel, so
                                // the page is not left waiting for an answer.
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Send an empty deny
                                    geoCallback.invoke(geoOrigin, false, false);
                                }
                            })
                            .create()
                            .show();
                }
                else {
                    // No explanation needed, show the permission prompt
                    ActivityCompat.requestPermissions(Html158016.this, locationPermissions, 1);
                }
            }
            else {
                // Disallow by default
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Answers the parked geolocation request only for request code 1 when a callback and origin
     * are stored; every other result goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If we have a pending geolocation, then respond
        if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Check for grant permissions
        boolean granted = grantResults.length > 0;
        // granted starts true only when grantResults is not empty, so an interrupted request with
        // no results counts as denied; the loop then ANDs every entry, for example {GRANTED,
        // DENIED} gives false.
        for (int grantResult : grantResults)
            granted &= (grantResult == PackageManager.PERMISSION_GRANTED);

        geoCallback.invoke(geoOrigin, granted, false);
        // Cleared so that a later result with code 1 cannot answer a request twice.
        geoCallback = null;
        geoOrigin = null;
    }

    /**
     * Web client that keeps the current and last URLs, turns load failures into a retry dialog and
     * sends non-web links out as intents.
     */
    final class ArchiveWebViewClient extends WebViewClient {
        /**
         * The last link handleUrl dealt with or tried to launch; when the view then navigates to
         * about:blank, handleUrl reloads or relaunches it.
         */
        String lastUrl = "";

        /**
         * Returning true tells the system the app has dealt with the render crash, so the app
         * keeps running. The dead WebView is destroyed and set to null, which is why other members
         * check webView for null.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            return true;
        }

        /**
         * Errors for subresources or for any URL other than currentUrl are ignored.
         */
        private void showRetryOnError(final WebView view, String url) {
            // We'll show a dialog box if it's the current page that failed to load
            if (currentUrl != null && currentUrl.equals(url)) {
                // Replace the failed page with a blank one
                view.loadUrl("about:blank");

                // The about:blank load fires onPageStarted, but that callback skips blank pages,
                // so currentUrl still holds the failed URL for Retry. No dialog is shown for a
                // paused or finishing activity.
                if (resumed && ! isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Html158016.this);

                    builder.setTitle("No Internet connection");

                    builder.setMessage("Please check your connection and try again.");

                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // currentUrl is checked again at click time, since it can change while
                            // the dialog is open.
                            if (currentUrl != null)
                                view.loadUrl(currentUrl);
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }
        }

        /**
         * Newer request-based overload; both overloads lead to the same retry logic.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            showRetryOnError(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            showRetryOnError(view, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * about:blank is used as a placeholder after errors and launches, so it never replaces
         * currentUrl; the spinner starts for every page, blank ones included.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // If the page's blank, we'll keep the url we have
            if (! url.equals("about:blank")) {
                currentUrl = url;
            }

            pageLoading = true;
            animateRefresh();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Stops the spinner and saves cookies. When the page that finished is about:blank, the
            // whole back history is cleared, so Back leaves the screen instead of walking onto the
            // placeholder.
            pageLoading = false;
            if (refreshItem != null)
                refreshItem.setActionView(null);

            CookieSyncManager.getInstance().sync();

            // Clear our about:blank history
            if (url.equals("about:blank"))
                view.clearHistory();
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads go through handleUrl; returning true stops the WebView from loading
            // the URL itself.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed here, before Uri.parse is reached.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        /**
         * lastUrl is set before the attempt, so a later about:blank replays this URI even if the
         * launch fails. Any exception becomes a toast, unless the resource id is 0, and a false
         * return.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int errorMessageResource) {
            boolean launched;
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                launched = true;
            }
            catch (Exception e) {
                if (errorMessageResource != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageResource, Toast.LENGTH_SHORT).show();
                }
                launched = false;
            }

            return launched;
        }

        /**
         * Like launchIntentWithFallback, but the intent is built from the URI and its scheme, and
         * a failure always shows the generic "no app" toast.
         */
        private boolean launchIntentForUri(Uri uri, String uriScheme) {
            boolean launched;
            lastUrl = uri.toString();

            try {
                Intent intent = IntentUtils.createIntent(uri, uriScheme);
                startActivity(intent);
                launched = true;
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                launched = false;
            }

            return launched;
        }

        /**
         * Returns true when the link is consumed (launched or reported with a toast) and false to
         * let the WebView load it. The fixed-scheme checks come before the externalMode branch, so
         * those schemes go to other apps in both modes.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            boolean processed = false;
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Let Android deal with some URLS
            //
            if (UriUtils.isAndromoUri(uri)) {
                // The link counts as handled even when opening fails; the user only gets a toast
                // that names its display URL.
                if (! IntentUtils.openUri(Html158016.this, uri))
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();

                // Save the last URL so about:blank loading works correctly (i.e. for unknown scheme launches)
                lastUrl = uri.toString();
                processed = true;
            }
            else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call; the number is normalized before it is rewritten.
                launchIntentWithFallback(Intent.ACTION_DIAL, IntentUris.rewrite(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                processed = true;
            }
            else if (! externalMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // In externalMode, sms and smsto skip this branch and fall through to the
                // externalMode branch below.
                launchIntentForUri(IntentUris.rewrite(uri, 5432), scheme);
                processed = true;
            }
            else if ("mailto".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentUris.rewrite(uri, 5418), R.string.no_email_clients_configured);
                processed = true;
            }
            else if ("geo".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentUris.rewrite(uri, 5418), R.string.no_app_found_to_open_map_location);
                processed = true;
            }
            else if ("market".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentUris.rewrite(uri, 5432), R.string.no_app_found_to_open_market_link);
                processed = true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentUris.rewrite(uri, 5383), R.string.no_app_found_to_open_url);
                processed = true;
            }
            else if (externalMode) {
                // Web URLs go back to the WebView; every other URL is resolved and opened outside
                // the app. If something throws before processed is set, the block below shows a
                // failure toast naming the most specific URL known. For example, if resolve
                // succeeds and openUrl throws something other than ActivityNotFoundException,
                // launchUri is set and the toast shows it.
                String launchUrl = null;
                Uri launchUri = null;

                try {
                    if (UriUtils.isWebUrl(uri)) {
                        lastUrl = url;
                        // Returning false here lets the WebView load the page in place, while
                        // lastUrl records it.
                        return false;
                    }
                    else {
                        launchUri = IntentUris.resolve(uri);
                        launchUrl = launchUri.toString();

                        // Try opening the URL
                        try {
                            IntentUtils.openUrl(view.getContext(), launchUrl);
                        }
                        // No app to open it
                        catch (ActivityNotFoundException e) {
                            // A missing app only shows a toast; processed is still set below, so
                            // the link is consumed.
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }

                        // Save the last URL so about:blank loading works correctly (i.e. for unknown scheme launches)
                        lastUrl = launchUrl;
                        processed = true;
                    }
                }
                catch (Exception e) {
                    // Ignore failures in viewing an external URL
                }

                // Reached only when an exception skipped setting processed; in that case the link
                // is still consumed, after the toast.
                if (! processed) {
                    if (UriUtils.isWebUrl(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.abbreviate(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    }
                    else if (launchUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(launchUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = launchUrl;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    }

                    processed = true;
                }
            }
            // Let the WebView handle its internal asset URL
            else if ("file:///android_asset/webkit/".equals(url)) {
                // This exact asset URL is left to the WebView and, unlike the final else, does not
                // change lastUrl.
                processed = false;
            }
            // Check for when a link from an unknown schemed URL finishes loading, in which case we should retry loading it
            else if ("about:blank".equalsIgnoreCase(url)) {
                // Replays lastUrl. If its scheme is one of the fixed schemes handled above,
                // handleUrl is called again to relaunch it; otherwise lastUrl is loaded into the
                // view. For example, a lastUrl of "tel:123" opens the dialer again.
                Uri finalUri = Uri.parse(lastUrl);
                boolean isIntent = false;

                if (finalUri != null) {
                    String finalScheme = finalUri.getScheme();
                    if ("andromo".equals(finalScheme) ||
                            "tel".equals(finalScheme) ||
                            "mailto".equals(finalScheme) ||
                            "geo".equals(finalScheme) ||
                            "market".equals(finalScheme) ||
                            "vnd.youtube".equals(finalScheme) ||
                            "sms".equals(finalScheme) ||
                            "smsto".equals(finalScheme)) {
                        isIntent = true;
                    }
                }

                if (isIntent) {
                    handleUrl(view, finalUri);
                }
                else {
                    view.loadUrl(lastUrl);
                }

                processed = true;
            }
            // Save the last URL so about:blank loading works correctly (i.e. for unknown scheme launches)
            else {
                // Any other URL is loaded by the WebView (processed stays false), and lastUrl
                // remembers it.
                lastUrl = url;
            }

            return processed;
        }
    }

    /**
     * When true, sms links and every URL that matches no earlier branch go through the
     * external-launch branch of handleUrl.
     */
    private boolean externalMode = false;
    /**
     * Static, so every instance of this activity shares one checker.
     */
    private static AndromoActivity.ThemeValidator reachabilityChecker = new AndromoActivity.ThemeValidator();

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html158016_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * -1 means no theme has been resolved yet; onCreate resolves it only once.
     */
    int themeId = -1;

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // CookieSyncManager is created here, before the page callbacks and onResume call
        // getInstance, which needs it to exist. Both clients are set before the first loadUrl, so
        // the first page's callbacks reach them.
        super.onCreate(savedInstanceState);

        if (themeId == -1)
            themeId = ThemeResolver.resolveTheme(this);

        // Set the toolbar title
        setToolbarTitle(R.string.Html158016_activity_title);

        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new ArchiveChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Databases are stored under this app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookies are set only on Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Zoom gestures follow zoomEnabled, while the on-screen zoom buttons always stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            // A download is handed to an app that can view its URL and MIME type; if no such app
            // exists, the URL is opened through IntentUtils instead.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // View the file using a registered app
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                }
                catch (ActivityNotFoundException anfe) {
                    // Fallback - try handling via normal methods
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        // Grab the HTML Page to use
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null)
            navigationPage = intent.getStringExtra("com.taltatec.txtlyrics.NAVIGATION_PAGE");

        if (navigationPage == null || navigationPage.equals("")) {
            // Restore state if we have it
            if (savedInstanceState != null)
                webView.restoreState(savedInstanceState);
            else
                webView.loadUrl(getString(R.string.Html158016_webview_content));
        }
        else {
            webView.loadUrl("file:///android_asset/Html158016" + navigationPage);
        }

        // onDelayedAdLoad repeats this same call into the same container.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // webView can be null after a render crash, so its state is saved only when it still
        // exists.
        super.onSaveInstanceState(outState);
        // Save the state of the WebView
        if(webView != null)
            webView.saveState(outState);
    }

    /**
     * Puts the progress layout in place of the refresh icon; onPageFinished puts the icon back.
     */
    protected final void animateRefresh() {
        if (refreshItem != null)
            refreshItem.setActionView(R.layout.refresh_progress);
    }

    /**
     * Back steps through the WebView history first and reaches the superclass only when there is
     * no history left or the WebView is gone.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The menu can be created after loading has started, so the spinner is started here if a
        // load is running.
        refreshItem = menu.findItem(R.id.refresh);
        // This can be called after loading is started but before the menu item is created
        if (pageLoading)
            animateRefresh();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                // After an error the view shows about:blank while currentUrl keeps the failed
                // page, so reloading currentUrl retries that page; reload() is used only when no
                // page has started yet.
                if (currentUrl != null)
                    webView.loadUrl(currentUrl);
                else
                    webView.reload();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused by reflection, cookie syncing stops, and retry dialogs are
        // suppressed until onResume reverses all three.
        invokeNoArgMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeNoArgMethod("onResume");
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
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on webView; it does
     * nothing when webView is null and ignores any lookup or call failure.
     */
    private void invokeNoArgMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // do nothing
            } catch (IllegalAccessException e) {
                // do nothing
            } catch (InvocationTargetException e) {
                // do nothing
            }
        }
    }

}
