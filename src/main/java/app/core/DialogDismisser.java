package app.core;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Key listener of a dialog that the back key must not dismiss. */
public final class DialogDismisser implements DialogInterface.OnKeyListener {
    public final int kind;

    public DialogDismisser(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
