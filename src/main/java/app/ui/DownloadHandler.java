/*
 * Starts a download for each request from the platform web view. It names the file from URL,
 * Content-Disposition and MIME type and hands it to a kind 1 DownloadTask on the UI thread.
 */
package app.ui;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import app.web.DownloadTask;
import rolu.ujte.mapx.MainActivity;

/** The system web view's download listener. */
public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long length) {
        activity.runOnUiThread(new DownloadTask(activity, URLUtil.guessFileName(url, contentDisposition, mimeType), url, 1));
    }
}
