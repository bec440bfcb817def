/*
 * A dialog button listener whose onClick dismisses its dialog, whichever button was pressed.
 */
package ui;

import android.content.DialogInterface;

/** Kind 2: the update dialog's cancel button. */
public final class DialogButtonHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final String text;

    public DialogButtonHandler(int kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
