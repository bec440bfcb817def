/*
 * Binds to the main looper at construction, so its messages run on the UI thread whichever thread
 * creates it. Only the download listener role needs activity, which the one-argument constructor
 * leaves null.
 */
package app.main;

import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import com.tencent.smtt.sdk.DownloadListener;

import app.web.DownloadTask;
import rolu.ujte.mapx.MainActivity;

/**
 * Mode 23: the main-thread handler of AppUtils.getResultHolder(), keeping the last permission
 * answer. Mode 17: the X5 web view's download listener.
 */
public final class MainHandler extends Handler implements DownloadListener {
    public final int mode;
    public final MainActivity activity;
    /**
     * Boxed so that null means no answer yet, distinct from true or false.
     */
    public Boolean result;

    public MainHandler(int mode) {
        this(mode, null);
    }

    public MainHandler(int mode, MainActivity activity) {
        super(Looper.getMainLooper());
        this.mode = mode;
        this.activity = activity;
    }

    public void onResult(Boolean granted) {
        this.result = granted;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long length) {
        // The file name is guessed from URL, disposition and MIME type; kind 1 then starts the
        // download from the UI thread.
        activity.runOnUiThread(new DownloadTask(activity, URLUtil.guessFileName(url, contentDisposition, mimeType), url, 1));
    }
}
