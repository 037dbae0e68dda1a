/*
 * Shows a WebView screen whose first page is picked in onCreate: a bundled asset page named by an
 * intent extra, then a saved WebView state, then the content URL from resources. ChromeClient
 * answers storage-quota and geolocation prompts. A geolocation prompt that lacks runtime
 * permission is parked in geoCallback and geoOrigin until onRequestPermissionsResult answers it.
 * PageClient keeps currentUrl and lastUrl, drives the refresh spinner through pageLoading and
 * refreshItem, blanks the page on main-page load errors, and sends tel, sms, mailto, geo, market
 * and similar links to other apps as intents. Lifecycle methods pause and resume the WebView and
 * cookie syncing, and the back key walks WebView history first.
 */
package com.taltatec.txtlyrics;

import android.annotation.SuppressLint;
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

public class Html134868 extends AndromoActivity  {

    /**
     * Set in onCreate and set back to null by PageClient.onRenderProcessGone, so every later user
     * checks it for null.
     */
    WebView webView;
    /**
     * Null until onCreateOptionsMenu runs, so the spinner code checks it before swapping its
     * action view.
     */
    MenuItem refreshItem;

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

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html134868_activity_title);
    }

    /**
     * -1 means the theme has not been resolved yet.
     */
    int themeId = -1;
    /**
     * Last non-blank URL whose load started. Refresh and the error dialog's Retry reload it. It is
     * null until the first onPageStarted.
     */
    private String currentUrl;
    private int mode = -1;
    /**
     * True between onResume and onPause. The error dialog is only shown while it is true.
     */
    private boolean resumed;
    /**
     * When true, sms links skip their own branch in handleUrlOverride, and every non-web URI that
     * reaches the generic branch is opened outside the WebView.
     */
    private boolean externalHandlerMode = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu built in the middle of a load
     * can restart the spinner.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting and the prompt handler. While it is false, every
     * site prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch for all five zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Together with geoOrigin, holds the prompt that is waiting for the runtime permission request
     * with request code 1.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Both location permissions are always requested together, and the prompt handler requires
     * both to be granted.
     */
    private static String[] locationPermissions = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    private static AndromoActivity.ThemeValidator reachabilityChecker = new AndromoActivity.ThemeValidator();

    @Override
    protected boolean isParentReachable() {
        // Delegates the reachability check to the shared static ThemeValidator, using the
        // "material" key.
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Clients, settings and the download listener are all set before any loadUrl call, so the
     * first page load already uses them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is resolved only once, while still -1.
        if (themeId == -1) themeId = ThemeResolver.resolveTheme(this);

        setToolbarTitle(R.string.Html134868_activity_title);

        // Creates the sync manager that onPause, onResume and onPageFinished later fetch with
        // getInstance.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Stores web databases under this app's own data directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookies only exist from Lollipop on, so they are
        // skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR )
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Built-in zoom is on but its on-screen buttons are hidden, leaving pinch zoom as the only
        // control.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Hands the download to any app that views this URL and MIME type. If no such
                // activity exists, IntentUtils.openUrl gets the plain URL instead.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.taltatec.txtlyrics.NAVIGATION_PAGE");
        }

        if (navigationPage != null && !navigationPage.equals("")) {
            webView.loadUrl("file:///android_asset/Html134868" + navigationPage);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html134868_webview_content));
        }

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with restoreState in onCreate. It is skipped when the render process died and
        // webView was nulled.
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the location request made by ChromeClient. It is only consumed here while a
        // prompt is pending; otherwise it goes to the superclass like any other code.
        switch (requestCode) {
            case 1:
                if (geoCallback != null && geoOrigin != null) {
                    // An empty result array (a cancelled request) starts as false and so denies.
                    // For example, {GRANTED, DENIED} breaks at the second entry and gives false.
                    boolean allGranted = grantResults.length > 0;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                            break;
                        }
                    }

                    // The last argument false tells the WebView not to remember the decision, so
                    // the site asks again next time.
                    geoCallback.invoke(geoOrigin, allGranted, false);

                    // Cleared so that a later result with code 1 cannot answer a prompt that has
                    // already been answered.
                    geoCallback = null;
                    geoOrigin = null;
                    break;
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Swaps the refresh icon for a progress view. onPageFinished puts the icon back by clearing
     * the action view.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.refresh_progress);
        }
    }

    final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimated. For example, an estimate of 5 MB gives a
            // 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt (String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Html134868.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Html134868.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    geoCallback = callback;
                    geoOrigin = origin;

                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html134868.this, "android.permission.ACCESS_FINE_LOCATION") ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Html134868.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                        String message = getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int choice) {
                                // OK goes on to the system permission request. Cancel denies the
                                // site at once. Any other button value is ignored.
                                switch (choice) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html134868.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog with back or an outside tap denies the site, so
                        // the page is not left waiting for an answer.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(Html134868.this);
                        builder
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener);

                        builder.create().show();
                    } else {
                        // When no rationale is needed, the system request is made directly, and
                        // its result comes back with request code 1.
                        ActivityCompat.requestPermissions(Html134868.this, locationPermissions, 1);
                    }
                }
            } else {
                // Geolocation is off, so the site is denied without the decision being remembered.
                callback.invoke(origin, false, false);
            }
        }
    }

    final class PageClient extends WebViewClient  {
        /**
         * Last URL this client let load or sent to another app. The about:blank branch of
         * handleUrlOverride replays it.
         */
        String lastUrl = "";
        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys the dead WebView and drops the reference. Returning true tells the system
            // the crash was handled, so the activity keeps running without a WebView.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            return true;
        }

        private void showLoadErrorDialog(final WebView view, final String url) {
            // Only a failure of the page being shown (currentUrl) counts, so failed subresources
            // are ignored. The error page is replaced with about:blank. Because onPageStarted does
            // not store about:blank, currentUrl still names the failed page for Retry.
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");

                // The dialog is only built while the activity is in the foreground and not
                // finishing, which avoids showing a window over a paused or closing activity.
                if (resumed) {
                    if (!isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Html134868.this);
                        builder.setTitle("No Internet connection");
                        builder.setMessage("Please check your connection and try again.");
                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (currentUrl != null) {
                                    view.loadUrl(currentUrl);
                                }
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
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is excluded so that blanking after an error keeps currentUrl pointing at
            // the page that failed.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            pageLoading = true;
            startRefreshAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                refreshItem.setActionView(null);
            }

            // Flushes the cookies to storage after every finished page.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // Clearing history on the blank error page makes canGoBack false, so the back key
                // then leaves the screen instead of returning into history.
                view.clearHistory();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The older and newer error callbacks both go to showLoadErrorDialog, which compares
            // the URL with currentUrl.
            showLoadErrorDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            showLoadErrorDialog(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and swallowed: returning true stops the WebView from
            // loading anything.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            // Both overloads share handleUrlOverride, so the routing rules are written only once.
            return handleUrlOverride(view, Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        /**
         * Records the URI in lastUrl before trying, so it is remembered even when the launch
         * fails. Any exception from startActivity becomes a toast when the resource id is not 0.
         * The callers ignore the result and always return true.
         */
        private boolean launchIntentWithFallback(String default_intent_action, Uri intent_uri, int fallback_string_resource)
        {
            lastUrl = intent_uri.toString();
            try {
                final Intent intent = new Intent(default_intent_action, intent_uri);
                startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }

            if (fallback_string_resource != 0) {
                Toast.makeText(getApplicationContext(), fallback_string_resource, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * Like launchIntentWithFallback, but IntentUtils.createIntent builds the intent from the
         * scheme, and a failure always shows the generic no-app toast.
         */
        private boolean launchIntentForScheme(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                final Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }

            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();

            return false;
        }

        /**
         * Returning true means the WebView does not load the URI; returning false lets it load.
         * The first matching branch wins. The tel, mailto, geo, market and vnd.youtube branches
         * come before the externalHandlerMode branch, so they act the same in both modes. sms and
         * smsto only have their own branch when that mode is off.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriString = uri.toString();

            // Taken before any branch overwrites lastUrl, because the about:blank branch must
            // replay the navigation that came before this one.
            String previousUrl = lastUrl;

            if (UriUtils.isAndromoUri(uri)) {
                if (!IntentUtils.openUri(Html134868.this, uri))
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }

                // Navigation is cancelled even when opening fails, and the toast is the only
                // feedback.
                lastUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme)){
                // The number is normalized and rewritten, then opened with ACTION_DIAL, which only
                // fills in the dialer. The user still has to place the call.
                Uri dialUri = IntentUris.rewrite(UriUtils.normalizePhoneUri(uri), 5432);
                launchIntentWithFallback(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
                return true;
            }
            else if (!externalHandlerMode && ("sms".equals(scheme) || "smsto".equals(scheme))){
                Uri smsUri = IntentUris.rewrite(uri, 5432);
                launchIntentForScheme(smsUri, scheme);
                return true;
            }
            else if ("mailto".equals(scheme)){
                Uri mailUri = IntentUris.rewrite(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)){
                Uri geoUri = IntentUris.rewrite(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)){
                Uri marketUri = IntentUris.rewrite(uri, 5432);
                launchIntentWithFallback(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)){
                Uri youTubeUri = IntentUris.rewrite(uri, 5383);
                launchIntentWithFallback(Intent.ACTION_VIEW, youTubeUri, R.string.no_app_found_to_open_url);
                return true;
            }
            else if (externalHandlerMode) {
                String intentString = null;
                Uri intentUri = null;
                // Web URLs go back to the WebView by returning false. Any other URI is resolved
                // into an intent URI and opened with IntentUtils.openUrl, with a toast if no
                // activity accepts it.
                try {
                    // Web URLs are left to the WebView by returning false. Other URIs are
                    // rewritten with IntentUris.resolve and opened in another app.
                    if (UriUtils.isWebUrl(uri)) {
                        lastUrl = uriString;
                        return false;
                    }
                    else {
                        intentUri = IntentUris.resolve(uri);
                        intentString = intentUri.toString();
                    }

                    try {
                        IntentUtils.openUrl(view.getContext(), intentString);
                    } catch (ActivityNotFoundException ignored) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = intentString;
                } catch (Exception ignored) {
                    if (UriUtils.isWebUrl(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.abbreviate(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = uriString;
                    }
                    else if (intentUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(intentUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = intentString;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = uriString;
                    }
                }

                return true;
            }
            else if ("file:///android_asset/webkit/".equals(uriString)) {
                return false;
            }
            else if ("about:blank".equalsIgnoreCase(uriString)) {
                boolean isIntent = false;

                Uri lastUri = Uri.parse(previousUrl);
                if (lastUri != null){
                    String lastScheme = lastUri.getScheme();
                    if ("andromo".equals(lastScheme)
                            || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme)
                            || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme)
                            || "smsto".equals(lastScheme)) {
                        isIntent = true;
                    }
                }

                if (isIntent) {
                    handleUrlOverride(view, lastUri);
                }
                else {
                    view.loadUrl(previousUrl);
                }
                return true;
            }

            // Any other URI, such as an ordinary http link, is recorded and loaded by the WebView.
            lastUrl = uriString;
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history. Only when there is none, or the WebView is
        // gone, does the activity handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // The menu can be built after a load has already started, so the spinner state is restored
        // from pageLoading.
        refreshItem = menu.findItem(R.id.refresh);

        if (pageLoading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                // currentUrl is preferred over reload() because after an error the WebView shows
                // about:blank, and reload() would only reload that blank page.
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                }
                else {
                    webView.reload();
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView through reflection, stops cookie syncing and marks the screen as not
        // resumed. This mark stops error dialogs while in the background.
        this.invokeWebViewMethod("onPause");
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
        // Mirrors onPause: resumes the WebView, restarts cookie syncing and allows error dialogs
        // again.
        this.invokeWebViewMethod("onResume");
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
        // A delayed ad load repeats the same call onCreate makes, into the same layout and
        // position.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing method, access
     * errors and exceptions thrown by the method are all ignored, and a null webView makes the
     * call a no-op.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
}
