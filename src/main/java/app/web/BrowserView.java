package app.web;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.web.view.AppConfig;
import app.core.AppUtils;
import app.ui.BrowserWebViewClient;

import rolu.ujte.mapx.Base64Strings;
import rolu.ujte.mapx.MainActivity;
import rolu.ujte.mapx.MapApplication;
import app.widget.TouchWebView;

/**
 * Sets up a {@link TouchWebView} with its clients, JavaScript bridge and settings,
 * and animates the load progress bar.
 */
public final class BrowserView {
  // Shared references injected via constructor
  public final MainActivity host;
  public final TouchWebView webView;
  public final WebSettings settings;
  public final ProgressBar progressBar;
  public final Activity activity;

  // Load progress tracking
  public int progress = 0;
  public ValueAnimator progressAnimator;

  // Custom view fullscreen state
  public View customView;
  public WebChromeClient.CustomViewCallback customViewCallback;

  // Loading indicator view
  public View loadingView;

  /**
   * Sets up the client delegates, the JavaScript bridge, default WebSettings and the progress bar.
   *
   * @param host        the main activity
   * @param webView     the web view to configure
   * @param progressBar load-progress indicator
   * @param activity    hosting activity
   */
  public BrowserView(MainActivity host, TouchWebView webView, ProgressBar progressBar, Activity activity) {
    final BrowserWebViewClient webViewClient = new BrowserWebViewClient(1, this);
    final SystemChromeClient chromeClient   = new SystemChromeClient(this);

    this.host = host;
    this.webView = webView;
    this.progressBar = progressBar;
    this.activity = activity;
    this.settings = webView.getSettings();

    webView.addJavascriptInterface(new JsBridge(this), Base64Strings.decode(unwrap("xavHlsSTYWXEkXg1eGx4SXRseDVqRWcycGhkbUZmYjJKcVpjZVl4SU5peDVURWpRPT1hZcSRYmbEkw==")));
    settings.setBlockNetworkImage(false);

    // Restore the saved text zoom; a stored value below 50 is replaced by 100 and saved.
    Context appContext = MapApplication.instance;
    if (appContext == null) {
      throw new IllegalStateException();
    }
    int defaultZoom = AppUtils.textZoom;
    if (AppUtils.prefs == null) {
      AppUtils.prefs = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
    }
    if ((AppUtils.textZoom = AppUtils.prefs.getInt("ts", defaultZoom)) < 50) {
      AppUtils.textZoom = 100;
      Context context = MapApplication.instance;
      if (context == null) {
        throw new IllegalStateException();
      }
      int zoom = AppUtils.textZoom;
      if (AppUtils.prefs == null) {
        AppUtils.prefs = context.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
      }
      AppUtils.prefs.edit().putInt("ts", zoom).commit();
    }
    settings.setTextZoom(AppUtils.textZoom);

    // Configure the WebView basic properties: JS enablement, zoom behavior,
    // viewport wrapping, file access, layout algorithms, and user-agent string.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setAllowFileAccess(true);
    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    webView.getSettings().setSupportZoom(false);
    webView.getSettings().setBuiltInZoomControls(false);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setSupportMultipleWindows(false);
    webView.getSettings().setLoadWithOverviewMode(true);
    if (!"".equals(AppConfig.userAgent)) {
      webView.getSettings().setUserAgentString(AppConfig.userAgent);
    }

    // Cache policy: default caching when enabled, otherwise no cache.
    if (AppConfig.cacheEnabled) {
      webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    } else {
      webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    // Enable database and DOM storage.
    webView.getSettings().setDatabaseEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);

    // Allow location APIs and on-demand plugin loading.
    webView.getSettings().setGeolocationEnabled(true);
    webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
    // Creates this directory; its path is not used.
    webView.getContext().getApplicationContext().getDir(Base64Strings.decode(unwrap("x5xixJVhZcSRWThlVXhJMWx4NWpFZzJOaFkyaGxaY2VZeElOa3g1ckVqdz09YWXEkWLDvMSB")), Context.MODE_MULTI_PROCESS).getPath();
    webView.getSettings().setDatabasePath(webView.getContext().getDir(Base64Strings.decode(unwrap("YmPEg2FlxJF4NVJteEk5bHg1akVnMlJoZEdGaVlYTmxaY2VZeElQSG1zZWN4SkU9YWXEkWLDvMSD")), Context.MODE_MULTI_PROCESS).getPath());

    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

    webView.getSettings().setLoadsImagesAutomatically(true);
    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

    webView.setEnabled(true);
    webView.requestFocus();
    webView.requestFocus(View.FOCUS_DOWN);
    webView.requestFocusFromTouch();

    progressBar.setProgress(0);
    progressBar.setMax(100);
    progressBar.setBackgroundColor(Color.rgb(0x56, 0x92, 0xa5));
    progressBar.setPadding(-5, 0, -5, 0);
    progressBar.setSecondaryProgress(0);

    webView.setWebViewClient(webViewClient);
    webView.setWebChromeClient(chromeClient);
  }

  /**
   * Base64-decodes the text and returns the part after the marker with escapes unfolded,
   * or the text itself when that fails.
   */
  public static String unwrap(String s) {
    try {
      byte[] decodedBytes = Base64.decode(s, 0);
      String decodedText = new String(decodedBytes);
      String[] pieces = decodedText.split("ae\u0111");
      String payload = pieces[1];
      return payload.replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
    } catch (Exception ex) {
      return s;
    }
  }

  public static String tag() {
    return "x15p3ufwfjp6vymxw9kr0sebmk";
  }

  public static void ignore(String s, String s1) {}

  /**
   * Animates the progress bar from {@code from} to {@code to} over {@code duration} ms
   * using a {@link DecelerateInterpolator} for natural deceleration.
   */
  public final void animateProgress(int from, int to, int duration) {
    if (progressAnimator != null && progressAnimator.isRunning()) {
      progressAnimator.removeAllUpdateListeners();
      progressAnimator.cancel();
    }
    progressAnimator = ValueAnimator.ofInt(from, to);
    progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
    progressAnimator.addListener(new ProgressAnimatorListener(0, this));
    progressAnimator.setDuration(duration);
    progressAnimator.setInterpolator(new DecelerateInterpolator());
    progressAnimator.start();
  }
}
