/*
 * Callers set the public text and listener fields, then call show, which builds an AlertDialog
 * from them and returns it.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** A two-button dialog filled field by field, then shown. */
public final class TwoButtonDialog {
    public final Activity activity;
    public String title;
    public String message;
    public String confirmText;
    public DialogInterface.OnClickListener confirmListener;
    public String cancelText;
    public DialogInterface.OnClickListener cancelListener;

    public TwoButtonDialog(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog show() {
        // setCancelable(false) keeps back and outside taps from closing it, so one of the two
        // buttons must be used.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(confirmText, confirmListener)
                .setNegativeButton(cancelText, cancelListener)
                .setCancelable(false).show();
    }
}
