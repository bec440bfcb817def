/*
 * On click, copies the field's current text to the system clipboard with no label and echoes the
 * same text in a toast.
 */
package app.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.core.AppUtils;

/** Kind 1: copies the field's text (the device code) to the clipboard. */
public final class CopyTextListener implements View.OnClickListener {
    public final Activity activity;
    public final TextView field;
    public final int kind;

    public CopyTextListener(Activity activity, TextView field, int kind) {
        this.activity = activity;
        this.field = field;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // The text is read at click time, so the field's contents at that moment are what gets
        // copied.
        String text = field.getText().toString();
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
        AppUtils.showToast(activity, text);
    }
}
