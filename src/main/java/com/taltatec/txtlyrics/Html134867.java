/*
 * Hosts a WebView that shows bundled HTML assets or a configured start page in a toolbar activity,
 * and hands links with non-web schemes to other apps. onCreate configures the WebView and loads
 * one of three things: a page named by an intent extra, the saved history, or the default content
 * string. PageViewClient tracks the current and last handled URL and drives the refresh spinner
 * through the shared loading flag and refreshItem. It also blanks the page and offers a retry
 * dialog on load errors. ChromeViewClient answers geolocation prompts, parking the callback and
 * origin in fields until a dialog or onRequestPermissionsResult (request code 1) completes them.
 */
package com.taltatec.txtlyrics;

import android.Manifest;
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

/**
 * Lint is silenced for enabling JavaScript and for newer-API calls; several of those calls below
 * are guarded by Build.VERSION checks or TargetApi.
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class Html134867 extends AndromoActivity {
    /** Permissions being requested */
    private final static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };

    // Shared by all instances and used only by isParentReachable with the "material" key.
    private static final AndromoActivity.ThemeValidator parentChecker = new AndromoActivity.ThemeValidator();

    WebView webView;
    // -1 is the unresolved sentinel; onCreate resolves the theme only while the value is still -1.
    int themeId = -1;
    // URL of the page being shown; onPageStarted never sets it to about:blank, so after an error
    // it still names the failed page for Retry and refresh.
    private String currentUrl;
    // Stays null until the options menu is created, so every use checks for null.
    MenuItem refreshItem;
    private int savedState = -1;
    // This private flag is only read in the shown code, so handleUrl always takes the sms branch
    // and never the external-links branch.
    private boolean externalLinksEnabled = false;
    private boolean loading = false;
    // Only read here, so setGeolocationEnabled is never called and location prompts are always
    // denied.
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /** Callback for location permission requests */
    private GeolocationPermissions.Callback geoCallback = null;
    /** Origin for location permission requests */
    private String geoOrigin = null;
    // True between onResume and onPause; showConnectionError shows its dialog only while this is
    // set.
    private boolean resumed;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html134867_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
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
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (themeId==-1) themeId = ThemeResolver.resolveTheme(this);

        setToolbarTitle(R.string.Html134867_activity_title);

        String navigationPage = "";
        Intent intent = getIntent();
        if (intent!=null) {
            navigationPage = intent.getStringExtra("com.taltatec.txtlyrics.NAVIGATION_PAGE");
        }

        // CookieSyncManager.getInstance throws IllegalStateException unless createInstance has
        // run, and onPause, onResume and onPageFinished all call getInstance.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeViewClient());
        if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new PageViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed-content mode and per-WebView third-party cookies exist only from Lollipop on, so
        // older devices keep their defaults.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // All zoom-related settings follow zoomEnabled; the on-screen zoom buttons stay hidden, so
        // pinch zoom works without overlay controls.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is handed to whatever app handles its URL and MIME type; if none exists,
        // IntentUtils.openUrl is tried instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        // getStringExtra returns null when the extra is absent, so both null and empty fall
        // through to the saved-state or default branch.
        if (navigationPage!=null && !navigationPage.equals("")) {
            webView.loadUrl("file:///android_asset/Html134867" + navigationPage);
        } else {
            // History is restored only when the activity is recreated and no page was requested.
            if (savedInstanceState!=null) {
                webView.restoreState(savedInstanceState);
            } else {
                // The string resource itself holds the URL of the default page.
                webView.loadUrl(getString(R.string.Html134867_webview_content));
            }
        }

        // The same ad call runs again in onDelayedAdLoad, into the same contentAdLayout container.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stored back/forward list is what onCreate restores when the activity is recreated
        // without a navigation page.
        if (webView!=null) webView.saveState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the requestCode passed to requestPermissions in ChromeViewClient.
            case 1: {
                if (geoCallback!=null && geoOrigin!=null) {
                    // An empty result array, which happens when the request is interrupted, counts
                    // as denied, as does any single non-granted entry.
                    boolean granted = grantResults.length > 0;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                    // The last argument is the retain flag, so the decision is not remembered and
                    // the page will prompt again next time.
                    geoCallback.invoke(geoOrigin, granted, false);
                    // Clearing the pending pair means a later code-1 result with nothing pending
                    // goes to the default handling.
                    geoCallback = null;
                    geoOrigin = null;
                    break;
                }
            }
            // No pending location request: falls through to the default handling
            default
            :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Replaces the refresh icon with the progress layout; onPageFinished restores it by clearing
    // the action view.
    protected final void startLoadingIndicator() {
        if (refreshItem!=null) {
            refreshItem.setActionView(R.layout.refresh_progress);
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first; only when there is no history does the
        // default behaviour run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView!=null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        refreshItem = menu.findItem(R.id.refresh);
        // The menu can be built after a load has already started, so the spinner is applied here
        // to stay in step with the loading flag.
        if (loading) {
            // Set animation on startup in case we are already loading
            startLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.refresh
                    :
                if (webView!=null) {
                    // Reloading currentUrl rather than calling reload means that after an error,
                    // which leaves about:blank showing, refresh retries the failed page.
                    if (currentUrl!=null) {
                        webView.loadUrl(currentUrl);
                    } else {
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
        // If the method is not found or the call fails, the exception is swallowed and the call
        // has no effect.
        callWebViewMethod("onPause");
        // Cookie syncing is stopped while paused and restarted in onResume.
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
        callWebViewMethod("onResume");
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
     * Calls the named WebView method through reflection if it is available.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void callWebViewMethod(String methodName) {
        if (webView!=null) {
            try {
                // getMethod finds only public methods, and here only ones with no parameters.
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
                // do nothing
            } catch (IllegalAccessException e) {
                // do nothing
            } catch (InvocationTargetException e) {
                // do nothing
            }
        }
    }

    final class PageViewClient extends WebViewClient {
        /**
         * Last URL handled or handed to another app; the about:blank branch of handleUrl replays
         * it.
         */
        String lastLoadedUrl = "";

        @TargetApi(Build.VERSION_CODES.O)
        @Override public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The crashed WebView is destroyed and dropped; the null checks in onKeyDown, refresh,
            // onSaveInstanceState and callWebViewMethod cover it afterwards. Returning true tells
            // the system the app handled the loss, so the app process is not killed.
            if (webView!=null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        // Show error page
        private void showConnectionError(final WebView view, String failingUrl) {
            // Errors for sub-resources, such as a failing image whose URL differs from currentUrl,
            // are ignored; only the main page triggers this.
            if (currentUrl!=null && currentUrl.equals(failingUrl)) {  // Only for errors of the current page
                // The blank page keeps the failed URL in currentUrl, and onPageFinished clears it
                // from history, so Back does not land on it.
                view.loadUrl("about:blank");

                // The dialog is skipped while paused or finishing, since an AlertDialog needs a
                // live, visible activity window.
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Html134867.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");

                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // Retry reads currentUrl when tapped, so it targets the page that
                                // is current at that moment.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) currentUrl = url;
            // Raising the flag here also lets onCreateOptionsMenu start the spinner if the menu is
            // built mid-load.
            loading = true;
            startLoadingIndicator();
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            loading = false;
            if (refreshItem!=null) {
                refreshItem.setActionView(null);
            }
            CookieSyncManager.getInstance().sync();  // Saves cookies to persistent storage asap

            // Keep the blank page out of the history
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Both error overloads funnel into showConnectionError with the failing URL as a
            // string.
            showConnectionError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // This overload also fires for sub-resources; the currentUrl comparison in
            // showConnectionError filters those out.
            showConnectionError(view, request.getUrl().toString());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String strUrl) {
            // Returning true cancels the navigation, so an empty or null target loads nothing.
            if (strUrl==null || strUrl.equals("")) {
                lastLoadedUrl = strUrl;
                return true;
            }
            return handleUrl(view, Uri.parse(strUrl));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        // Handles url loading. Returns true if url is handled.
        private boolean handleUrl(final WebView view, final Uri uri) {
            // The scheme is null for schemeless URIs; each check calls equals on the literal, so
            // null simply matches no branch.
            final String scheme = uri.getScheme();

            final String uriString = uri.toString();

            // These URIs are opened by the app itself; if that fails a toast shows, and true keeps
            // the WebView where it is.
            if (UriUtils.isAndromoUri(uri)) {
                if (!IntentUtils.openUri(Html134867.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }

                lastLoadedUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_DIAL, IntentUris.rewrite(
                        UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalLinksEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchIntentFromUri(IntentUris.rewrite(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentUris.rewrite(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentUris.rewrite(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentUris.rewrite(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW,
                        IntentUris.rewrite(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (externalLinksEnabled) {
                // Web URLs are loaded in the WebView, anything else is opened through an intent
                String intentUrl = null;
                Uri intentUri = null;

                try {
                    if (UriUtils.isWebUrl(uri)) {
                        lastLoadedUrl = uriString;
                        return false;
                    }
                    intentUri = IntentUris.resolve(uri);
                    intentUrl = intentUri.toString();
                    try {
                        IntentUtils.openUrl(view.getContext(), intentUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastLoadedUrl = intentUrl;
                    return true;

                } catch (Exception e) {
                    // ignore any exception here and to regular error processing
                }

                // Which URL the toast shows depends on how far the try got: if resolve threw,
                // intentUri is still null and the original URI is shown.
                if (UriUtils.isWebUrl(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.abbreviate(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    lastLoadedUrl = uriString;
                } else if (intentUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.getDisplayUrl(intentUri)), Toast.LENGTH_SHORT).show();
                    lastLoadedUrl = intentUrl;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    lastLoadedUrl = uriString;
                }
                return true;
            } else if ("file:///android_asset/webkit/".equals(uriString)) {
                return false;  // Let the URL be loaded
            } else if ("about:blank".equalsIgnoreCase(uriString)) {
                Uri lastUri = Uri.parse(lastLoadedUrl);
                boolean isIntent = false;
                if (lastUri != null) {
                    final String lastUriScheme = lastUri.getScheme();
                    isIntent |= ("andromo".equals(lastUriScheme));
                    isIntent |= ("tel".equals(lastUriScheme));
                    isIntent |= ("mailto".equals(lastUriScheme));
                    isIntent |= ("geo".equals(lastUriScheme));
                    isIntent |= ("market".equals(lastUriScheme));
                    isIntent |= ("vnd.youtube".equals(lastUriScheme));
                    isIntent |= ("sms".equals(lastUriScheme));
                    isIntent |= ("smsto".equals(lastUriScheme));
                }

                if (isIntent) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastLoadedUrl);
                }
                return true;
            } else {
                // Anything else loads in the WebView and is remembered for the about:blank replay.
                lastLoadedUrl = uriString;
                return false;
            }
        }

        private boolean launchIntentWithFallback(final String action,
                                                 final Uri uri, final int ErrorMsgResId) {
            // The URL is recorded before the launch so a later about:blank can replay it. Callers
            // return true whatever this returns, so a failed launch still keeps the WebView from
            // navigating.
            lastLoadedUrl = uri.toString();

            try {
                final Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // A resource id of 0 suppresses the toast.
                if (ErrorMsgResId != 0) {
                    Toast.makeText(getApplicationContext(), ErrorMsgResId, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        private boolean launchIntentFromUri(final Uri uri, final String scheme) {
            lastLoadedUrl = uri.toString();

            try {
                // Any failure while building or starting the intent is caught below and reported
                // with a generic toast.
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    final class ChromeViewClient extends WebChromeClient {

        public ChromeViewClient() {
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the page's estimate, for example 10 MB for an estimated 5 MB.
            quotaUpdater.updateQuota(estimatedSize*2);
        }

        // Checks if location permission has been granted
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With the flag false, the else branch runs and every prompt is denied without asking
            // the user.
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Html134867.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Html134867.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // When both permissions are already held, the origin is allowed at once
                    // without being remembered.
                    callback.invoke(origin, true, false);
                } else {
                    // Kept so the rationale dialog or onRequestPermissionsResult can answer the
                    // prompt later.
                    geoCallback = callback;
                    geoOrigin = origin;

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html134867.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Html134867.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Prompt user first
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // OK starts the system request, whose outcome arrives in
                                    // onRequestPermissionsResult under code 1; Cancel, like
                                    // dismissing the dialog, denies the origin at once.
                                    case DialogInterface.BUTTON_POSITIVE:  // Run requestPermissions
                                        ActivityCompat.requestPermissions(Html134867.this,
                                                locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:  // Cancel
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface
                                .OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(Html134867.this);
                        builder.setMessage(message)
                                .setPositiveButton(android.R.string.ok, clickListener)
                                .setNegativeButton(android.R.string.cancel, clickListener)
                                .setOnCancelListener(cancelListener).create().show();
                    } else {
                        // The request goes straight to the system, and its result returns under
                        // code 1 to complete the parked callback.
                        ActivityCompat.requestPermissions(Html134867.this, locationPermissions, 1);
                    }
                }
            } else {
                // Geolocation is disabled for this page
                callback.invoke(origin, false, false);
            }
        }
    }
}
