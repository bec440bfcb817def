package app.core;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

/** The X5 view's image menu: items below 3 run a LongClickSaveTask on a thread, the rest cancel. */
public final class WebMenuClickListener implements DialogInterface.OnClickListener {
    public final WebViewLongClickListener listener;
    public final WebView.HitTestResult result;

    public WebMenuClickListener(WebViewLongClickListener listener, WebView.HitTestResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which < 3) {
            new Thread(new LongClickSaveTask(result.getExtra(), listener.activity, which, 0)).start();
        }
        dialog.cancel();
    }
}
