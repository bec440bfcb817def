/*
 * Shows message as a toast through AppUtils when run; the kind field is stored but plays no part
 * in run.
 */
package app.message;

import android.app.Activity;

import app.core.AppUtils;

public final class MessageShower implements Runnable {
    public final Activity activity;
    public final String message;
    public final int kind;

    public MessageShower(Activity activity, String message, int kind) {
        this.activity = activity;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        AppUtils.showToast(activity, message);
    }
}
