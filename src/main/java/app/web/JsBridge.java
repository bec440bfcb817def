/*
 * Exposes three methods to page script: down starts a UI-thread download of url under name,
 * getSource defers to a new X5JsBridge built with a null host, and openImage does nothing.
 */
package app.web;

import android.webkit.JavascriptInterface;

/** The system web view's bridge: X5JsBridge's methods for a BrowserView. */
public final class JsBridge {
    public final BrowserView host;

    public JsBridge(BrowserView host) {
        this.host = host;
    }

    @JavascriptInterface
    public void down(String url, String name) {
        host.activity.runOnUiThread(new DownloadTask(host.activity, name, url, 1));
    }

    @JavascriptInterface
    public void getSource(String val) {
        new X5JsBridge(null).getSource(val);
    }

    @JavascriptInterface
    public void openImage(String url) {
    }
}
