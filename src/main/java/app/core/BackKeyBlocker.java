package app.core;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Key listener of a dialog that the back key must not dismiss. */
public final class BackKeyBlocker implements DialogInterface.OnKeyListener {
    public final int kind;

    public BackKeyBlocker(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
