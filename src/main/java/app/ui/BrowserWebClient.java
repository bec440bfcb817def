/*
 * Routes the page events of a Tencent X5 WebView to one of two hosts, chosen by the mode given at
 * construction. With mode 0 the target is the MainActivity: the client picks the status bar
 * colour, enforces an allowed-host list and runs page scripts after each load. For other modes the
 * target is a WebViewHost: the client drives its progress bar and URL bar and sends some URLs to
 * other apps as intents. Script text and URL prefixes come from decodeString, whose output is
 * passed through Base64Strings.decode.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.core.AppUtils;
import app.web.WebViewHost;
import app.web.view.AppConfig;
import rolu.ujte.mapx.Base64Strings;
import rolu.ujte.mapx.MainActivity;

public final class BrowserWebClient extends WebViewClient {
    /**
     * Selects the branch in every callback. onPageFinished and the String form of
     * shouldOverrideUrlLoading treat any value other than 0 as the WebViewHost case. The other
     * callbacks act only for 1 and defer to the superclass otherwise.
     */
    public final int mode;
    /**
     * Cast to MainActivity when mode is 0 and to WebViewHost otherwise, so a mismatched pair
     * throws ClassCastException on the first event.
     */
    public final Object target;

    public BrowserWebClient(final int mode, final Object target) {
        this.mode = mode;
        this.target = target;
    }

    // Decodes an embedded Base64 string; returns the input unchanged if it cannot be decoded.
    public static String decodeString(String encoded) {
        String decoded;
        try {
            // Decoding uses DEFAULT flags and builds the text in the platform default charset. Any
            // failure returns the input, including the index error when the split yields fewer
            // than two parts.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            String html = new String(bytes);
            final String[] parts = html.split("");
            decoded = parts[1];
        } catch (Exception e) {
            return encoded;
        }

        // Turns escaped single quotes back into plain quotes.
        decoded = decoded.replace("\\'", "'");
        decoded = decoded.replace("", "\n");
        decoded = decoded.replace("", "");

        return decoded;
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap bitmap) {
        switch (mode) {
            case 1:
                WebViewHost webViewHost = ((WebViewHost) target);
                final MainActivity hostActivity = webViewHost.host;
                if (hostActivity != null) {
                    hostActivity.showInUrlBar(url);
                }
                break;
            default:
                super.onPageStarted(view, url, bitmap);
        }
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        switch (this.mode) {
            case 0:
                super.onPageFinished(view, url);
                String statusBarColor = AppConfig.statusBarColor;
                MainActivity mainActivity = (MainActivity) target;
                // The colour is sampled only when no fixed colour is configured. It is read from
                // the rendered page at x=100, y=3, near its top edge.
                if ("".equals(statusBarColor)) {
                    Bitmap bitmap = view.getDrawingCache();
                    if (bitmap != null) {
                        AppUtils.applyStatusBarColor(mainActivity, bitmap.getPixel(100, 3));
                    }
                }
                // Posts message 0 to the activity's handler after 5000 ms, once per finished page.
                mainActivity.webViewHandler.sendEmptyMessageDelayed(
                        0, 5000);
                // Navigation buttons are refreshed only on API 16 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainActivity.updateNavButtons();
                }
                // Configured custom script runs first, then the default script unless disabled,
                // then the combined script. Results are discarded because each call passes a null
                // callback.
                if (!"".equals(AppConfig.customJs)) {
                    mainActivity.x5WebView.evaluateJavascript(AppConfig.customJs, null);

                }
                if (!AppConfig.defaultScriptDisabled) {
                    mainActivity.x5WebView.evaluateJavascript(
                            Base64Strings.decode(decodeString("")),
                            null);
                }
                // Builds one script from three decoded pieces. The middle piece is included only
                // when extraScriptEnabled is set.
                mainActivity.x5WebView.evaluateJavascript(
                        Base64Strings.decode(decodeString(""))
                        + (AppConfig.extraScriptEnabled ? Base64Strings.decode(decodeString("")) : "")
                        + Base64Strings.decode(decodeString("")), null);

                break;

            default:
                final WebViewHost webViewHost = ((WebViewHost) target);
                // Reverses what the URL-loading branch set up: the progress bar hides and the page
                // is shown.
                webViewHost.progressBar.setVisibility(View.GONE);
                webViewHost.webView.setVisibility(View.VISIBLE);
                MainActivity hostActivity = webViewHost.host;
                if (hostActivity != null) {
                    // Once loading ends, the URL bar shows the page title instead of the URL set
                    // in onPageStarted.
                    hostActivity.showInUrlBar(view.getTitle());
                }
                super.onPageFinished(view, url);
                break;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        switch (mode) {
            case 1:
                // Mode 1 forwards the request's URL to the String overload, so both entry points
                // share one set of rules.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        switch (mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) target;
                // The lowered URL is used only for the scheme test. The original URL goes to
                // isHostAllowed, which lowers the host itself.
                final String lowerUrl = url.toLowerCase();
                if (MainActivity.isHttpLikeUrl(mainActivity, lowerUrl)) {
                    // An empty list lets every http-like URL load in the WebView. Otherwise the
                    // first matching entry returns false so the WebView loads it.
                    if (!AppConfig.allowedHosts.equals("")) {
                        final String[] hosts = AppConfig.allowedHosts.split(",");
                        for (final String host : hosts) {
                            if (isHostAllowed(url, host)) {
                                return false;
                            }
                        }
                        // No listed host matched: hand the URL to another app.
                        MainActivity.openInBrowserChooser(mainActivity.activity, url);
                        return true;
                    }
                    return false;
                } else {
                    // Non-web schemes are never loaded in the WebView; they are handed off and
                    // reported as handled.
                    MainActivity.openExternalUri(mainActivity, url);
                    return true;
                }
            default:
                final WebViewHost webViewHost = ((WebViewHost) target);
                // Breaking out of this block reaches the progress setup below and returns false,
                // so the WebView loads the URL itself. This happens for the three leading
                // prefixes, for a URL without a scheme and for a parse failure.
                loadInPlace:
                {
                    Uri parse;
                    boolean startsWith;
                    try {
                        if (url.startsWith(Base64Strings.decode(decodeString("")))
                                || url.startsWith(Base64Strings.decode(decodeString("")))
                                || url.startsWith("ftp")) {
                            break loadInPlace;
                        }
                        parse = Uri.parse(url);
                        if (TextUtils.isEmpty(parse.getScheme())) {
                            break loadInPlace;
                        }
                        startsWith = url.startsWith(Base64Strings.decode(decodeString("")));
                    } catch (Exception e) {
                        break loadInPlace;
                    }
                    final String lastPrefix = Base64Strings.decode(decodeString(""));
                    try {
                        // Any other URL with a scheme is consumed. It is opened as an intent when
                        // a listed prefix matches; otherwise true is returned and nothing loads.
                        if (startsWith
                                || url.startsWith(Base64Strings.decode(decodeString("")))
                                || url.startsWith("")
                                || url.startsWith(Base64Strings.decode(decodeString("")))
                                || url.startsWith(Base64Strings.decode(decodeString("")))
                                || url.startsWith(Base64Strings.decode(decodeString("")))
                                || url.startsWith(Base64Strings.decode(decodeString("")))
                                || url.startsWith(Base64Strings.decode(decodeString("")))
                                || url.startsWith(lastPrefix)
                                || url.startsWith(Base64Strings.decode(decodeString("")))) {
                            final Intent intent = new Intent(Base64Strings.decode(decodeString("")), parse);
                            // If startActivity throws, for example when no app handles the intent,
                            // the catch falls through to an in-place load instead.
                            webViewHost.activity.startActivity(intent);
                        }
                        return true;
                    } catch (Exception e) {
                    }
                }
                // Resets the progress state and starts an animation from 0 to 95 with argument
                // 400. onPageFinished hides the bar.
                webViewHost.progress = 0;
                final ProgressBar progressBar = webViewHost.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                webViewHost.animateProgress(0, 95, 400);
                return false;
        }
    }

    /**
     * Matches exact hosts and subdomains. Example: entry " Example.com " becomes "example.com", so
     * "m.example.com" matches but "badexample.com" does not, because the dot is required.
     */
    private static boolean isHostAllowed(final String url, final String allowedHost) {
        final String host = Uri.parse(url).getHost();
        // URLs without a host, such as mailto links, never match.
        if (host == null) {
            return false;
        }
        final String urlHost = host.toLowerCase();
        final String entry = allowedHost.trim().toLowerCase();
        // Blank entries, as from "a.com,,b.com", match nothing rather than every host.
        if (entry.isEmpty()) {
            return false;
        }
        return urlHost.equals(entry) || urlHost.endsWith("." + entry);
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        switch (mode) {
            case 1:
                // In mode 1 a certificate error always cancels the load; the page is not shown.
                handler.cancel();
                break;
            default:
                super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        switch (mode) {
            case 1:
                // Returning null lets the WebView fetch every resource itself in mode 1.
                return null;
            default:
                return super.shouldInterceptRequest(view, url);
        }
    }
}
