/*
 * Routes WebView callbacks for two kinds of host, picked by mode: mode 0 drives the main
 * activity's system WebView, and mode 1 drives an embedded BrowserView. Each callback switches on
 * mode and casts target to the matching type. In mode 0, a finished page schedules a handler
 * message, refreshes the navigation buttons and runs configured and built-in scripts, and link
 * clicks are checked against the comma-separated AppConfig.allowedHosts list. In the BrowserView
 * mode, page start and finish update the host's URL bar and a progress bar, SSL errors cancel the
 * load, and some URLs are handed to other apps through an Intent.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rolu.ujte.mapx.Base64Strings;
import rolu.ujte.mapx.MainActivity;
import app.web.view.AppConfig;
import app.web.BrowserView;

public final class BrowserWebViewClient extends WebViewClient {
    // 0: target is a MainActivity, 1: target is a BrowserView
    public final int mode;
    /**
     * Cast on each callback to the type that mode selects, so a mismatched mode and target pair
     * throws ClassCastException on the first callback that casts it.
     */
    public final Object target;

    public BrowserWebViewClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        blank();
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        int i = this.mode;
        Object obj = this.target;
        switch (i) {
            case 0:
                super.onPageFinished(webView, str);
                MainActivity mainActivity = (MainActivity) obj;
                // Queues message 0 on the activity's handler 5000 ms after every finished load;
                // nothing removes earlier messages, so three quick loads queue three messages.
                mainActivity.webViewHandler.sendEmptyMessageDelayed(0, 5000L);
                // The navigation buttons are refreshed only on API 16 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainActivity.updateNavButtons();
                }
                String customScript = AppConfig.customJs;
                blank();
                String extraScript = "";
                log("", "");
                // The custom script runs only when AppConfig.customJs is non-empty; passing a null
                // callback discards whatever the script returns.
                if (!"".equals(customScript)) {
                    mainActivity.systemWebView.evaluateJavascript(AppConfig.customJs, null);
                }
                // The default script is skipped whenever AppConfig.defaultScriptDisabled is set.
                if (!AppConfig.defaultScriptDisabled) {
                    WebView baseWebView = mainActivity.systemWebView;
                    blank();
                    log("", "");
                    baseWebView.evaluateJavascript(Base64Strings.decodeText(decodeScript("")), null);
                }
                WebView systemWebView = mainActivity.systemWebView;
                blank();
                Locale.getDefault();
                String decodeText = Base64Strings.decodeText(decodeScript(""));
                // Three pieces are joined into one script: a leading part, the optional extra part
                // and a trailing part, so a single evaluateJavascript call runs them in that
                // order.
                StringBuilder sb = new StringBuilder(decodeText);
                if (AppConfig.extraScriptEnabled) {
                    blank();
                    Collections.emptySet();
                    extraScript = Base64Strings.decodeText(decodeScript(""));
                }
                // extraScript starts empty, so with extraScriptEnabled false this append adds
                // nothing and the leading and trailing parts meet directly.
                sb.append(extraScript);
                blank();
                Looper.getMainLooper();
                sb.append(Base64Strings.decodeText(decodeScript("")));
                systemWebView.evaluateJavascript(sb.toString(), null);
                blank();
                return;
            default:
                // Any mode other than 0 ends the load here: the progress bar shown by
                // shouldOverrideUrlLoading is hidden and the WebView is made visible.
                BrowserView browserView = (BrowserView) obj;
                ProgressBar progressBar = browserView.progressBar;
                progressBar.setVisibility(View.GONE);
                browserView.webView.setVisibility(View.VISIBLE);
                MainActivity hostActivity = browserView.host;
                // host may be null, and then the title is not shown anywhere.
                if (hostActivity != null) {
                    hostActivity.showInUrlBar(webView.getTitle());
                }
                super.onPageFinished(webView, str);
                blank();
                return;
        }
    }

    /**
     * In mode 1 the URL that starts loading is written into the host's URL bar and super is not
     * called; every other mode only calls super.
     */
    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        int i = this.mode;
        Object obj = this.target;
        switch (i) {
            case 1:
                MainActivity mainActivity = ((BrowserView) obj).host;
                if (mainActivity != null) {
                    mainActivity.showInUrlBar(str);
                }
                blank();
                return;
            default:
                super.onPageStarted(webView, str, bitmap);
                blank();
                return;
        }
    }

    /**
     * Mode 1 returns null, so the WebView fetches every resource itself; other modes return
     * whatever super returns.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        int i = this.mode;
        switch (i) {
            case 1:
                blank();
                return null;
            default:
                WebResourceResponse shouldInterceptRequest = super.shouldInterceptRequest(webView, str);
                blank();
                return shouldInterceptRequest;
        }
    }

    /**
     * Mode 1 cancels the load on any SSL error with no further check; other modes leave the
     * decision to super.
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        int i = this.mode;
        switch (i) {
            case 1:
                sslErrorHandler.cancel();
                blank();
                return;
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                blank();
                return;
        }
    }

    /**
     * Mode 1 reduces the request to its URL string so that both overloads share one decision in
     * the String version.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        int i = this.mode;
        switch (i) {
            case 1:
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    /**
     * Returns true when the URL is handled here or dropped, and false when the WebView should load
     * it itself.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        int i = this.mode;
        boolean override = true;
        int index = 0;
        Object obj = this.target;
        switch (i) {
            case 0:
                String lowerUrl = str.toLowerCase();
                MainActivity mainActivity = (MainActivity) obj;
                // A URL that isHttpLikeUrl rejects goes to openExternalUri, and override stays
                // true so the WebView does not load it.
                if (!MainActivity.isHttpLikeUrl(mainActivity, lowerUrl)) {
                    MainActivity.openExternalUri(mainActivity, str);
                } else {
                    String allowedHosts = AppConfig.allowedHosts;
                    blank();
                    Collections.emptySet();
                    // HTTP-like URLs load in the WebView by default; an empty allowedHosts list
                    // allows every such URL.
                    override = false;
                    if (!allowedHosts.equals("")) {
                        String hostList = AppConfig.allowedHosts;
                        blank();
                        log(",", ",");
                        String[] patterns = hostList.split(",");
                        int length = patterns.length;
                        // URLs matching none of the patterns are handed to another app
                        while (true) {
                            if (index >= length) {
                                MainActivity.openInBrowserChooser(mainActivity.activity, str);
                                override = true;
                                break;
                            } else if (str.toLowerCase().contains(patterns[index].toLowerCase())) {
                                break;
                            } else {
                                index++;
                            }
                        }
                    }
                }
                return override;
            default:
                // The first try block decides whether the URL is a candidate for another app: it
                // must avoid two prefixes and "ftp", and its parsed Uri must carry a scheme.
                // startsWith records one more prefix test for the second step.
                BrowserView browserView = (BrowserView) obj;
                Uri parse = null;
                boolean startsWith = false;
                boolean openExternally = false;
                try {
                    blank();
                    if (!str.startsWith(Base64Strings.decodeText(decodeScript("")))) {
                        blank();
                        if (!str.startsWith(Base64Strings.decodeText(decodeScript("")))) {
                            blank();
                            VelocityTracker.obtain();
                            if (!str.startsWith("ftp")) {
                                parse = Uri.parse(str);
                                // A URL with no scheme, such as "page.html", leaves openExternally
                                // false and is loaded in the WebView.
                                if (!TextUtils.isEmpty(parse.getScheme())) {
                                    blank();
                                    log("", "");
                                    startsWith = str.startsWith(Base64Strings.decodeText(decodeScript("")));
                                    openExternally = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // load the URL in the WebView instead
                }
                // A candidate URL is either sent to startActivity with an Intent built from the
                // parsed Uri, or dropped by returning true, so the WebView ignores it.
                if (openExternally) {
                    blank();
                    log("", "");
                    String decodeText = Base64Strings.decodeText(decodeScript(""));
                    try {
                        if (!startsWith) {
                            blank();
                            log("", "");
                            if (!str.startsWith(Base64Strings.decodeText(decodeScript("")))) {
                                blank();
                                log("", "");
                                if (!str.startsWith("")) {
                                    blank();
                                    log("", "");
                                    if (!str.startsWith(Base64Strings.decodeText(decodeScript("")))) {
                                        blank();
                                        if (!str.startsWith(Base64Strings.decodeText(decodeScript("")))) {
                                            blank();
                                            if (!str.startsWith(Base64Strings.decodeText(decodeScript("")))) {
                                                blank();
                                                TimeUnit.values();
                                                if (!str.startsWith(Base64Strings.decodeText(decodeScript("")))) {
                                                    blank();
                                                    log("", "");
                                                    if (!str.startsWith(Base64Strings.decodeText(decodeScript("")))
                                                            && !str.startsWith(decodeText)) {
                                                        blank();
                                                        log("", "");
                                                        if (!str.startsWith(Base64Strings.decodeText(decodeScript("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        str.startsWith(decodeText);
                        blank();
                        log("", "");
                        // If startActivity throws, for example ActivityNotFoundException when no
                        // app accepts the Intent, the catch below lets control fall through so the
                        // URL loads in the WebView.
                        Intent intent = new Intent(Base64Strings.decodeText(decodeScript("")), parse);
                        browserView.activity.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // load the URL in the WebView instead
                    }
                }
                // Before the WebView loads the URL, the progress value is reset to 0 and the bar
                // is shown, animating from 0 to 95 with a duration argument of 400; onPageFinished
                // hides the bar again.
                browserView.progress = 0;
                ProgressBar progressBar = browserView.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                browserView.animateProgress(0, 95, 400);
                return false;
        }
    }

    public static String blank() {
        return "";
    }

    /**
     * Base64-decodes the argument, splits the result and keeps element 1, then applies string
     * replacements. Any failure returns the argument unchanged: invalid Base64 makes Base64.decode
     * throw IllegalArgumentException, and a split with fewer than two elements makes parts[1]
     * throw ArrayIndexOutOfBoundsException.
     */
    public static String decodeScript(String str) {
        String str2;
        try {
            Calendar.getInstance();
            byte[] decode = Base64.decode(str, 0);
            VelocityTracker.obtain();
            String str3 = new String(decode);
            blank();
            TimeUnit.values();
            String[] parts = str3.split("");
            Thread.currentThread();
            str2 = parts[1];
        } catch (Exception e) {
            blank();
            return str;
        }
        ViewConfiguration.getPressedStateDuration();
        blank();
        log("\\'", "\\'");
        blank();
        log("'", "'");
        // Turns each escaped quote \' into a plain single quote.
        String replace = str2.replace("\\'", "'");
        blank();
        System.currentTimeMillis();
        blank();
        log("\n", "\n");
        String replace2 = replace.replace("", "\n");
        Resources.getSystem();
        blank();
        log("", "");
        blank();
        log("", "");
        String replace3 = replace2.replace("", "");
        System.nanoTime();
        blank();
        return replace3;
    }

    public static void log(String str, String str2) {
    }
}
