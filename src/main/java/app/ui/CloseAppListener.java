/*
 * Finishes the activity on a button click. The kind and which values are ignored, so any button
 * wired to this listener finishes the activity.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

/** Kind 4: the registration dialog's "no", which closes the app. */
public final class CloseAppListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public CloseAppListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
