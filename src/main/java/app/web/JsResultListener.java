package app.web;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

/** A JS dialog's button: odd n confirms the result, even n cancels it (X5 or system result). */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final Object result;
    public final int n;

    public JsResultListener(Object result, int n) {
        this.result = result;
        this.n = n;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean confirm = n % 2 == 1;
        if (result instanceof JsResult) {
            if (confirm) ((JsResult) result).confirm(); else ((JsResult) result).cancel();
        } else {
            if (confirm) ((android.webkit.JsResult) result).confirm(); else ((android.webkit.JsResult) result).cancel();
        }
    }
}
