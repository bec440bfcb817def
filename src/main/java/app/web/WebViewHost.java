/*
 * Configures a DecodingWebView for an activity in one constructor pass. It registers an X5JsBridge
 * as a JavaScript interface and restores text zoom from shared preferences. It then applies
 * scripting, storage, cache and user-agent settings, tunes the X5 extension when one is present,
 * styles the progress bar and installs the web and chrome clients. Both clients receive this host,
 * so its public fields are state they can reach through it. animateProgress drives the bar with a
 * ValueAnimator, and decodeString turns Base64 input into the names passed to the view.
 */
package app.web;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.Collections;
import java.util.concurrent.Executors;

import app.build.BuildInfo;
import app.core.AppUtils;
import app.ui.BrowserWebClient;
import app.web.view.AppConfig;
import rolu.ujte.mapx.Base64Strings;
import rolu.ujte.mapx.MainActivity;
import rolu.ujte.mapx.MapApplication;
import app.widget.DecodingWebView;

/**
 * Sets up the embedded X5 WebView: JavaScript bridge, settings, text zoom,
 * progress bar and clients.
 */
public final class WebViewHost {

    public int progress = 0;
    public final DecodingWebView webView;
    public final ProgressBar progressBar;
    public final Activity activity;
    public final MainActivity host; // Reference to MainActivity
    
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View customView;
    public View loadingView;
    public final WebSettings settings;
    
    /**
     * Holds the animation most recently started by animateProgress; a running one is cancelled
     * before a new one is assigned here.
     */
    public ValueAnimator progressAnimator; // Progress bar animator

    public WebViewHost(MainActivity host, DecodingWebView webView, ProgressBar progressBar, Activity activity) {
        // The clients get this host before the final fields below are assigned, so any of those
        // fields read during their construction would still be null.
        BrowserWebClient webViewClient = new BrowserWebClient(1, this);
        BrowserChromeClient webChromeClient = new BrowserChromeClient(this);
        
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.settings = webView.getSettings();
        
        // JavaScript interface
        X5JsBridge jsBridge = new X5JsBridge(this);
        blank();
        trace("", "");
        // Scripts in the page reach the bridge's @JavascriptInterface methods under this decoded
        // name.
        webView.addJavascriptInterface(jsBridge, Base64Strings.decodeText(decodeString("")));
        
        // Marker variable
        int buildMark = BuildInfo.BUILD_MARKER;
        
        settings.setBlockNetworkImage(false);
        
        // Text zoom, kept in the preferences
        Context appContext = MapApplication.instance;
        // MapApplication.instance must already be set when the host is built; otherwise
        // construction stops with IllegalStateException before any setting is applied.
        if (appContext == null) throw new IllegalStateException();
        
        int currentZoom = AppUtils.textZoom;
        blank();
        // The preferences are opened lazily once and kept in AppUtils, so later reads and the
        // reset below share the same instance.
        if (AppUtils.prefs == null) {
            AppUtils.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        
        blank();
        SystemClock.elapsedRealtime();
        
        // Stored zoom below 50 is reset to 100 and saved back
        if ((AppUtils.textZoom = AppUtils.prefs.getInt("", currentZoom)) < 50) {
            AppUtils.textZoom = 100;
            Context resetContext = MapApplication.instance;
            if (resetContext == null) throw new IllegalStateException();
            int resetZoom = AppUtils.textZoom;
            if (AppUtils.prefs == null) {
                AppUtils.prefs = resetContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // commit() writes synchronously, so the reset value is persisted before the zoom is
            // applied to the settings.
            AppUtils.prefs.edit().putInt("", resetZoom).commit();
        }
        
        settings.setTextZoom(AppUtils.textZoom);
        
        // Settings
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowFileAccess(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setSupportZoom(false); // Disable manual zoom
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setSupportMultipleWindows(false);
        ws.setLoadWithOverviewMode(true);
        
        // User Agent
        String customUserAgent = AppConfig.userAgent;
        blank();
        trace("", "");
        // The default user agent is kept unless AppConfig.userAgent holds a non-empty value.
        if (!"".equals(customUserAgent)) {
            ws.setUserAgentString(AppConfig.userAgent);
        }
        
        // Cache
        if (AppConfig.cacheEnabled) {
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        
        // Storage & Resources
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON_DEMAND);
        
        // App Cache (HTML5)
        ws.setAppCacheEnabled(AppConfig.cacheEnabled);
        ws.setAppCacheMaxSize(Long.MAX_VALUE);
        
        // Paths
        Context pathContext = webView.getContext().getApplicationContext();
        blank();
        trace("", "");
        String cacheDirName = Base64Strings.decodeText(decodeString(""));
        // getDir creates the directory in the app's private data area if it is absent. The app
        // cache path uses the application context, while the database path below uses the view's
        // own context.
        ws.setAppCachePath(pathContext.getDir(cacheDirName, Context.MODE_MULTI_PROCESS).getPath());
        
        Context dbContext = webView.getContext();
        blank();
        trace("", "");
        String dbDirName = Base64Strings.decodeText(decodeString(""));
        ws.setDatabasePath(dbContext.getDir(dbDirName, Context.MODE_MULTI_PROCESS).getPath());
        
        // Mixed Content
        ws.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        ws.setLoadsImagesAutomatically(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        // Tencent X5 extensions, where the X5 core runs
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            blank();
            trace("", "");
            bundle.putBoolean(Base64Strings.decodeText(decodeString("")), true);
            
            blank();
            trace("", "");
            bundle.putBoolean(Base64Strings.decodeText(decodeString("")), false);
            
            blank();
            trace("", "");
            bundle.putInt(Base64Strings.decodeText(decodeString("")), 1);
            
            // Invoke Miscellaneous Method
            IX5WebViewExtension extension = webView.getX5WebViewExtension();
            blank();
            Thread.currentThread();
            extension.invokeMiscMethod(Base64Strings.decodeText(decodeString("")), bundle);
        }
        
        // Disable Scrollbar Fading
        IX5WebViewExtension ext = webView.getX5WebViewExtension();
        if (ext != null) {
            ext.setScrollBarFadingEnabled(false);
        }
        
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        // Focus is requested by direction and from touch as well, so the page can take keyboard
        // input as soon as it is shown.
        webView.requestFocusFromTouch();
        
        // Progress bar
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165)); // Blue-Green tint
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        
        // Clients
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        blank();
    }
    
    /* 
     * Animates progress from one value to another over the given duration.
     */
    public final void animateProgress(int from, int to, int duration) {
        // Update listeners are removed before cancel so the old animation pushes no more values to
        // the bar. Its end listener stays attached, and ValueAnimator.cancel still notifies it of
        // the end.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        
        // For example, animateProgress(20, 80, 300) yields ints from 20 to 80 over 300 ms. The
        // DecelerateInterpolator makes most of that rise happen early in the run.
        progressAnimator = ValueAnimator.ofInt(from, to);
        
        // Listener for updates
        progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        
        // Listener for end state
        progressAnimator.addListener(new ProgressAnimatorListener(1, this));
        
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
         
         blank();
    }
    
    /**
     * Does nothing; calls to it throughout the class do not change any state.
     */
    public static void trace(String first, String second) {}
    
    public static String blank() {
        return "";
    }

    /**
     * Decode Helper (Local to WebViewHost)
     */
    public static String decodeString(String input) {
         String part;
         // Decodes the input as Base64 and builds a String with the platform default charset,
         // which is UTF-8 on Android. It keeps the element at index 1 of the split, then applies
         // the replacements below.
         try {
             Collections.emptyList();
             byte[] decoded = Base64.decode(input, Base64.DEFAULT);
             Resources.getSystem();
             String str = new String(decoded);
             blank();
             String[] parts = str.split("");
             ViewConfiguration.getPressedStateDuration();
             // Any failure on the way, such as malformed Base64 or a split with fewer than two
             // elements, lands in the catch and returns the input unchanged.
             part = parts[1];
         } catch (Exception e) {
             blank();
             return input;
         }
         Resources.getSystem();
         blank();
         trace("\\'", "\\'");
         blank();
         Runtime.getRuntime();
         String unquoted = part.replace("\\'", "'");
         Executors.defaultThreadFactory();
         blank();
         trace("", "");
         blank();
         trace("\n", "\n");
         String withNewlines = unquoted.replace("", "\n");
         System.currentTimeMillis();
         blank();
         System.currentTimeMillis();
         blank();
         Collections.emptyList();
         String result = withNewlines.replace("", "");
         blank();
         return result;
    }
}
